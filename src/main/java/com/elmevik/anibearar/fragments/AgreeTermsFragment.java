/*
 * Shows the terms of use and the privacy policy in two WebViews and lets the user agree before
 * signing up. onCreateView fetches each document's entry from the server through TermDAO and loads
 * the newest file into its WebView. The checkboxes report to onCheckedChanged: the two required
 * boxes decide whether the next button is enabled, and the marketing box writes its state into the
 * shared LoginInfo. Pressing next hands that LoginInfo and the isFromUnity flag (both read from
 * the arguments in onCreate) to the inherited locateListener's locateToSignup.
 */
package com.elmevik.anibearar.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.TermDAO;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 利用規約とプライバシーポリシーの同意を求めるフラグメント
 */
public class AgreeTermsFragment extends AbstractActivityTitleSettingFragment implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    /**
     * Storage prefix for the documents; each load URL is this prefix plus the entry's "filename"
     * plus "?dark=true".
     */
    public static final String baseUrl = UrlHelper.getStorageUrl();
    private static final String KEY_SIGNUP_INFO = "SIGNUP_INFO";
    private static final String KEY_IS_FROM_UNITY = "KEY_IS_FROM_UNITY";
    private CheckBox agreeCheckBox;
    private CheckBox privacyCheckBox;
    private CheckBox marketingCheckbox;
    private Button nextButton;
    private LoginInfo loginInfo;
    private boolean isFromUnity;
    private WebView privacyWebView;
    private WebView agreementWebView;

    public AgreeTermsFragment() {
    }

    /**
     * The fragment must be created here, because onCreate reads both values back from the
     * arguments. A null isFromUnity would throw a NullPointerException when it is unboxed for
     * putBoolean.
     */
    public static AgreeTermsFragment newInstance(LoginInfo loginInfo, Boolean isFromUnity) {
        AgreeTermsFragment fragment = new AgreeTermsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_SIGNUP_INFO, loginInfo);
        args.putBoolean(KEY_IS_FROM_UNITY, isFromUnity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments getArguments() returns null and this line throws.
        loginInfo = getArguments().getParcelable(KEY_SIGNUP_INFO);
        isFromUnity = getArguments().getBoolean(KEY_IS_FROM_UNITY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View thisLayout = inflater.inflate(R.layout.fragment_agree_terms, container, false);
        nextButton = thisLayout.findViewById(R.id.next_button);
        // Starts disabled; only onCheckedChanged enables it, once both required boxes are checked.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(v -> {
            // Passes the same LoginInfo object that the marketing checkbox has been updating.
            locateListener.locateToSignup(loginInfo, isFromUnity, false, null);
        });
        agreeCheckBox = thisLayout.findViewById(R.id.agreement_checkbox);
        privacyCheckBox = thisLayout.findViewById(R.id.privacy_checkbox);
        marketingCheckbox = thisLayout.findViewById(R.id.marketing_checkbox);
        agreeCheckBox.setOnCheckedChangeListener(this);
        privacyCheckBox.setOnCheckedChangeListener(this);
        marketingCheckbox.setOnCheckedChangeListener(this);
        agreementWebView = thisLayout.findViewById(R.id.agreement_webview);
        agreementWebView.setOnTouchListener(this);
        // One client is shared by both WebViews. Any link the user follows is opened by another
        // app through ACTION_VIEW, and returning true keeps the WebView from navigating away from
        // the document.
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return linkUrl(url);
            }

            // The String overload is the older callback and this one is the newer one, so both
            // routes reach linkUrl.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return linkUrl(request.getUrl().toString());
            }

            private boolean linkUrl(String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        };
        agreementWebView.setWebViewClient(mWebViewClient);
        // ARGB 0x00000000 is fully transparent, so the layout's background shows through the page.
        agreementWebView.setBackgroundColor(0x00000000);
        privacyWebView = thisLayout.findViewById(R.id.privacy_webview);
        privacyWebView.setOnTouchListener(this);
        privacyWebView.setWebViewClient(mWebViewClient);
        privacyWebView.setBackgroundColor(0x00000000);
        // The response is expected to be a JSON object with a "terms" array, and only the last
        // element is used: with three entries, index 2 is loaded. If the array is empty, index -1
        // makes getJSONObject throw a JSONException, which is only printed and leaves the WebView
        // blank.
        new TermDAO(getContext()).getTerms("AGREEMENT", new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray termsJsonArray = jsonObject.getJSONArray("terms");
                    jsonObject = termsJsonArray.getJSONObject(termsJsonArray.length() - 1);
                    agreementWebView.loadUrl(baseUrl + jsonObject.getString("filename") + "?dark=true");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
        // Same flow as the agreement request, but for the privacy document and its WebView.
        new TermDAO(getContext()).getTerms("PRIVACY", new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray termsJsonArray = jsonObject.getJSONArray("terms");
                    jsonObject = termsJsonArray.getJSONObject(termsJsonArray.length() - 1);
                    privacyWebView.loadUrl(baseUrl + jsonObject.getString("filename") + "?dark=true");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
        return thisLayout;
    }

    /**
     * Converts the locale's server language code: "jp" becomes "ja", "cn" becomes "tw", and any
     * other code is returned unchanged.
     */
    private String getLanguage() {
        String code = LocaleHelper.toServerConvertLanguageCodeToLanguageString(Locale.getDefault());
        switch (code) {
            case "jp":
                return "ja";
            case "cn":
                return "tw";
            default:
                return code;
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.agree_terms);
    }

    /**
     * The marketing box only updates LoginInfo. Either required box re-reads the current state of
     * both boxes, so the order of checking does not matter: checking agreement then privacy
     * enables the button on the second tick, and unticking either one disables it again.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton.getId() == R.id.marketing_checkbox) {
            loginInfo.setMarketingAgree(b);
        } else {
            if (agreeCheckBox.isChecked() && privacyCheckBox.isChecked()) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * Returning false lets the WebView still receive the event and scroll its own content.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 親ビューがタッチイベントを横取りしないようにする
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
