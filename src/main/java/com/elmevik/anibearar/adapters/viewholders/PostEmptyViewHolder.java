/*
 * Holds an empty-post item whose views and LocateListener use are handled by a PostEmptyViewBinder
 * created once in the constructor; the holder has no bind step.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.viewbinders.post.PostEmptyViewBinder;

public class PostEmptyViewHolder extends RecyclerView.ViewHolder {

    private PostEmptyViewBinder postEmptyViewBinder;

    public PostEmptyViewHolder(@NonNull View itemView, LocateListener locateListener) {
        super(itemView);
        postEmptyViewBinder = new PostEmptyViewBinder(itemView, locateListener);
    }

}
