/*
 * Shows a notice popup whose body is an HTML page loaded from storage into a WebView, keyed by the
 * notice and the current locale. The Builder gathers the context, notice and callback and
 * constructs the dialog, but only on the main thread. Construction builds the URL, inflates and
 * adjusts the layout by notice type, and shows the dialog. The confirm and no-show-today buttons
 * report the notice key and a flag to the callback, then dismiss.
 */
package com.elmevik.anibearar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.NoticeAlertDialogCallBackListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.NoticeInfo;
import com.franmontiel.localechanger.LocaleChanger;

public class NoticeAlertDialog {

    private static final String HTML_FORMAT = "<img src=\"data:image/jpeg;base64,%1$s\" />";
    private boolean isHideNavigationBar = false;
    private AlertDialog alertDialog;
    private ConstraintLayout popupContainer;
    private ConstraintLayout titleContainer;
    private TextView titleText;
    private TextView confirmButton;
    private TextView noShowButton;
    private WebView elmevikWebView;
    private NoticeInfo noticeInfo;
    private NoticeAlertDialogCallBackListener noticeAlertDialogCallBackListener;
    private String storageUrl;

    /**
     * Builds storageUrl from the server-side language string of the current locale and the notice
     * key, and appends the Google authorization token as the token query value. The URL passes
     * through UrlHelper.toServer before the dialog is created. noticeInfo must be non-null here.
     */
    private NoticeAlertDialog(Context context, boolean isHideNavigationBar, NoticeInfo noticeInfo, NoticeAlertDialogCallBackListener noticeAlertDialogCallBackListener) {
        this.isHideNavigationBar = isHideNavigationBar;
        this.noticeInfo = noticeInfo;
        this.noticeAlertDialogCallBackListener = noticeAlertDialogCallBackListener;
        this.storageUrl = UrlHelper.toServer("https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/dev%3Anotice%2F"+LocaleHelper.toServerConvertLanguageCodeToLanguageString(LocaleChanger.getLocale())+"%2F"+noticeInfo.getKey()+".html?alt=media&token=" + AccountManager.getInstance().getGoogleAuthorizationToken(context));
        createAlertDialog(context);
    }

    private void createAlertDialog(Context context) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_notice_alert_popup, null);
        popupContainer = view.findViewById(R.id.popup_container);
        titleText = view.findViewById(R.id.second_title);
        titleText.setText(noticeInfo.getTitle());
        confirmButton = view.findViewById(R.id.confirm_button);
        noShowButton = view.findViewById(R.id.no_show_today_button);
        titleContainer = view.findViewById(R.id.title_container);
        elmevikWebView = view.findViewById(R.id.webview);

        // Maintenance notices hide both buttons, so onClickListener cannot fire. With
        // setCancelable(false) below, nothing in this class dismisses them.
        if(noticeInfo.getType().equals("maintenance")){
            confirmButton.setVisibility(View.GONE);
            noShowButton.setVisibility(View.GONE);
        }

        // Event notices drop the title bar and pin the WebView's top to the container's top with a
        // 30-unit margin. The WebView's context is cast to Activity, so the dialog has to be built
        // from an Activity.
        if(noticeInfo.getType().equals("event")){
            titleContainer.setVisibility(View.GONE);
            ConstraintSet constraintSet  = new ConstraintSet();
            constraintSet.clone(popupContainer);
            constraintSet.connect(elmevikWebView.getId(),ConstraintSet.TOP,popupContainer.getId(),ConstraintSet.TOP, (int) convertPixelToDp(30,(Activity)elmevikWebView.getContext()));
            constraintSet.applyTo(popupContainer);
        }
        // Colour 0 is fully transparent, letting the popup background show through the page.
        elmevikWebView.setBackgroundColor(0);
        elmevikWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is handed to an external viewer via startBrowser, and returning true
                // keeps the WebView on the notice page.
                return startBrowser(url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return startBrowser(request.getUrl().toString());

            }
            private boolean startBrowser(String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);

                return true;
            }
        });
        elmevikWebView.loadUrl(storageUrl);
        confirmButton.setOnClickListener(onClickListener);
        noShowButton.setOnClickListener(onClickListener);

        alertDialog = new AlertDialog.Builder(context, R.style.customCenterToastDialog)
                .setView(view)
                .setCancelable(false)
                .create();
        // With hidden navigation bars the window is made non-focusable, so showing it does not
        // take input focus from the activity.
        if (alertDialog.getWindow() != null && isHideNavigationBar) {
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        alertDialog.show();
        // The created dialog is also handed to AccountManager.
        AccountManager.getInstance().setAlertDialog(alertDialog);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirm passes false; the only other view using this listener is noShowButton, which
            // passes true. Either way the dialog is dismissed afterwards.
            if (v == confirmButton) {
                noticeAlertDialogCallBackListener.Callback(noticeInfo.getKey(), false);
            } else {
                noticeAlertDialogCallBackListener.Callback(noticeInfo.getKey(), true);
            }
            alertDialog.dismiss();
        }
    };

    private float convertPixelToDp(float pixel, Activity context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Divides by the density scale: at densityDpi 480 the scale is 3, so 30 becomes 10.
        return pixel / (metrics.densityDpi / 160f);
    }

    /**
     * The constructor has already shown the dialog. This repeats the call, ignores any exception
     * it throws, and returns the dialog.
     */
    private AlertDialog show() {
        try {
            alertDialog.show();
        } catch (Exception e) {
        }
        return alertDialog;
    }


    public static class Builder {
        private Context context;
        private boolean isHideNavigationBar = false;
        private NoticeInfo noticeInfo;
        private NoticeAlertDialogCallBackListener noticeAlertDialogCallBackListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHideNavigationBar(boolean isHideNavigationBar) {
            this.isHideNavigationBar = isHideNavigationBar;
            return this;
        }
        public Builder setNoticeInfo(NoticeInfo noticeInfo) {
            this.noticeInfo = noticeInfo;
            return this;
        }
        public Builder setCallbackListener(NoticeAlertDialogCallBackListener listener) {
            this.noticeAlertDialogCallBackListener = listener;
            return this;
        }

        /**
         * Off the main thread nothing happens and no dialog is built. setNoticeInfo must have been
         * called first, since the constructor reads the notice right away.
         */
        public void show() {
            Context context = this.context;
            if(Looper.getMainLooper() == Looper.myLooper()) {
                new NoticeAlertDialog(context, isHideNavigationBar, noticeInfo, noticeAlertDialogCallBackListener).show();
            }
        }
    }
}
