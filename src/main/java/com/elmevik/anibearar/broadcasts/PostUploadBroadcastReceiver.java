/*
 * Records a finished upload in the local database: it reads the row index and server post id from
 * the broadcast extras, loads that LocalPost, stamps it with the server idx and the current UTC
 * time as its registered time, and writes it back through LocalDbConnector.
 */
package com.elmevik.anibearar.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmevik.anibearar.models.LocalPost;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.database.LocalDbConnector;
import com.google.common.base.Strings;

public class PostUploadBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        long rowIdx = intent.getLongExtra("POST_ROW_IDX", 0);
        String postIdx = intent.getStringExtra("POST_IDX");

        // A missing row extra defaults to 0 and fails the > 0 test, and a null or empty POST_IDX
        // is skipped, so incomplete broadcasts change nothing.
        if (rowIdx > 0 && !Strings.isNullOrEmpty(postIdx)) {
            LocalPost post = LocalDbConnector.getLocalPost(context, rowIdx);
            // A row deleted before the broadcast arrived is ignored.
            if (post == null) {
                return;
            }
            post.setIdx(postIdx);
            post.setRegisteredTime(TimeHelper.getCurrentTimeInUTC());
            LocalDbConnector.updateLocalPost(context, post);

        }
    }
}
