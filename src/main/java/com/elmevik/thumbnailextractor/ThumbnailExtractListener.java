/*
 * Callbacks for an extraction run: start, finish with saved paths, or failure.
 */
package com.elmevik.thumbnailextractor;

import java.util.List;

public interface ThumbnailExtractListener {
    void onThumbnailExtractStart();

    void onThumbnailExtractStop(List<String> thumbnailPathList);

    void onThumbnailExtractStopFail();
}
