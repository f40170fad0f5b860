/*
 * Shows one WebFaq as a list row. bindData stores the item and puts its title in the notice text
 * view. A click anywhere on the row sends the stored title, registered time and doc to the
 * LocateListener.
 */
package com.elmevik.anibearar.viewbinders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.models.WebFaq;

public class WebFaqViewBinder implements ViewBinder<WebFaq>, View.OnClickListener {
    private Context context;
    private WebFaq webFaq;
    private TextView faqTextView;
    private com.elmevik.anibearar.interfaces.LocateListener locateListener;

    public WebFaqViewBinder(View view, LocateListener locateListener) {
        context = view.getContext();

        this.locateListener = locateListener;

        faqTextView = view.findViewById(R.id.notice_text);

        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Reads the item stored by bindData, so a row must be bound before it is clicked. The last
        // argument is always null here.
        locateListener.locateToWebDetailNotice(webFaq.getTitle(), webFaq.getRegisteredTime(), webFaq.getDoc(), null);
    }

    @Override
    public void bindData(WebFaq webFaq, int position) {
        this.webFaq = webFaq;

        faqTextView.setText(webFaq.getTitle());
    }
}
