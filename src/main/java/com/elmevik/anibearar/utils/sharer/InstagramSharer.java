/*
 * Sends the post video to Instagram through SocialSharer's video path, supplying the package id
 * and the app name used in toasts.
 */
package com.elmevik.anibearar.utils.sharer;

import android.content.Context;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.models.Post;

class InstagramSharer extends SocialSharer {

    InstagramSharer(Context context, View view, Post post) {
        super(context, view, post);
    }

    @Override
    protected int getAppIdTextId() {
        return R.string.instagram_app_id;
    }

    @Override
    protected int getMissingAppTextId() {
        return R.string.instagram;
    }
}
