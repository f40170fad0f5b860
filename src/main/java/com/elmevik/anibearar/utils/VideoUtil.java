package com.elmevik.anibearar.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.models.MyVideo;

import java.io.File;
import java.util.ArrayList;

/**
 * "My Videos": the recordings the user saved from the preview screen. They live under the first
 * external media directory as videos/valdavo-<ms>.mp4 with videos/valdavo-<ms>.json (recorder
 * metadata) and videos/thumbnails/valdavo-<ms>_1.jpg (first thumbnail).
 */
public class VideoUtil {

    private static final String VIDEO_DIR = "videos";
    private static final String THUMBNAIL_DIR = "thumbnails";
    private static final String VIDEO_EXTENSION = ".mp4";
    private static final String METADATA_EXTENSION = ".json";
    private static final String THUMBNAIL_SUFFIX = "_1.jpg";

    private VideoUtil() {
        // Static Only
    }

    /**
     * Every saved video, in directory order, each with its thumbnail and metadata paths and the
     * video file's last-modified time. Empty when nothing was saved yet.
     */
    public static ArrayList<MyVideo> getMyVideos(Context context) {
        ArrayList<MyVideo> myVideos = new ArrayList<>();
        File videoDir = new File(context.getExternalMediaDirs()[0], VIDEO_DIR);
        File[] videoFiles = videoDir.listFiles(file -> file.isFile() && file.getName().endsWith(VIDEO_EXTENSION));
        if (videoFiles == null) {
            return myVideos;
        }
        for (File videoFile : videoFiles) {
            String videoPath = videoFile.getAbsolutePath();
            myVideos.add(new MyVideo(getBaseName(videoFile),
                    getThumbnailPath(videoPath),
                    videoPath,
                    getMetadataPath(videoPath),
                    videoFile.lastModified()));
        }
        return myVideos;
    }

    /**
     * Thumbnail of a video, the one the thumbnail extractor writes for it: "thumbnails/" beside the
     * video, then the video's name, "_1" and ".jpg". For example .../videos/valdavo-5.mp4 gives
     * .../videos/thumbnails/valdavo-5_1.jpg.
     */
    public static String getThumbnailPath(String videoPath) {
        File videoFile = new File(videoPath);
        return new File(new File(videoFile.getParentFile(), THUMBNAIL_DIR), getBaseName(videoFile) + THUMBNAIL_SUFFIX).getAbsolutePath();
    }

    /**
     * Removes the video with its thumbnail and metadata, then rescans the video's path so the
     * gallery forgets it too.
     */
    public static void deleteVideoFiles(MyVideo video) {
        new File(video.getVideoPath()).delete();
        new File(video.getThumbnailPath()).delete();
        new File(video.getVideoMetadataPath()).delete();
        MediaScannerConnection.scanFile(ValdavoApp.getAppContext(), new String[]{video.getVideoPath()}, null, null);
    }

    /**
     * Metadata beside the video: same name, ".json".
     */
    public static String getMetadataPath(String videoPath) {
        File videoFile = new File(videoPath);
        return new File(videoFile.getParentFile(), getBaseName(videoFile) + METADATA_EXTENSION).getAbsolutePath();
    }

    private static String getBaseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
