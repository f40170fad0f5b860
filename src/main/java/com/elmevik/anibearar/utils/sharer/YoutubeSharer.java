/*
 * Sends the post video to YouTube through SocialSharer, providing only the package id and the app
 * name shown in error toasts.
 */
package com.elmevik.anibearar.utils.sharer;

import android.content.Context;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.models.Post;

public class YoutubeSharer extends SocialSharer {
    YoutubeSharer(Context context, View view, Post post) {
        super(context, view, post);
    }

    @Override
    protected int getAppIdTextId() {
        return R.string.youtube_app_id;
    }

    @Override
    protected int getMissingAppTextId() {
        return R.string.youtube;
    }
}
