/*
 * Creating this holder posts a DialogEvent on the default EventBus, but only when the item's
 * context is a SecondDepthActivity. The event carries the localized empty-likes title, a localized
 * confirm label and a click action that finishes that activity.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.SecondDepthActivity;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.franmontiel.localechanger.LocaleChanger;

import org.greenrobot.eventbus.EventBus;

public class PostLikedUsersEmptyViewHolder extends RecyclerView.ViewHolder {

    public PostLikedUsersEmptyViewHolder(@NonNull View itemView) {
        super(itemView);

        Context context = itemView.getContext();
        if (context instanceof SecondDepthActivity) {
            // Strings are resolved for the locale held by LocaleChanger rather than through the
            // context's resources.
            EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.like_title_empty), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), view -> ((Activity) context).finish()));
        }
    }

}
