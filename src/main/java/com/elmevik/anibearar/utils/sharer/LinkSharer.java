/*
 * Implements the link option among the PostSharer subclasses: startShare builds the landing page
 * URL from the post given to the constructor and places it on the system clipboard, without
 * starting any activity.
 */
package com.elmevik.anibearar.utils.sharer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.network.NetworkHelper;

/**
 * Copies the post's landing page URL to the clipboard.
 */
class LinkSharer extends PostSharer {

    LinkSharer(Context context, View view, Post post) {
        super(context, view, post);
    }

    //링크 복사
    @Override
    void startShare() {
        String landingUrl = NetworkHelper.getLandingPageUrl(post);
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The URL is both the clip's label and its text.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(landingUrl, landingUrl));
    }
}
