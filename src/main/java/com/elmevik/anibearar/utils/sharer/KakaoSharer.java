/*
 * Shares a post's landing page URL as plain text with the app whose package id is
 * R.string.kakao_app_id. If that app has no activity for the intent, an app-missing toast is shown
 * instead.
 */
package com.elmevik.anibearar.utils.sharer;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.network.NetworkHelper;

public class KakaoSharer extends PostSharer {
    protected KakaoSharer(Context context, View view, Post post) {
        super(context, view, post);
    }

    //카카오 톡 공유
    @Override
    void startShare() {
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, NetworkHelper.getLandingPageUrl(post));
        // Pins shareIntent to a concrete component of that package; the action and type must
        // already be set, since they drive resolution.
        if (setUpPackageAndCheckIntent()) {
            context.startActivity(shareIntent);
        } else {
            appIsMissing();
        }
    }

    @Override
    protected int getAppIdTextId() {
        return R.string.kakao_app_id;
    }

    @Override
    protected int getMissingAppTextId() {
        return R.string.kakao;
    }
}
