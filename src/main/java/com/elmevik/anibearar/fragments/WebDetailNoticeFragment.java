/*
 * Shows one notice: its title, a formatted date and an HTML body rendered in a WebView.
 * newInstance packs the three strings into arguments, and onCreate copies them into fields.
 * onCreateView, which runs after onCreate, then fills the views from those fields.
 */
package com.elmevik.anibearar.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.utils.TimeHelper;

public class WebDetailNoticeFragment extends AbstractActivityTitleSettingFragment {

    private static final String KEY_NOTICE_TITLE = "NOTICE_DETAIL";
    private static final String KEY_NOTICE_DATE = "NOTICE_DATE";
    private static final String KEY_NOTICE_BODY = "NOTICE_BODY";
    private String title;
    private String date;
    private String htmlString;

    public static WebDetailNoticeFragment newInstance(String title, String date, String htmlString) {

        Bundle args = new Bundle();
        args.putString(KEY_NOTICE_TITLE, title);
        args.putString(KEY_NOTICE_DATE, date);
        args.putString(KEY_NOTICE_BODY, htmlString);

        WebDetailNoticeFragment fragment = new WebDetailNoticeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance; a
        // missing key leaves its field null.
        this.title = getArguments().getString(KEY_NOTICE_TITLE);
        this.date = getArguments().getString(KEY_NOTICE_DATE);
        this.htmlString = getArguments().getString(KEY_NOTICE_BODY);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_notify_00002);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view the superclass returns is not used; the layout inflated below is what this
        // fragment shows.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_web, container, false);
        TextView titleTextView = (TextView)view.findViewById(R.id.notice_title);
        titleTextView.setText(this.title);

        TextView timeTextView = (TextView)view.findViewById(R.id.notice_date);
        timeTextView.setText(TimeHelper.convertToWebTimeString(this.date));

        WebView webView = (WebView)view.findViewById(R.id.webview);
        // The body is loaded from the string instead of the network and is decoded as UTF-8; no
        // base URL or history URL is given.
        webView.loadDataWithBaseURL(null, htmlString, "text/html; charset=utf-8", "utf-8", null);
        // Once a WebViewClient is set, links tapped in the body open inside this WebView instead
        // of being handed to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {

            }
        });
        // Pinch zoom is on while the on-screen zoom buttons stay hidden. Overview mode with a wide
        // viewport scales the page out to fit the screen width.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // A transparent background lets the layout behind the WebView show through.
        webView.setBackgroundColor(Color.TRANSPARENT);

        return view;
    }
}
