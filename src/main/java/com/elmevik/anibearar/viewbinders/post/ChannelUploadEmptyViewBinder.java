/*
 * Fills in the empty-uploads message for a channel when constructed. When the channel's user index
 * equals the logged-in user's index, a second line about the user's own uploads is added below the
 * shared first line; otherwise only the first line is shown. Both strings are resolved for the
 * current LocaleChanger locale.
 */
package com.elmevik.anibearar.viewbinders.post;

import android.view.View;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.Objects;

public class ChannelUploadEmptyViewBinder {

    public ChannelUploadEmptyViewBinder(String userIdx, View viewBinder)
    {
        TextView textView = viewBinder.findViewById(R.id.first_text);
        // Objects.equals compares without throwing on null, and two null indexes count as equal.
        if(Objects.equals(userIdx, AccountManager.getInstance().getUserIdx(viewBinder.getContext())))
            textView.setText(String.format("%s\n%s", LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.home_timeline_follow_empty1),
                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.mypage_upload_empty)));
        else
            textView.setText(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.home_timeline_follow_empty1));
    }
}
