/*
 * Shows a full-screen notice popup that can't be cancelled, with an HTML page loaded into a
 * WebView as its body. The caller creates it with newInstance and then calls showDialog, which
 * queues the show and stores the notice and callback. The notice type picks the layout and which
 * views get wired. The page stays hidden until it finishes loading, and its links open in an
 * external browser. The buttons and dismissDialog close the popup through the host's
 * LocateListener, so the host activity must implement it.
 */
package com.elmevik.anibearar.fragments.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.NoticeAlertDialogCallBackListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.NoticeInfo;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.Utils;
import com.franmontiel.localechanger.LocaleChanger;

public class NoticeAlertDialogFragment extends AppCompatDialogFragment {
    private TextView confirmButton;
    private NoticeInfo noticeInfo;
    private NoticeAlertDialogCallBackListener noticeAlertDialogCallBackListener;
    /**
     * Set only when the host activity implements LocateListener and cleared in onDetach;
     * dismissDialog and the click listener call it without a null check.
     */
    private LocateListener locateListener;
    private View container;

    public void onStart() {
        super.onStart();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.Theme_AppTheme_TranslucentStatusBar);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.dim_popup, null)));
        dialog.getWindow().setDimAmount(0.3f);
        // Back presses and outside taps don't close the popup; closing goes through the host's
        // dismissNoticeDialog.
        setCancelable(false);
        return dialog;
    }
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof LocateListener) {
            this.locateListener = (LocateListener)context;
        }

    }

    public NoticeAlertDialogFragment() {
    }

    /**
     * The arguments stay empty and the notice lives only in fields, which is why a
     * system-recreated instance dismisses itself in onCreateView.
     */
    public static NoticeAlertDialogFragment newInstance() {
        Bundle args = new Bundle();

        NoticeAlertDialogFragment fragment = new NoticeAlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void showDialog(FragmentManager fragmentManager, String position, NoticeInfo noticeInfo, NoticeAlertDialogCallBackListener noticeAlertDialogCallBackListener) {

        // show only commits a transaction that runs later on the main thread, so setting the
        // fields afterwards still happens before onCreateView reads them; if show throws, the
        // trace is printed and the fields are set anyway.
        try {
            this.show(fragmentManager, position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.noticeInfo = noticeInfo;
        this.noticeAlertDialogCallBackListener = noticeAlertDialogCallBackListener;
    }

    public void dismissDialog() {
        this.locateListener.dismissNoticeDialog();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-created by the system, the dialog has lost its notice and listener; it closes, and the
        // host's start shows the notice again.
        if (noticeInfo == null) {
            dismissAllowingStateLoss();
            return null;
        }
        return inflater.inflate(this.getLayoutId(), container);
    }

    /**
     * "info" and "event" get their own layouts, and any other value, "maintenance" included, gets
     * the maintenance layout. Throws if called before showDialog has set the notice.
     */
    public int getLayoutId() {
        if(noticeInfo == null) {
            throw new RuntimeException("must set be noticeInfo");
        }

        switch (noticeInfo.getType()) {
            case "info":
                return R.layout.view_notice_alert_popup;
            case "event":
                return R.layout.view_notice_alert_event_popup;
            default:
                return R.layout.view_notice_alert_maintenance_popup;
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = (WebView) view.findViewById(R.id.webview);
        // Only the info and maintenance types get the second title, and only the info and event
        // types get the confirm and no-show-today buttons wired.
        if(noticeInfo.getType().equals("info") || noticeInfo.getType().equals("maintenance")) {
            ((TextView) view.findViewById(R.id.second_title)).setText(noticeInfo.getTitle());
        }

        if(noticeInfo.getType().equals("info") || noticeInfo.getType().equals("event")) {
            this.confirmButton = (TextView) view.findViewById(R.id.confirm_button);
            this.confirmButton.setOnClickListener(this.onClickListener);
            ((TextView) view.findViewById(R.id.no_show_today_button)).setOnClickListener(this.onClickListener);
        }

        container = view.findViewById(R.id.popup_container);
        // Hidden until onPageFinished, so the frame never shows with an empty page.
        container.setVisibility(View.GONE);

        webView.setBackgroundColor(Color.TRANSPARENT);
        // Both URL-loading overrides send links to startBrowser, which fires an ACTION_VIEW intent
        // and returns true so the WebView stays on the notice.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return startBrowser(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return startBrowser(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                container.setVisibility(View.VISIBLE);
            }

            private boolean startBrowser(String url) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(browserIntent);
                return true;
            }
        });
        webView.loadUrl(UrlHelper.toServer(Utils.isReleaseBuild()
                ? "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/notice%2F" + getNoticeUrlOption()
                : "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/release%3Anotice%2F" + getNoticeUrlOption()));
    }

    /**
     * Appends the server language string, an encoded slash %2F, the notice key with .html, and a
     * query asking for the media in dark mode with the account's Google authorization token; for
     * language L and key K this is L%2FK.html?alt=media&dark=true&token=...
     */
    private String getNoticeUrlOption() {
        return LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale()) + "%2F" + this.noticeInfo.getKey() + ".html?alt=media&dark=true&token=" + AccountManager.getInstance().getGoogleAuthorizationToken(ValdavoApp.getAppContext());
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
        public void onClick(View v) {
            // The popup closes first, then the notice key is reported: the confirm button passes
            // false and no_show_today_button passes true.
            locateListener.dismissNoticeDialog();
            if(v == NoticeAlertDialogFragment.this.confirmButton) {
                NoticeAlertDialogFragment.this.noticeAlertDialogCallBackListener.Callback(NoticeAlertDialogFragment.this.noticeInfo.getKey(), false);
            } else {
                NoticeAlertDialogFragment.this.noticeAlertDialogCallBackListener.Callback(NoticeAlertDialogFragment.this.noticeInfo.getKey(), true);
            }

        }
    };

    public void onDetach() {
        super.onDetach();
        this.locateListener = null;
    }
}
