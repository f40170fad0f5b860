/*
 * Holds an empty-state item whose views are set up once, in the constructor, by a binder given the
 * passed string and item view; no later bind step exists.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.viewbinders.notification.NotificationPostEmptyViewBinder;

public class NotificationPostEmptyViewHolder extends RecyclerView.ViewHolder {

    NotificationPostEmptyViewBinder notificationPostEmptyViewBinder;

    public NotificationPostEmptyViewHolder(String string, @NonNull View itemView) {
        super(itemView);

        notificationPostEmptyViewBinder = new NotificationPostEmptyViewBinder(string, itemView);
    }

}
