/*
 * Declares a playback completion callback with a size, plus progress dialog show and hide.
 */
package com.elmevik.anibearar.interfaces;

public interface FullscreenPostListener {
    void onPlayCompleted(int size);

    void showProgressDialog(long delayMilliSeconds);

    void hideProgressDialog();
}
