/*
 * Shows one WebNotice as a list row with a title and a date, where
 * TimeHelper.convertToWebTimeString formats the date from the registered time. The click listener
 * is set once in the constructor, and bindData replaces the stored notice on each bind. A reused
 * row therefore forwards the notice it last showed.
 */
package com.elmevik.anibearar.viewbinders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.models.WebNotice;
import com.elmevik.anibearar.utils.TimeHelper;

public class WebNoticeViewBinder implements ViewBinder<WebNotice>, View.OnClickListener {
    private Context context;
    private WebNotice webNotice;
    private TextView noticeTextView;
    private TextView dateTextView;
    private com.elmevik.anibearar.interfaces.LocateListener locateListener;

    public WebNoticeViewBinder(View view, LocateListener locateListener) {
        context = view.getContext();

        this.locateListener = locateListener;

        noticeTextView = view.findViewById(R.id.notice_text);
        dateTextView = view.findViewById(R.id.date_text);

        view.setOnClickListener(this);
    }

    @Override
    public void bindData(WebNotice webNotice, int position) {
        this.webNotice = webNotice;

        noticeTextView.setText(webNotice.getTitle());
        dateTextView.setText(TimeHelper.convertToWebTimeString(webNotice.getRegisteredTime()));
    }

    @Override
    public void onClick(View view) {
        // The listener gets the raw registered time, not the formatted date, and the body in the
        // slot the FAQ binder fills with its doc. webNotice stays null until bindData runs.
        locateListener.locateToWebDetailNotice(webNotice.getTitle(), webNotice.getRegisteredTime(), webNotice.getBody(), null);
    }
}
