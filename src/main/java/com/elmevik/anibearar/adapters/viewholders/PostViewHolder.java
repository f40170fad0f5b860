/*
 * Extends VideoViewHolder with binders for a post's content list, date and view stats, and menu,
 * plus one user tag binder for the author. bindData lets the superclass bind the video part first.
 * It then passes the post's user to each user binder and the post itself to each post binder, all
 * with the same adapter position.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;

import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.elmevik.anibearar.viewbinders.post.PostContentListViewBinder;
import com.elmevik.anibearar.viewbinders.post.PostDateViewStatViewBinder;
import com.elmevik.anibearar.viewbinders.post.PostMenuViewBinder;
import com.elmevik.anibearar.viewbinders.user.AbstractUserTagViewBinder;
import com.elmevik.anibearar.viewbinders.user.UserTagViewBinderFactory;

import java.util.ArrayList;
import java.util.List;

public class PostViewHolder extends VideoViewHolder {

    /**
     * Filled once in the constructor; bindData walks both lists in insertion order on every bind.
     */
    private List<ViewBinder<Post>> postViewBinders;
    private List<ViewBinder<User>> userViewBinders;

    public PostViewHolder(ActivityCommunicator activityCommunicator, LocateListener locateListener, View itemView, VideoPlayStateArray states) {
        super(itemView, states, locateListener, activityCommunicator);

        postViewBinders = new ArrayList<>();
        postViewBinders.add(new PostContentListViewBinder(itemView, locateListener));
        postViewBinders.add(new PostDateViewStatViewBinder(itemView));
        postViewBinders.add(new PostMenuViewBinder(itemView, locateListener, activityCommunicator));
        userViewBinders = new ArrayList<>();
        userViewBinders.add(createUserTagViewBinder());
    }

    /**
     * Package-private and non-final, so a subclass can supply another user tag binder. It is
     * called from the constructor, so an override runs before the subclass's own fields are set.
     */
    AbstractUserTagViewBinder createUserTagViewBinder() {
        return UserTagViewBinderFactory.createUserTagViewBinder(0, itemView, locateListener, null);
    }

    @Override
    public void bindData(Post post, int adapterPosition) {
        super.bindData(post, adapterPosition);

        for(ViewBinder<User> userViewBinder : userViewBinders) {
            userViewBinder.bindData(post.getUser(), adapterPosition);
        }

        for(ViewBinder<Post> viewBinder : postViewBinders) {
            viewBinder.bindData(post, adapterPosition);
        }
    }

}
