/*
 * Callbacks through which ScreenRecorder reports start, stop and cancel outcomes, their failures,
 * and unavailable recording.
 */
package com.elmevik.screenrecorder;

public interface ScreenRecordListener {

    void recordFeatureNotAvailable();

    void onRecordStart();

    void onRecordFailedToStart();

    void onRecordStop();

    void onRecordFailedToStop();

    void onRecordCancel();

    void onRecordFailedToCancel();
}
