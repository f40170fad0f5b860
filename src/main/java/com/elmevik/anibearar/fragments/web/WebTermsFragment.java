package com.elmevik.anibearar.fragments.web;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.TermDAO;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.models.Term;
import com.elmevik.anibearar.utils.AnimationHelper;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebTermsFragment extends AbstractActivityTitleSettingFragment implements View.OnClickListener, Handler.Callback, View.OnTouchListener{

    /**
     * Duration passed to every fade-in and fade-out of the revision list.
     */
    private static final long CUSTOM_DURATION = 150;

    /**
     * True while the list is hidden or fading out. The dropdown click flips it, fading the list
     * out when it becomes true and in when it becomes false, and onClick resets it to true when it
     * closes a fully visible list.
     */
    protected boolean isOpenMenu = true;

    private List<TextView> textViews;

    private List<Term> terms;

    ScrollView scrollView;
    ImageView scrollViewBackgournd;

    private WebView webView;
    private LinearLayout dateContainer;
    private AppCompatButton dropdownButton;
    private FrameLayout webTermsContainer;

    /**
     * Read once when the class is initialized; each revision's file name is appended to it.
     */
    public static final String baseUrl = UrlHelper.getStorageUrl();
    private static final String TERMS_TPYE = "TERMS_TYPE";
    private static final String IS_FROM_UNITY = "IS_FROM_UNITY";

    private String type;
    private boolean isFromUnity = false;

    /**
     * type should be one of the Type values, or getTitle returns null. isFromUnity must not be
     * null because putBoolean unboxes it.
     */
    public static WebTermsFragment newInstance(String type, Boolean isFromUnity)
    {
        WebTermsFragment webTermsFragment = new  WebTermsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TERMS_TPYE, type);
        bundle.putBoolean(IS_FROM_UNITY,isFromUnity);
        webTermsFragment.setArguments(bundle);
        return webTermsFragment;
    }

    public interface Type{
        String AGREEMENT = "AGREEMENT";
        String PRIVACY = "PRIVACY";
        String COPYRIGHT = "COPYRIGHT";
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        terms = new ArrayList<>();
        textViews = new ArrayList<>();

        type = getArguments().getString(TERMS_TPYE);
        isFromUnity = getArguments().getBoolean(IS_FROM_UNITY);
    }

    @Override
    protected String getTitle() {
        // A null type throws here, and any unlisted type gives a null title.
        if(type.equals(Type.AGREEMENT)) {
            return getString(R.string.menu_policy_00001);
        } else if (type.equals(Type.PRIVACY)) {
            return getString(R.string.menu_policy_00002);
        } else if (type.equals(Type.COPYRIGHT)) {
            return getString(R.string.menu_policy_00003);
        }

        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_web_terms, container, false);

        webTermsContainer = view.findViewById(R.id.web_terms_container);

        // Tapping the container area runs onClick with a non-TextView, which only closes the list
        // when it is fully visible.
        webTermsContainer.setOnClickListener(this);


        webView = (WebView) view.findViewById(R.id.webview);
        // Touches on the page feed the delayed-tap logic in onTouch.
        webView.setOnTouchListener(this);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handler.sendEmptyMessage(CLICK_ON_URL);
                return startBrowser(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                handler.sendEmptyMessage(CLICK_ON_URL);
                return startBrowser(request.getUrl().toString());
            }


            private boolean startBrowser(String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        };

        // A transparent background lets the fragment's own background show behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(webViewClient);

        dropdownButton = (AppCompatButton) view.findViewById(R.id.dropdown_button);
        dropdownButton.setOnClickListener(v -> {
            isOpenMenu = !isOpenMenu;
            if (isOpenMenu) {
                dropdownButton.setBackground(getContext().getDrawable(R.drawable.common_dropdown_btn_arrow_down));
                AnimationHelper.fadeOut(scrollView, new Runnable() {
                    @Override
                    public void run() {
                        scrollView.setVisibility(View.INVISIBLE);
                        scrollViewBackgournd.setVisibility(View.INVISIBLE);
                    }
                }, CUSTOM_DURATION);
            } else {
                dropdownButton.setBackground(getContext().getDrawable(R.drawable.common_dropdown_btn_arrow_up));
                AnimationHelper.fadeIn(scrollView, new Runnable() {
                    @Override
                    public void run() {
                        scrollView.setVisibility(View.VISIBLE);
                        scrollViewBackgournd.setVisibility(View.VISIBLE);
                    }
                }, CUSTOM_DURATION);
            }

        }) ;

        dateContainer = (LinearLayout) view.findViewById(R.id.date_container);

        scrollView = (ScrollView)view.findViewById(R.id.scrollview);
        scrollViewBackgournd = (ImageView) view.findViewById(R.id.img_scrollview_background);
        // The list starts GONE, so the first dropdown tap flips isOpenMenu to false and fades it
        // in.
        scrollView.setVisibility(View.GONE);
        scrollViewBackgournd.setVisibility(View.GONE);

        TermDAO termDAO = new TermDAO(getContext());
        // No error listener is passed, so a failed fetch leaves the page blank and the list empty.
        termDAO.getTerms(type, new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(response);

                    JSONArray jsonArray = jsonObject.getJSONArray("terms");
                    // Cleared first so a repeated response does not add the same revisions twice
                    // to terms.
                    terms.clear();

                    int length = jsonArray.length();
                    if (length > 0) {
                        // The array is walked from the end. With three entries, i runs 2, 1, 0, so
                        // terms becomes [entry2, entry1, entry0], and at i == max entry2's file is
                        // loaded with "?dark=true" and its revision shown on the button. View
                        // updates are skipped once the fragment is detached, but terms is still
                        // filled.
                        int max = length - 1;
                        for (int i = max; i >= 0; i--) {
                            JSONObject term = jsonArray.getJSONObject(i);

                            terms.add(new Term(term.getString("revision"), term.getString("filename")));
                            if (getContext() != null) {
                                if (i == max) {
                                    webView.loadUrl(baseUrl + term.getString("filename") + "?dark=true");
                                    dropdownButton.setText(term.getString("revision"));
                                }
                            }
                        }

                        if (getContext() != null) {
                            addTextViews();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key stops the loop: terms may be partly filled
                    // and no rows are built.
                    e.printStackTrace();
                }
            }
        }, null);


        return view;
    }

    private void addTextViews() {
        // Each row's tag is its index in terms, which onClick uses to pick the file. Row 0 starts
        // selected because it matches the document loaded first. Height and padding are in pixels.
        textViews = new ArrayList<>();

        for (int i = 0; i < terms.size(); i++) {
            TextView textView = new TextView(getContext());

            if (i == 0) {
                textView.setSelected(true);
            }
            textView.setText(terms.get(i).getRivision());
            textView.setHeight(100);
            textView.setPadding(50, 0, 50, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTag(i);
            textView.setIncludeFontPadding(false);

            if (getContext() != null) {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_mainColor));
                textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_term_date_middle_menu));
            }

            textView.setOnClickListener(this);
            textViews.add(textView);
            dateContainer.addView(textView);
        }
    }

    @Override
    public void onClick(View view) {
        // For a revision row: select it, clear the selection on every other row by comparing tags,
        // load that revision and fade the list out to GONE. The alpha check below can start a
        // second fade-out in the same tap.
        if (view instanceof TextView) {
            view.setSelected(true);

            if (textViews != null) {
                for (int i = 0; i < textViews.size(); i++) {
                    if (i != (int) view.getTag()) {
                        textViews.get(i).setSelected(false);
                    }
                }
            }
            webView.loadUrl(baseUrl + terms.get((int) view.getTag()).getFileName() + "?dark=true");
            dropdownButton.setText(terms.get((int) view.getTag()).getRivision());

            AnimationHelper.fadeOut(scrollView, new Runnable() {
                @Override
                public void run() {
                    scrollView.setVisibility(View.GONE);
                    scrollViewBackgournd.setVisibility(View.GONE);
                }
            }, CUSTOM_DURATION);
        }

        // Runs for any clicked view, including the WebView passed in by the handler. The list
        // counts as open only at exactly full alpha, and closing it restores the down arrow and
        // isOpenMenu.
        if (scrollView.getAlpha() == 1) {
            isOpenMenu = true;
            dropdownButton.setBackground(getContext().getDrawable(R.drawable.common_dropdown_btn_arrow_down));
            AnimationHelper.fadeOut(scrollView, new Runnable() {
                @Override
                public void run() {
                    scrollView.setVisibility(View.GONE);
                    scrollViewBackgournd.setVisibility(View.GONE);
                }
            }, CUSTOM_DURATION);
        }
    }

    /**
     * Created with this fragment as its callback, on the looper of the thread that constructs the
     * fragment.
     */
    private final Handler handler = new Handler(this);

    private static final int CLICK_ON_WEBVIEW = 1;
    private static final int CLICK_ON_URL = 2;

    @Override
    public boolean handleMessage(Message msg) {
        // A link navigation removes any pending page-tap message, so a tap that opened a link does
        // not also close the list. This works only if the navigation arrives within the double-tap
        // timeout.
        if (msg.what == CLICK_ON_URL) {
            handler.removeMessages(CLICK_ON_WEBVIEW);
            return true;
        } else if(msg.what == CLICK_ON_WEBVIEW){
            onClick(webView);
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.webview && event.getAction() == MotionEvent.ACTION_UP) {
            // The close-list message is delayed by the double-tap timeout so a link navigation can
            // still cancel it. Returning false leaves scrolling and link handling to the WebView.
            handler.sendEmptyMessageDelayed(CLICK_ON_WEBVIEW, ViewConfiguration.getDoubleTapTimeout());
        }
        return false;
    }
}
