/*
 * Builds an email share for a post. A mailto URI carries the subject, and the HTML body wraps the
 * post content and its landing page URL in two string resources, is converted with
 * StringHelper.fromHtml, and is offered through a chooser of email clients.
 */
package com.elmevik.anibearar.utils.sharer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.network.NetworkHelper;
import com.elmevik.stringhelper.StringHelper;

class EmailSharer extends PostSharer {

    EmailSharer(Context context, View view, Post post) {
        super(context, view, post);
    }

    //메일 처리
    @Override
    void startShare() {
        String remark = post.getContent();
        String webPage = NetworkHelper.getLandingPageUrl(post);

        String subject = context.getString(R.string.email_sharer_title);
        Uri uri = Uri.parse("mailto:")
                .buildUpon()
                .appendQueryParameter("subject", subject)
                .build();
        String content = context.getString(R.string.email_sharer_content1, webPage);

        // Null or empty content adds nothing, so the body is just the intro text, the link and the
        // closing text.
        if (!StringHelper.isNullOrEmpty(remark)) {
            content += remark + "<br /><br />";
        }
        content += (webPage + "</a><br /><br />");
        content += context.getString(R.string.email_sharer_content2);

        // No package is set and setUpPackageAndCheckIntent is not called, so every mailto handler
        // can be offered.
        shareIntent = new Intent(Intent.ACTION_SENDTO, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, StringHelper.fromHtml(content));
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.choose_email_client)));
    }
}
