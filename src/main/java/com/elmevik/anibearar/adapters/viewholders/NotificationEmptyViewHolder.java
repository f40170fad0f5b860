/*
 * Wraps a static item view that takes no data and keeps no state of its own.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class NotificationEmptyViewHolder extends RecyclerView.ViewHolder {

    public NotificationEmptyViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
