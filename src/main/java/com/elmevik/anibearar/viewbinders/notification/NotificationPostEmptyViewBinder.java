package com.elmevik.anibearar.viewbinders.notification;

import android.view.View;

import com.elmevik.anibearar.managers.ModelManager;

public class NotificationPostEmptyViewBinder {
    /**
     * Binding only deletes the cached post with this index, and only if ModelManager still holds
     * it.
     */
    public NotificationPostEmptyViewBinder(String postIdx, View viewBinder) {
        if(ModelManager.getInstance().getPost(postIdx)!=null)
            ModelManager.getInstance().getPost(postIdx).delete(viewBinder.getContext());

    }

}
