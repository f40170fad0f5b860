/*
 * Parcelable holder for one video's two flags, playing (starting true) and sound (starting false),
 * so the state can be put into a Bundle or Intent and restored from it.
 */
package com.elmevik.anibearar.adapters.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoPlayState implements Parcelable {

    private boolean playing = true;
    private boolean sound = false;

    public VideoPlayState(){

    }

    protected VideoPlayState(Parcel in) {
        // Reads the bytes in the same order writeToParcel writes them. Changing either order
        // without the other swaps the two flags.
        playing = in.readByte() != 0;
        sound = in.readByte() != 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public static final Creator<VideoPlayState> CREATOR = new Creator<VideoPlayState>() {
        @Override
        public VideoPlayState createFromParcel(Parcel in) {
            return new VideoPlayState(in);
        }

        @Override
        public VideoPlayState[] newArray(int size) {
            return new VideoPlayState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is stored as one byte, 1 or 0, because the reader treats any nonzero byte
        // as true.
        dest.writeByte((byte) (playing ? 1 : 0));
        dest.writeByte((byte) (sound ? 1 : 0));
    }
}
