/*
 * Shows a post's like count as a pluralized label and keeps it current by observing the bound
 * post. bindData moves the observer registration from the previously bound post to the new one and
 * then draws the label. update redraws the label whenever the post reports a LIKE change.
 */
package com.elmevik.anibearar.viewbinders.post;

import android.view.View;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.UIHelper;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.elmevik.stringhelper.StringHelper;

public class PostLikeStatViewBinder implements ViewBinder<Post>, WeakReferenceObserver {

    private final TextView likeCountText;
    private Post post;

    public PostLikeStatViewBinder(View itemView) {

        likeCountText = itemView.findViewById(R.id.post_like_stat_text);
    }


    @Override
    public void bindData(Post data, int position) {
        // Unregistering first means a recycled view stops reacting to the post it showed before.
        if(post != null) {
            post.unregisterObserver(this);
        }

        this.post = data;
        data.registerObserver(this);

        bindLikeData();
    }
    private void bindLikeData() {
        UIHelper.setVisibilityUIThread(likeCountText, View.VISIBLE);
        // The raw count chooses the plural form, while the StringHelper-formatted number is what
        // appears in the text.
        likeCountText.setText(likeCountText.getContext().getResources().getQuantityString(R.plurals.post_like_stat_text, post.getLikeCount(), StringHelper.numberToString(post.getLikeCount())));
    }

    @Override
    public void update(WeakReferenceObservable observable, Integer key, Object data) {
        if(observable instanceof Post) {
            if(key.equals(Post.ObservableKey.LIKE)) {
                bindLikeData();
            }
        }
    }
}
