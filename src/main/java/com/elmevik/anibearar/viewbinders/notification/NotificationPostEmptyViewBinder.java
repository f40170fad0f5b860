/*
 * On construction, deletes the cached post with the given index if ModelManager has one; the view
 * supplies only the context.
 */
package com.elmevik.anibearar.viewbinders.notification;

import android.view.View;

import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;

public class NotificationPostEmptyViewBinder {
    public NotificationPostEmptyViewBinder(String postIdx, View viewBinder) {
        Post post = ModelManager.getInstance().getPost(postIdx);
        if(post!=null)
            post.delete(viewBinder.getContext());

    }

}
