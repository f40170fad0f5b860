/*
 * View holder for one favorite post thumbnail. Binding and the LocateListener are passed to a
 * LikePostImageViewBinder created with the item view.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.viewbinders.post.LikePostImageViewBinder;

public class FavoritePostThumbnailViewHolder extends RecyclerView.ViewHolder{
    private LikePostImageViewBinder postImageViewBinder;

    public FavoritePostThumbnailViewHolder(LocateListener locateListener, @NonNull View itemView) {
        super(itemView);
        postImageViewBinder = new LikePostImageViewBinder(itemView, locateListener);
    }

    public void bindData(Post post, int position) {
        // The position goes to the binder twice, once with the post and once through setPosition.
        postImageViewBinder.bindData(post, position);
        postImageViewBinder.setPosition(position);
    }
}
