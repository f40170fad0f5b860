/*
 * Checked extraction error that also logs its message at error level when constructed.
 */
package com.elmevik.thumbnailextractor;

import android.util.Log;

public class ThumbnailExtractorException extends Exception {
    private static final String TAG = "ThumbnailExtractor";

    public ThumbnailExtractorException(String msg) {
        super(msg);
        Log.e(TAG, msg);
    }
}
