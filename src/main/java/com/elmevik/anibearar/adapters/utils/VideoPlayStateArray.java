/*
 * String-keyed map of per-video play state. Every getter and setter goes through
 * getOrCreateVideoPlayState, so a lookup on an unknown key adds a default entry. For example,
 * isPlaying on a new key stores a fresh state and returns true.
 */
package com.elmevik.anibearar.adapters.utils;

import java.util.HashMap;

public class VideoPlayStateArray extends HashMap<String, VideoPlayState> {

    public boolean isPlaying(String key) {
        return getOrCreateVideoPlayState(key).isPlaying();
    }

    private VideoPlayState getOrCreateVideoPlayState(String key) {
        VideoPlayState videoPlayState = get(key);
        // A key that maps to null is treated the same as a missing key and gets a new state.
        if (videoPlayState == null){
            videoPlayState = new VideoPlayState();
            put(key, videoPlayState);
        }
        return videoPlayState;
    }

    public boolean isSound(String key) {
        return getOrCreateVideoPlayState(key).isSound();
    }


    public void putPlaying(String key, boolean playing) {
        getOrCreateVideoPlayState(key).setPlaying(playing);
    }

    public void putSound(String key, boolean sound) {
        getOrCreateVideoPlayState(key).setSound(sound);
    }
}
