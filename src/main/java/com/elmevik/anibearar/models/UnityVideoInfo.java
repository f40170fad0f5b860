/*
 * Carries four strings between screens as a Parcelable. None of the fields can change after
 * construction. writeToParcel and the Parcel constructor write and read the same four strings in
 * the same order, and Android rebuilds instances through CREATOR.
 */
package com.elmevik.anibearar.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Files of one Unity recording, handed from the recorder to the preview screen: thumbnail, video,
 * metadata, and the post it re-edits ("0" or null for a new one).
 */
public class UnityVideoInfo implements Parcelable {

    private final String thumbnailPath;
    private final String videoFilePath;
    private final String videoMetadataFilePath;
    private final String originalPostIdx;

    public UnityVideoInfo(String thumbnailPath, String videoFilePath, String videoMetadataFilePath, String originalPostIdx) {
        this.thumbnailPath = thumbnailPath;
        this.videoFilePath = videoFilePath;
        this.videoMetadataFilePath = videoMetadataFilePath;
        this.originalPostIdx = originalPostIdx;
    }

    /**
     * Only CREATOR calls this. It assumes the parcel is positioned at data written by
     * writeToParcel.
     */
    protected UnityVideoInfo(Parcel in) {
        // Read in the order writeToParcel writes.
        thumbnailPath = in.readString();
        videoFilePath = in.readString();
        videoMetadataFilePath = in.readString();
        originalPostIdx = in.readString();
    }

    /**
     * Parcelable requires a public static field named CREATOR, which Android looks up when
     * unparcelling.
     */
    public static final Creator<UnityVideoInfo> CREATOR = new Creator<UnityVideoInfo>() {
        @Override
        public UnityVideoInfo createFromParcel(Parcel in) {
            return new UnityVideoInfo(in);
        }

        @Override
        public UnityVideoInfo[] newArray(int size) {
            // Lets Android allocate typed arrays when unparcelling a list of these.
            return new UnityVideoInfo[size];
        }
    };

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public String getVideoMetadataFilePath() {
        return videoMetadataFilePath;
    }

    public String getOriginalPostIdx() {
        return originalPostIdx;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is a String, so writing them in a different order than the constructor reads
        // them would silently swap values. writeString and readString keep a null originalPostIdx
        // as null.
        dest.writeString(thumbnailPath);
        dest.writeString(videoFilePath);
        dest.writeString(videoMetadataFilePath);
        dest.writeString(originalPostIdx);
    }
}
