package com.elmevik.anibearar.utils.sharer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.network.NetworkHelper;

/**
 * Opens the messaging app with the share text, landing page URL included, as the message body.
 */
class SmsSharer extends PostSharer {

    SmsSharer(Context context, View view, Post post) {
        super(context, view, post);
    }

    //문자 메시지 공유
    @Override
    void startShare() {
        String landingUrl = NetworkHelper.getLandingPageUrl(post);
        shareIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        shareIntent.putExtra("sms_body", context.getString(R.string.sharer_content_with_landingurl, landingUrl, "", ""));
        context.startActivity(shareIntent);
    }
}
