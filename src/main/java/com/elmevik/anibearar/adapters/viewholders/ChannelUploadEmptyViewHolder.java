/*
 * View holder for an empty upload list that hands userIdx and the item view to a
 * ChannelUploadEmptyViewBinder built once at construction.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.viewbinders.post.ChannelUploadEmptyViewBinder;

public class ChannelUploadEmptyViewHolder extends RecyclerView.ViewHolder {

    ChannelUploadEmptyViewBinder channelUploadEmptyViewBinder;

    public ChannelUploadEmptyViewHolder(String userIdx, @NonNull View itemView) {
        super(itemView);
        channelUploadEmptyViewBinder = new ChannelUploadEmptyViewBinder(userIdx, itemView);
    }
}
