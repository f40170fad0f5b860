/*
 * Records the screen into a video file by mirroring a MediaProjection through a VirtualDisplay
 * onto a MediaRecorder surface, while a ScreenRecorderService runs alongside. Instances come from
 * Builder, and construction starts the service and registers a status receiver. Callers then
 * launch createScreenCaptureIntent, pass its result to initMediaProjection, call startShareScreen,
 * and later call finishShareScreen or cancelShareScreen. Stopping releases the display and
 * recorder, tears down the projection and stops the service. Outcomes go to a weakly held
 * listener, which is the activity when it implements ScreenRecordListener.
 */
package com.elmevik.screenrecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import com.elmevik.screenrecorder.models.ScreenRecorderStatusData;
import com.elmevik.screenrecorder.receiver.ScreenRecorderServiceReceiver;
import com.elmevik.screenrecorder.services.ScreenRecorderService;

import java.io.File;
import java.lang.ref.WeakReference;

public class ScreenRecorder {

    /**
     * Default bgmPath from Builder; initRecorder records mic audio only when bgmPath equals it.
     */
    private static final String EMPTY = "";
    /**
     * The constructor keeps a width or height only when it is strictly above 50; otherwise that
     * field stays 0.
     */
    private static final int MINIMUM_SIZE = 50;
    /**
     * The bit rate must exceed 1000 and the frame rate must exceed 0, or the field defaults
     * remain. The Builder's 512 * 1000 passes this check, so it replaces the 1024 * 1000 default.
     */
    private static final int MINIMUM_ENCODING_BIT_RATE = 1000;
    private static final int MINIMUM_FRAME_RATE = 0;
    private static final String TAG = "elmevik:ScreenRecorder";
    /**
     * Compared with the resultCode returned by the screen-capture request.
     */
    public static final int RESULT_OK = -1;
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    private Activity mActivity;
    private int displayWidth;
    private int displayHeight;
    private int screenDensity;
    private int frameRate = 30;
    private int encodingBitRate = 1024 * 1000;
    private boolean micGranted;
    private boolean isRecording;
    /**
     * Used when the constructor receives a null or blank path.
     */
    private String outputFilePath = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS) + "/screenrecord.mp4";
    private String bgmPath;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private MediaProjectionCallback mediaProjectionCallback;

    /**
     * Every callback site checks isScreenRecordListenerSet first, so a missing or collected
     * listener simply drops the callback.
     */
    private WeakReference<ScreenRecordListener> screenRecordListener;

    /**
     * mediaProjectionInit runs first, so the service is started and the receiver registered before
     * any argument is checked. The mic permission is sampled once here, and granting it later does
     * not change this instance.
     */
    ScreenRecorder(Activity activity, int displayWidth, int dispalyHeight, String outputFilePath, int frameRate, int encodingBitRate, String bgmPath) {
        this.mActivity = activity;
        this.mediaProjectionInit(mActivity);
        if (activity instanceof ScreenRecordListener) {
            this.screenRecordListener = new WeakReference<>((ScreenRecordListener) activity);
        }

        if (displayWidth > MINIMUM_SIZE) {
            this.displayWidth = displayWidth;
        }
        if (dispalyHeight > MINIMUM_SIZE) {
            this.displayHeight = dispalyHeight;
        }

        // A path of only spaces trims to length 0 and keeps the default.
        if (outputFilePath != null && outputFilePath.trim().length() > 0) {
            this.outputFilePath = outputFilePath;
        }

        if (frameRate > MINIMUM_FRAME_RATE) {
            this.frameRate = frameRate;
        }
        if (encodingBitRate > MINIMUM_ENCODING_BIT_RATE) {
            this.encodingBitRate = encodingBitRate;
        }
        this.bgmPath = bgmPath;

        int micPermissionStatus = ContextCompat.checkSelfPermission(this.mActivity, Manifest.permission.RECORD_AUDIO);
        this.micGranted = micPermissionStatus == PackageManager.PERMISSION_GRANTED;

        DisplayMetrics metrics = new DisplayMetrics();
        this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenDensity = metrics.densityDpi;
        // This is the only place a recorder is created; stopRecording releases it and sets the
        // field to null.
        this.mediaRecorder = new MediaRecorder();
        this.projectionManager = (MediaProjectionManager) this.mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Takes the result of the activity started from createScreenCaptureIntent. Any other result
     * code stops the service, unregisters the receiver and leaves mediaProjection null, so a later
     * createVirtualDisplay fails.
     */
    public void initMediaProjection(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            stopService(this.mActivity);
            return;
        }

        this.mediaProjectionCallback = new MediaProjectionCallback();
        this.mediaProjection = this.projectionManager.getMediaProjection(resultCode, data);
        this.mediaProjection.registerCallback(this.mediaProjectionCallback, null);
    }

    /**
     * stopRecording also destroys the projection and stops the service, so teardown happens even
     * without a listener; only the report is skipped.
     */
    public void finishShareScreen() {
        boolean stopped = this.stopRecording();
        if (!isScreenRecordListenerSet()) {
            return;
        }
        if (stopped) {
            this.screenRecordListener.get().onRecordStop();
        } else {
            this.screenRecordListener.get().onRecordFailedToStop();
        }
    }

    /**
     * Same teardown as finishShareScreen, reported as a cancel or a failed cancel.
     */
    public void cancelShareScreen() {
        boolean stopped = this.stopRecording();
        if (!isScreenRecordListenerSet()) {
            return;
        }
        if (stopped) {
            this.screenRecordListener.get().onRecordCancel();
        } else {
            this.screenRecordListener.get().onRecordFailedToCancel();
        }
    }

    private boolean isScreenRecordListenerSet(){
        return (this.screenRecordListener != null && this.screenRecordListener.get()!=null);
    }

    /**
     * Does nothing while a recording is running. If preparing or starting fails, everything is
     * torn down and recordFeatureNotAvailable is reported. A null virtual display therefore yields
     * onRecordFailedToStart followed by recordFeatureNotAvailable.
     */
    public void startShareScreen(int orientationHint) {
        if (!isRecording) {
            if (initRecorder(orientationHint)) {
                if (startRecording()) {
                    return;
                }
            }

            this.stopRecording();
            if(isScreenRecordListenerSet()) {
                this.screenRecordListener.get().recordFeatureNotAvailable();
            }
        }
    }

    private boolean initRecorder(int orientationHint) {
        try {
            File path = new File(this.outputFilePath);
            // A path with no parent makes getParentFile null; that exception, like any other here,
            // makes the method return false.
            if (!path.getParentFile().exists()) {
                path.getParentFile().mkdirs();
            }
            // The video source must be set before the profile or output format. A null bgmPath
            // throws at the bgm check, and the method returns false.
            this.mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            //if mic is not granted disable mic in recording
            //if bgm is available disable mic in recording
            if (this.bgmPath.equals(EMPTY) && micGranted) {
                if (micGranted){
                    this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                }
                // The 1080p profile also sets the output format and encoders; the size, bit rate
                // and frame rate set below come after it.
                this.mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_1080P));
            }else {
                // With a bgm or without the mic no audio source is set, so the file carries video only.
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
            }
            this.mediaRecorder.setOutputFile(this.outputFilePath);
            this.mediaRecorder.setVideoSize(this.displayWidth, this.displayHeight);
            this.mediaRecorder.setVideoEncodingBitRate(this.encodingBitRate);
            this.mediaRecorder.setVideoFrameRate(this.frameRate);
            // MediaRecorder accepts only 0, 90, 180 or 270 degrees; any other value throws and the
            // method returns false. prepare must come last, after every setting.
            this.mediaRecorder.setOrientationHint(orientationHint);
            this.mediaRecorder.prepare();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    private boolean startRecording() {
        // The display renders into the recorder's surface, which exists only after prepare, so it
        // must be created before start.
        this.virtualDisplay = createVirtualDisplay();

        if (this.virtualDisplay == null) {
            if(isScreenRecordListenerSet()) {
                this.screenRecordListener.get().onRecordFailedToStart();
            }
            return false;
        }

        try {
            this.mediaRecorder.start();
            // isRecording turns true only after start succeeds. A start failure returns false
            // without any listener call, leaving the report to startShareScreen.
            this.isRecording = true;

            if(isScreenRecordListenerSet()) {
                this.screenRecordListener.get().onRecordStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private VirtualDisplay createVirtualDisplay() {
        try {
            // Without a projection, as when initMediaProjection was refused or never called, this
            // throws and null is returned.
            return this.mediaProjection.createVirtualDisplay(
                    "Screen Recorder",
                    this.displayWidth,
                    this.displayHeight,
                    this.screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    this.mediaRecorder.getSurface(),
                    null /*Callbacks*/,
                    null /*Handler*/
            );
        } catch (Exception e) {
            // Failure is reported to the caller as a null display
        }

        return null;
    }

    private boolean stopRecording() {

        // Releasing the display first stops frames from reaching the recorder before it is
        // stopped.
        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
        }

        boolean state = false;

        try {
            // stop throws when no valid data was recorded, and also on a second call, when
            // mediaRecorder is already null. Either way state stays false and the finally block
            // still clears isRecording.
            this.mediaRecorder.stop();
            state = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.mediaRecorder != null) {
                this.mediaRecorder.release();
            }
            this.mediaRecorder = null;
            this.isRecording = false;
        }

        // Returns true only when stop succeeded; the projection and service are torn down in both
        // cases.
        this.destroyMediaProjection();
        return state;
    }

    public void destroyMediaProjection() {
        if (this.mediaProjection != null) {
            // Unregistering before stop keeps this instance's onStop callback from running for a
            // stop it started itself.
            this.mediaProjection.unregisterCallback(this.mediaProjectionCallback);
            this.mediaProjection.stop();
            this.mediaProjection = null;
        }

        // The service is stopped and the receiver unregistered even when no projection was set.
        stopService(this.mActivity);
    }

    public boolean isRecording() {
        return this.isRecording;
    }

    public boolean isMediaProjectionSet() {
        return this.mediaProjection != null;
    }

    /**
     * The caller launches this for a result and passes its resultCode and data to
     * initMediaProjection.
     */
    public Intent createScreenCaptureIntent() {
        return projectionManager.createScreenCaptureIntent();
    }

    private void mediaProjectionInit(Activity mActivity) {
        runService(mActivity, ScreenRecorderService.newService(mActivity));
        // Status broadcasts from the service are forwarded to onChangeStatus.
        ScreenRecorderServiceReceiver.register(
                mActivity,
                data -> {
                    onChangeStatus(mActivity, data);
                    return null;
                }
        );
    }

    private void stopService(Activity mActivity) {
        runService(mActivity, ScreenRecorderService.newStopService(mActivity));
        ScreenRecorderServiceReceiver.unregister(mActivity);
    }

    private void runService(Activity mActivity, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and later use startForegroundService; older versions use startService.
            mActivity.startForegroundService(intent);
        } else {
            mActivity.startService(intent);
        }
    }

    private void onChangeStatus(Activity mActivity, ScreenRecorderStatusData data) {
        // Only the OnStop status acts, stopping the service and unregistering the receiver; other
        // statuses are ignored.
        switch (data.getStatus()) {
            case OnStop:
                stopService(mActivity);
                break;
            default:
                break;
        }
    }

    /**
     * Defaults are 720 x 1240, 30 fps, a 512 * 1000 bit rate, EMPTY bgm and the Downloads file.
     * Only the activity is required, and values under the constructor's minimums fall back
     * silently.
     */
    public static class Builder {
        private Activity activity;
        private int displayWidth = 720;
        private int displayHeight = 1240;
        private String outputFilePath = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS) + "/screenrecord.mp4";
        private int frameRate = 30;
        private int encodingBitRate = 512 * 1000;
        private String bgmPath=EMPTY;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setDisplayWidth(int displayWidth) {
            this.displayWidth = displayWidth;
            return this;
        }

        public Builder setDisplayHeight(int displayHeight) {
            this.displayHeight = displayHeight;
            return this;
        }

        public Builder setOutputFilePath(String outputFilePath) {
            this.outputFilePath = outputFilePath;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setEncodingBitRate(int encodingBitRate) {
            this.encodingBitRate = encodingBitRate;
            return this;
        }
        public Builder setBgmPath(String bgmPath) {
            this.bgmPath = bgmPath;
            return this;
        }


        public ScreenRecorder build() {
            if (this.activity == null) {
                throw new RuntimeException("activity must be set");
            }
            return new ScreenRecorder(
                    this.activity,
                    this.displayWidth,
                    this.displayHeight,
                    this.outputFilePath,
                    this.frameRate,
                    this.encodingBitRate,
                    this.bgmPath
            );
        }
    }

    /**
     * Runs when the projection stops while still registered, which excludes stops made by
     * destroyMediaProjection. It stops an active recording, clears the projection, and reports
     * onRecordCancel even if nothing was recording.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            if (isRecording) {
                stopRecording();
            }
            mediaProjection = null;
            if(isScreenRecordListenerSet()) {
                screenRecordListener.get().onRecordCancel();
            }
        }
    }
}
