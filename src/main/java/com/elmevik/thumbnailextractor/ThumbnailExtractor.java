package com.elmevik.thumbnailextractor;

import com.elmevik.stringhelper.StringHelper;

import java.io.File;
import java.lang.ref.WeakReference;

/*
Get some thumbnails from your videos.
Provide a path to your video, the directory where you want to place your thumbnails
(relative to the directory of the video) and the number of thumbnails you want.
If you want to scale the images once they are extracted,
provide a display width and display height values.
The library creates the corresponding directories in order to place the images there.
The file names follow this pattern: video file name + _ + index of the image in sequence + . + output file extension.
*/

public class ThumbnailExtractor {
    private static final String TAG = "ThumbnailExtractor";

    private WeakReference<ThumbnailExtractListener> thumbnailExtractListener;
    private String videoFilePath;
    private String videoFileDir;
    private String outputDir;
    private String outputFileExtension;
    private int thumbnailCount;
    private int displayWidth, displayHeight;

    /**
     * Package-private, so callers go through Builder.
     */
    ThumbnailExtractor(int displayWidth, int displayHeight, String videoFilePath, String outputDir,
                     String outputFileExtension, int thumbnailCount, ThumbnailExtractListener
                             thumbnailExtractListener) {
        this.displayHeight = displayHeight;
        this.displayWidth = displayWidth;
        this.videoFilePath = videoFilePath;
        this.outputDir = outputDir;
        this.outputFileExtension = outputFileExtension;
        this.thumbnailCount = thumbnailCount;
        if (thumbnailExtractListener != null) {
            // Held only weakly. The caller must keep its own reference or callbacks are silently
            // dropped.
            this.thumbnailExtractListener = new WeakReference<>(thumbnailExtractListener);
        }
    }

    public void extractThumbnails() throws ThumbnailExtractorException {
        if (!isValidInput()) {
            throw new ThumbnailExtractorException("wrong input values");
        }
        final File videoFile = new File(videoFilePath);
        videoFileDir = videoFile.getParent();
        if (!videoFile.isFile()) {
            throw new ThumbnailExtractorException("wrong video path");
        }
        // AsyncTask.execute must be called on the main thread. A zero thumbnailCount is not
        // rejected here; it fails inside the task and reaches onThumbnailExtractStopFail.
        new ExtractThumbnailAsyncTask(displayWidth, displayHeight, videoFilePath, outputDir,
                outputFileExtension, thumbnailCount, videoFileDir, thumbnailExtractListener)
                .execute();
    }

    private boolean isValidInput() {
        // thumbnailCount and display sizes are not checked.
        return !StringHelper.isNullOrEmpty(videoFilePath) &&
                !StringHelper.isNullOrEmpty(outputDir) &&
                !StringHelper.isNullOrEmpty(outputFileExtension);
    }

    public static class Builder {
        /**
         * -1 sizes mean no scaling. A count left at 0 makes the task fail.
         */
        private int displayWidth = -1, displayHeight = -1, thumbnailCount;
        private String videoFilePath, outputDir;
        /**
         * Any extension other than png, in any case, is encoded as JPEG.
         */
        private String outputFileExtension = "jpg";
        private ThumbnailExtractListener thumbnailExtractListener;

        public ThumbnailExtractor build() {
            return new ThumbnailExtractor(displayWidth, displayHeight, videoFilePath, outputDir,
                    outputFileExtension, thumbnailCount, thumbnailExtractListener);
        }

        public Builder setDisplayWidth(int displayWidth) {
            this.displayWidth = displayWidth;
            return this;
        }

        public Builder setDisplayHeight(int displayHeight) {
            this.displayHeight = displayHeight;
            return this;
        }

        public Builder setVideoFilePath(String videoFilePath) {
            this.videoFilePath = videoFilePath;
            return this;
        }

        public Builder setOutputDir(String outputDir) {
            this.outputDir = outputDir;
            return this;
        }

        public Builder setThumbnailCount(int thumbnailCount) {
            this.thumbnailCount = thumbnailCount;
            return this;
        }

        public Builder setOutputFileExtension(String outputFileExtension) {
            this.outputFileExtension = outputFileExtension;
            return this;
        }

        public Builder setThumbnailExtractListener(ThumbnailExtractListener thumbnailExtractListener) {
            this.thumbnailExtractListener = thumbnailExtractListener;
            return this;
        }
    }
}
