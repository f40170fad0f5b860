/*
 * View holder for an empty favorites list that builds a FavoriteEmptyViewBinder on the item view
 * once and keeps it.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.viewbinders.FavoriteEmptyViewBinder;

public class FavoriteEmptyViewHolder extends RecyclerView.ViewHolder{
    private FavoriteEmptyViewBinder favoriteEmptyViewBinder;

    public FavoriteEmptyViewHolder(@NonNull View itemView) {
        super(itemView);
        favoriteEmptyViewBinder = new FavoriteEmptyViewBinder(itemView);
    }
}
