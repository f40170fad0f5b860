/*
 * Binds one terms-and-policies row. bindData stores the item and shows its text. A tap on the
 * whole row maps the item's type to a document key and passes it to the LocateListener.
 */
package com.elmevik.anibearar.viewbinders.settings;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.models.TermsPoliciesItem;
import com.elmevik.anibearar.viewbinders.ViewBinder;

public class TermsPoliciesViewBinder implements View.OnClickListener, ViewBinder<TermsPoliciesItem> {
    private View rootView;
    private TextView termsPoliciesTextView;

    /**
     * Set only by bindData, so the row must be bound before it can be tapped.
     */
    private TermsPoliciesItem termsPoliciesItem;

    private LocateListener locateListener;

    public TermsPoliciesViewBinder(View rootView, LocateListener locateListener) {
        this.rootView = rootView;
        this.locateListener = locateListener;

        termsPoliciesTextView = rootView.findViewById(R.id.terms_policies_text);

        // The whole row is clickable, not just the text view.
        this.rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        synchronized (v) {
            // Disabling the row for 600 ms stops double taps from opening the page twice.
            v.setEnabled(false);

            switch (termsPoliciesItem.getType()) {
                case 0:
                    locateListener.locateToWebTerms("AGREEMENT", false, null);
                    break;

                case 1:
                    locateListener.locateToWebTerms("PRIVACY", false, null);

                    break;

                case 2:
                    locateListener.locateToWebTerms("COPYRIGHT", false, null);

                    break;
            }

            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }

    @Override
    public void bindData(TermsPoliciesItem item, int position) {
        termsPoliciesItem = item;

        termsPoliciesTextView.setText(item.getText());
    }
}
