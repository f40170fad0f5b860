/*
 * Extracts evenly spaced frames from a video on a background thread and saves each one as an image
 * file. doInBackground opens the video with MediaMetadataRetriever and splits its duration into
 * thumbnailCount equal steps; at each step it grabs a frame, optionally scales it, builds an
 * output path and compresses the frame to disk. The retriever is a field shared with the
 * main-thread callbacks, which release it when the task ends. The weakly held listener hears of
 * the start, the saved paths, or a failure.
 */
package com.elmevik.thumbnailextractor;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.elmevik.stringhelper.StringHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class ExtractThumbnailAsyncTask extends AsyncTask<Void, Void, List<String>> {
    private static final String PNG = "png";
    private static final char DIR = '/';
    private static final String THUMBNAIL_SUFFIX = "_";
    private static final String EXTENSION_POINT = ".";

    private WeakReference<ThumbnailExtractListener> thumbnailExtractListener;

    private MediaMetadataRetriever mediaMetadataRetriever;
    private String videoFileDir;
    private String videoFilePath;
    private String outputDir;
    private String outputFileExtension;
    private int thumbnailCount;

    private int displayWidth, displayHeight;

    ExtractThumbnailAsyncTask(int displayWidth, int displayHeight,
                              String videoFilePath, String outputDir, String outputFileExtension,
                              int thumbnailCount, String videoFileDir,
                              WeakReference<ThumbnailExtractListener> thumbnailExtractListener) {
        super();
        this.displayHeight = displayHeight;
        this.displayWidth = displayWidth;
        this.videoFilePath = videoFilePath;
        this.videoFileDir = videoFileDir;
        this.outputDir = outputDir;
        this.outputFileExtension = outputFileExtension;
        this.thumbnailCount = thumbnailCount;
        // A new weak reference is made only while the referent is still alive, so the task never
        // keeps the listener from being collected; otherwise the field stays null and every
        // callback is skipped.
        if (thumbnailExtractListener != null && thumbnailExtractListener.get() != null) {
            this.thumbnailExtractListener = new WeakReference<>(thumbnailExtractListener.get());
        }
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        List<String> thumbnailPathList = new ArrayList<>();
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoFilePath);
            // Interval in milliseconds; a zero thumbnailCount, or a duration shorter than the
            // count, makes this or the loop's division throw, which the catch below turns into a
            // cancel.
            long unifiedIntervalBetweenThumbnails = getVideoDuration() / thumbnailCount;
            // For a 10000 ms video and 4 thumbnails the interval is 2500, so frames are taken at
            // 0, 2500, 5000 and 7500 with indexes 1 to 4; at 10000 the quotient reaches 4 and the
            // loop ends.
            for (long thumbnailTimeIterator = 0;
                 thumbnailTimeIterator / unifiedIntervalBetweenThumbnails < thumbnailCount;
                 thumbnailTimeIterator += unifiedIntervalBetweenThumbnails) {
                String thumbnailPath = extractThumbnailAtTimeAndSaveIt(thumbnailTimeIterator, (int) (thumbnailTimeIterator / unifiedIntervalBetweenThumbnails) + 1);
                if (!StringHelper.isNullOrEmpty(thumbnailPath)) {
                    thumbnailPathList.add(thumbnailPath);
                }
            }
        } catch (Exception e) {
            cancel(true);
        }
        return thumbnailPathList;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The retriever is null if cancellation came before doInBackground created it.
        if (mediaMetadataRetriever != null) {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        if (thumbnailExtractListener != null && thumbnailExtractListener.get() != null) {
            thumbnailExtractListener.get().onThumbnailExtractStopFail();
        }
    }

    @Override
    protected void onPreExecute() {
        if (thumbnailExtractListener != null && thumbnailExtractListener.get() != null) {
            thumbnailExtractListener.get().onThumbnailExtractStart();
        }
    }

    @Override
    protected void onPostExecute(List<String> thumbnailPathList) {
        if (thumbnailExtractListener != null && thumbnailExtractListener.get() != null) {
            thumbnailExtractListener.get().onThumbnailExtractStop(thumbnailPathList);
        }
        try {
            // Only reached after a normal run, so doInBackground has already created the
            // retriever.
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private long getVideoDuration() {
        String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The duration metadata is a millisecond string; a missing value makes parseLong throw,
        // which cancels the task.
        return Long.parseLong(duration);
    }

    private String extractThumbnailAtTimeAndSaveIt(long thumbnailTime, int index)
            throws ThumbnailExtractorException {
        String thumbnailPath = "";
        if (mediaMetadataRetriever != null) {
            // getFrameAtTime expects microseconds, hence the factor of 1000.
            Bitmap videoBitmap = mediaMetadataRetriever.getFrameAtTime(thumbnailTime * 1000);
            thumbnailPath = getThumbnailPath(index);
            saveBitmapToFilePath(videoBitmap, thumbnailPath);
        }
        return thumbnailPath;
    }

    private String getThumbnailPath(int index) {
        // Example: video dir /sdcard/Movies, outputDir thumbs, video clip.mp4, extension jpg and
        // index 1 give /sdcard/Movies/thumbs/clip_1.jpg.
        return addSlashIfNeeded(videoFileDir) + addSlashIfNeeded(outputDir) +
                getFileNameWithoutExtension(videoFilePath) + THUMBNAIL_SUFFIX + index + EXTENSION_POINT + outputFileExtension;
    }

    private String getFileNameWithoutExtension(String path) {
        String filename = new File(path).getName();
        int index = filename.lastIndexOf(EXTENSION_POINT);
        // index > 0 keeps a name that only starts with a dot, such as .video, whole.
        return index > 0 ? filename.substring(0, index) : filename;
    }

    private String addSlashIfNeeded(String path) {
        return (path.length() > 0 && path.charAt(path.length() - 1) != DIR ? path + DIR : path);
    }

    private void saveBitmapToFilePath(Bitmap bitmap, String path) throws ThumbnailExtractorException {
        File imageFile = new File(path);
        createPathIfNotExists(imageFile);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(path);
            // Scaling happens after the stream opens; the reassigned bitmap is the one the finally
            // block recycles.
            bitmap = scaleBitmap(bitmap);
            bitmap.compress(getCompressFormat(), 80, fileOutputStream);
        } catch (FileNotFoundException e) {
            throw new ThumbnailExtractorException("file could not be opened");
        } catch (Exception e) {
            e.printStackTrace();
            throw new ThumbnailExtractorException("something wrong with bitmap");
        } finally {
            clearResources(fileOutputStream, bitmap);
        }
    }

    private void createPathIfNotExists(File imageFile) {
        // mkdirs builds every missing parent directory; its result is not checked, so a failure
        // shows up when the stream cannot be opened.
        if (!imageFile.getParentFile().exists()) {
            imageFile.getParentFile().mkdirs();
        }
    }

    private void clearResources(FileOutputStream fileOutputStream, Bitmap bitmap) {
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    private Bitmap scaleBitmap(Bitmap bitmap) {
        // Without positive sizes the frame is kept as is; otherwise it is stretched to exactly
        // displayWidth by displayHeight, without filtering.
        if (displayWidth > 0 && displayHeight > 0) {
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, displayWidth, displayHeight, false);
            // createScaledBitmap can return the same instance when the size already matches, and
            // recycling it then would destroy the result.
            if (newBitmap != bitmap) {
                bitmap.recycle();
            }
            return newBitmap;
        }
        return bitmap;
    }

    private Bitmap.CompressFormat getCompressFormat() {
        // Any case of png selects PNG; every other extension is written as JPEG.
        return outputFileExtension.toLowerCase().equals(PNG) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }
}
