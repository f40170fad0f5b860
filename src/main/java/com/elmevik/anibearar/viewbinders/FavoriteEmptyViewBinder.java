/*
 * Fills the empty-favorites text with two localized lines joined by a newline. When the host is a
 * PageDepthActivity, it also shows an alert whose confirm button closes that activity. All of this
 * runs in the constructor, so creating the binder is what shows the dialog.
 */
package com.elmevik.anibearar.viewbinders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmevik.anibearar.PageDepthActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.franmontiel.localechanger.LocaleChanger;

public class FavoriteEmptyViewBinder {

    Context context;

    public FavoriteEmptyViewBinder(View rootView) {

        context = rootView.getContext();
        TextView textView = rootView.findViewById(R.id.text);
        // Both halves are looked up for the locale LocaleChanger reports rather than the context's
        // own configuration, and "\n" puts them on separate lines.
        textView.setText(String.format("%s\n%s",
                                       LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.bookmark_empty1),
                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.bookmark_empty2)));

        if (context instanceof PageDepthActivity) {
            new CustomAlertDialog.Builder(context)
                    .setMessage(R.string.home_timeline_follow_empty1)
                    .setPositiveOnClickListener(view -> {
                        if (context instanceof PageDepthActivity) {
                            ((PageDepthActivity) context).closeActivity();
                        }
                    })
                    .show();
        }
    }
}
