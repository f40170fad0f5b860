/*
 * Plays a recorded video on a loop in a full-screen TextureView and lets the user close it, save
 * copies to app media storage, or upload it. The video description comes as a bundle in the
 * launching intent; when a launch has none, the bundle from the last intent that had one, kept in
 * static saveIntent, is used instead. Playback follows the surface lifecycle: an available surface
 * leads to loadMedia, asynchronous preparation, then onPrepared starting playback, while surface
 * destruction or onDestroy releases the player. onResume also handles a custom login response
 * intent, completing login through AccountManager and sending the token to Unity. Close and back
 * finish every instance held in actList, asking first unless a saved copy has been scanned.
 */
package com.elmevik.anibearar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.valdavo.andauthclientproject.AuthClientManager;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.FacebookLoginManager;
import com.elmevik.anibearar.managers.GoogleLoginManager;
import com.elmevik.anibearar.managers.KakaoLoginManager;
import com.elmevik.anibearar.managers.LineLoginManager;
import com.elmevik.anibearar.managers.NaverLoginManager;
import com.elmevik.anibearar.models.UnityVideoInfo;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.utils.AnimationHelper;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.utils.FileHelper;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.UIHelper;
import com.elmevik.anibearar.utils.Utils;
import com.facebook.appevents.AppEventsLogger;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class VideoPreviewActivity extends AbstractValdavoActivity
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        TextureView.SurfaceTextureListener,
        OnClickListener, MediaPlayer.OnCompletionListener {

    /**
     * Boolean launch extra; when true the quick guide and the preview overlays are shown, and taps
     * on the video and close button are disabled until closeQuickGuide runs.
     */
    private static final String KEY_NEED_OPEN_GUIDE = "needOpenGuide";
    /**
     * Result code set on close and back before the activities finish.
     */
    private static final int PREVIEW_ACTIVITY_RESULT_CODE = 333;
    private static final String VALDAVO = "ValdaVo";

    /**
     * Every created instance is added here and removed again in onDestroy. Close and back
     * finish every entry, not just this activity.
     */
    private static ArrayList<Activity> actList = new ArrayList<>();
    /**
     * Last intent that carried a video-info bundle, shared by all instances, so a later launch
     * without the bundle can reuse it.
     */
    private static Intent saveIntent;

    public static final String KEY_FILE_PATH = "FILE_PATH";
    public static final String KEY_VIDEO_INFO = "VIDEO_INFO";
    /**
     * Name of the Unity object that receives UnitySendMessage calls.
     */
    public static final String UNITY_NATIVE_BRIDGE_NAME = "NativeBridge";

    /**
     * Local path of the video, taken from videoInfo; loadMedia plays it and shareVideo scans it.
     */
    private String filePath;
    /**
     * Filled in by the media-scanner callback after a save; non-null means saved, which lets close
     * and back skip the confirmation dialog. It is per instance, so a new instance starts unsaved.
     */
    private Uri downloadUri = null;

    private boolean needOpenGuide = false;
    /**
     * Cleared each time loadMedia starts; onError resets the player only while this is false.
     */
    private boolean startedPlayback = false;
    /**
     * Set once onPrepared runs; resumePlayback checks it because a player must be prepared before
     * start.
     */
    private boolean mMediaPlayerPrepared = false;

    private View closeButton, skipButton, uploadButton, downButton;
    private View uploadButtonPress, downButtonPress;
    private View uploadButtonPreview, downButtonPreview;
    private Group saveSuccessGroup, quickGuideGroup;
    private View playPauseButton;

    private UnityVideoInfo videoInfo;
    private Context mContext;

    protected TextureView videoView;
    private Surface surface;
    /**
     * Created lazily in loadMedia and released and nulled on surface destruction or onDestroy, so
     * every playback helper checks it for null first.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // Registered so close and back can finish every instance; onDestroy removes it again.
        actList.add(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On Android 9 and later, the short-edges cutout mode lets the full-screen video extend
        // into a display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        setContentView(R.layout.activity_video_preview);

        Intent intent = getIntent();

        Bundle extras;

        extras = intent.getBundleExtra(KEY_VIDEO_INFO);

        // A bundle on this intent is stored for later launches; without one, the stored intent is
        // read instead. If no earlier launch stored one, saveIntent is null, the call throws, and
        // the activity finishes before any view is bound.
        if (extras != null)
            saveIntent = getIntent();
        else {
            try {
                extras = saveIntent.getBundleExtra(KEY_VIDEO_INFO);
            } catch (Exception e) {
                e.printStackTrace();

                finish();

                return;
            }
        }

        videoInfo = extras.getParcelable(KEY_VIDEO_INFO);

        filePath = videoInfo.getVideoFilePath();

        videoView = findViewById(R.id.video_view);
        videoView.setSurfaceTextureListener(this);

        closeButton = findViewById(R.id.close_button);
        skipButton = findViewById(R.id.skip_button);
        downButton = findViewById(R.id.down_button);
        downButtonPress = findViewById(R.id.down_button_press);
        downButtonPreview = findViewById(R.id.down_button_preview);
        uploadButton = findViewById(R.id.upload_button);
        uploadButtonPress = findViewById(R.id.upload_button_press);
        uploadButtonPreview = findViewById(R.id.upload_button_preview);
        playPauseButton = findViewById(R.id.play_pause_button);

        saveSuccessGroup = findViewById(R.id.group_success_save);

        closeButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        videoView.setOnClickListener(this);

        // Both buttons get touch handlers that show and hide their pressed overlays.
        buttonEffect(downButton);
        buttonEffect(uploadButton);

        // Read from the current intent, not saveIntent, so the guide appears only on launches that
        // set the extra.
        needOpenGuide = getIntent().getBooleanExtra(KEY_NEED_OPEN_GUIDE, false);
        quickGuideGroup = findViewById(R.id.group_quick_guide);

        TextView guideTextView = findViewById(R.id.guide_title);
        // The preview_complete string holds HTML markup, which fromHtml turns into styled text.
        guideTextView.setText(Html.fromHtml(getString(R.string.preview_complete), Html.FROM_HTML_MODE_LEGACY));

        if (needOpenGuide) {
            videoView.setClickable(false);
            closeButton.setClickable(false);
            quickGuideGroup.setVisibility(View.VISIBLE);
            uploadButtonPreview.setVisibility(View.VISIBLE);
            downButtonPreview.setVisibility(View.VISIBLE);
        }

        UIHelper.setStatusbarHidden(this, UIHelper.States.Hidden, false);
    }

    /**
     * Each login-manager factory passes this activity twice along with the same two flags; only
     * the Line manager also gets the delegate from the base class.
     */
    @Override
    protected FacebookLoginManager createFacebookLoginManager() {
        return new FacebookLoginManager(this, true, false, this);
    }

    @Override
    protected GoogleLoginManager createGoogleLoginManager() {
        return new GoogleLoginManager(this, true, false, this);
    }

    @Override
    protected LineLoginManager createLineLoginManager() {
        return new LineLoginManager(this, true, false, this, getLineLoginDelegate());
    }

    @Override
    protected KakaoLoginManager createKakaoLoginManager() {
        return new KakaoLoginManager(this, true, false, this);
    }

    @Override
    protected NaverLoginManager createNaverLoginManager() {
        return new NaverLoginManager(this, true, false, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIHelper.setFullscreenMode(getWindow());
        // This does nothing until onPrepared has run, so the first resume, which happens before a
        // surface exists, leaves starting to onPrepared.
        resumePlayback();

        // Only an intent with non-empty extras and the custom login response action is handled
        // here. A data query with type=nickname only refreshes the account model and notifies
        // Unity; every other case goes through the full login. Each path clears the intent, so
        // later resumes skip this block.
        if (getIntent() != null
                && getIntent().getExtras() != null
                && !getIntent().getExtras().isEmpty()
                && getIntent().getAction() != null
                && getIntent().getAction().equals("com.valdavo.andauthclientproject.HANDLE_CUSTOM_LOGIN_RESPONSE")) {
            final SimpleProgressDialog dialog = SimpleProgressDialog.show(mContext, null);
            if (getIntent().getData() != null) {
                if (getIntent().getData().getQuery() != null) {
                    if ("nickname".equals(getIntent().getData().getQueryParameter("type"))) {

                        AccountManager.getInstance().startSelfModelFromServer(mContext, model -> {
                            Dlog.d(model.toString());
                            initIntent(getIntent());
                            startUnityLoginCallbackWork();
                            dialog.dismiss();
                        });
                    } else {

                        startLoginProgress(mContext, dialog);
                    }
                } else {
                    startLoginProgress(mContext, dialog);
                }
            } else {
                startLoginProgress(mContext, dialog);
            }
        }
    }

    /**
     * Strips extras, action, data and flags from the intent in place, so the onResume check fails
     * on later resumes. replaceExtras installs an empty bundle, which keeps getExtras from
     * returning null before clear runs.
     */
    private void initIntent(final Intent i) {
        i.removeExtra("type");
        i.replaceExtras(new Bundle());
        i.setAction(null);
        i.setData(null);
        i.getExtras().clear();
        i.setFlags(0);
    }

    /**
     * Runs the login from the current intent. On success, a new user first fetches an access code,
     * then the intent is cleared, Unity is notified and the dialog dismissed. An existing user
     * skips the access code. On failure, the intent is cleared and the dialog dismissed without
     * notifying Unity.
     */
    private void startLoginProgress(Context context, SimpleProgressDialog dialog) {
        AccountManager.getInstance().startIntentLoginProcess(getIntent(), context, authorizationService,
                logined -> {
                    // Only a successful login notifies Unity.
                    if (logined) {
                        if (Utils.getIsNewUser(getIntent())) {
                            AccountManager.getInstance().startGetAccessCode(context, accessCode -> {
                                initIntent(getIntent());
                                if (!accessCode.equals("")) {
                                    // The nickname page opens only when an access code came back;
                                    // Unity is notified either way. It is given the same action
                                    // string that onResume checks for.
                                    AuthClientManager.callNicknameChangePage(
                                            context,
                                            ((AbstractValdavoActivity) context).authorizationService,
                                            "com.valdavo.andauthclientproject.HANDLE_CUSTOM_LOGIN_RESPONSE",
                                            "com.elmevik.authentication://customlogin",
                                            accessCode,
                                            R.color.main_bg);
                                }
                                startUnityLoginCallbackWork();
                                dialog.dismiss();
                            });
                        } else {
                            initIntent(getIntent());
                            startUnityLoginCallbackWork();
                            dialog.dismiss();
                        }
                    } else {
                        initIntent(getIntent());
                        dialog.dismiss();
                    }
                });
    }

    private void startUnityLoginCallbackWork() {
        // Sends the current authorization token to the UnityLoginCallback method on the bridge
        // object.
        UnityPlayer.UnitySendMessage(UNITY_NATIVE_BRIDGE_NAME, "UnityLoginCallback", AccountManager.getInstance().getAuthorizationToken(mContext));
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Seeking back to zero and restarting is what makes the preview loop.
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
    }

    @Override
    public void onPause() {
        // Pauses before the base class handles the pause; resumePlayback in onResume restarts it.
        pausePlayback();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The player is detached from the surface and released before that surface is released.
        actList.remove(this);
        releaseMediaPlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        super.onDestroy();
    }

    public boolean isMediaPlayerPrepared() {
        return mMediaPlayerPrepared;
    }

    public void setMediaPlayerPrepared(boolean mediaPlayerPrepared) {
        mMediaPlayerPrepared = mediaPlayerPrepared;
    }

    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion, which would seek and restart.
        if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying() && !startedPlayback) {
            this.mediaPlayer.reset();
        }

        return true;
    }

    /**
     * Has no prepared check, so it is meant only for onPrepared.
     */
    private void startPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    private void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void resumePlayback() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && isMediaPlayerPrepared()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        startPlayback();
        // The flag is set after start, so later resumes may restart the player once it is paused.
        setMediaPlayerPrepared(true);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Fires each time the view gets a new texture; after onSurfaceTextureDestroyed has
        // released the player, this builds a new one and playback starts again from the beginning.
        this.surface = new Surface(surface);
        playMedia();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself once the player
        // and the wrapping Surface are gone.
        if (this.surface != null) {
            releaseMediaPlayer();
            this.surface.release();
            this.surface = null;
        }

        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    protected void playMedia() {
        loadMedia(filePath);
    }

    /**
     * Returns early when no surface exists yet, so only onSurfaceTextureAvailable can start
     * playback. The player is reset before it is configured, so a reused player takes a fresh data
     * source. prepareAsync returns at once and onPrepared starts playback later. An exception,
     * such as a missing file, is printed and nothing plays.
     */
    protected void loadMedia(String path) {
        if (this.surface == null) {
            return;
        }

        if (this.mediaPlayer == null) {
            createMediaPlayer();
        }

        startedPlayback = false;

        try {
            this.mediaPlayer.reset();
            this.mediaPlayer.setSurface(this.surface);
            this.mediaPlayer.setDataSource(path);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setScreenOnWhilePlaying(true);
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.prepareAsync();

            this.mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> adjustAspectRatio(width, height));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the video inside the view, keeping its proportions and centring it. For a 2000x1000
     * video in a 1080x1920 view, the ratio is 0.5 and newHeight is 540, which is smaller than
     * 1920, so the width stays 1080 and yoff is 690. For a 1000x2000 video in a 1080x1600 view,
     * the ratio is 2.0 and 2160 exceeds 1600, so the size becomes 800x1600 with xoff 140.
     */
    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        int viewWidth = videoView.getWidth();
        int viewHeight = videoView.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;

        newHeight = (int) (viewWidth * aspectRatio);
        if (viewHeight > newHeight) {
            newWidth = viewWidth;
        } else {
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }

        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;

        Matrix txform = new Matrix();
        videoView.getTransform(txform);
        // setScale replaces whatever getTransform loaded, so repeated size changes do not
        // compound; the scale is relative to the view's own size.
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);

        videoView.setTransform(txform);
    }

    @Override
    public void onClick(View v) {
        // The tapped view is disabled for 600 ms, and every branch falls through to the delayed
        // re-enable at the end, which blocks repeated taps.
        synchronized (v) {
            v.setEnabled(false);

            if (v == closeButton) {
                setResult(PREVIEW_ACTIVITY_RESULT_CODE);

                // finish only schedules destruction, and onDestroy removes entries later, so the
                // indices stay valid while this loop finishes each registered instance. Choosing
                // no in the dialog leaves everything open.
                if (downloadedFile()) {
                    for (int i = 0; i < actList.size(); i++)
                        actList.get(i).finish();

                } else {
                    new CustomAlertDialog.Builder(this)
                            .setMessage(R.string.popup_isnensave)
                            .setPositiveButtonText(R.string.yes)
                            .setPositiveOnClickListener(v1 -> {

                                for (int i = 0; i < actList.size(); i++)
                                    actList.get(i).finish();
                            })
                            .setNegativeButtonText(R.string.no).show();
                }

            } else if (v == uploadButton) {
                closeQuickGuide();
                if (AccountManager.getInstance().isLoggedIn(this)) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(this);
                    logger.logEvent("Content_Upload");

                    // Passes the video, metadata and thumbnail paths and the original post index
                    // to locateToPostNew; the other arguments are used as they stand.
                    locateToPostNew(0L, videoInfo.getVideoFilePath(), videoInfo.getVideoMetadataFilePath(), videoInfo.getOriginalPostIdx(), videoInfo.getThumbnailPath(), 1, null);
                } else {
                    LoginHelper.show(this, false, true, authorizationService, executor);
                }
            } else if (v == downButton) {

                // An IOException from a copy is only printed: no scan is requested, so no success
                // banner appears and downloadUri stays null, while the guide still closes.
                try {
                    downloadStorage();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                closeQuickGuide();
            } else if (v == videoView) {
                // The button's selected state means paused, so a selected button resumes playback.
                // The state flips only when the fade animation's callback runs.
                if (playPauseButton.isSelected()) {
                    resumePlayback();
                } else {
                    pausePlayback();
                }
                AnimationHelper.fadeInThenOut(playPauseButton, () -> {
                    playPauseButton.setSelected(!playPauseButton.isSelected());
                });
            } else if (v == skipButton) {
                closeQuickGuide();
            }

            // The Handler binds to the current looper, the main thread here, and re-enables the
            // view 600 ms later.
            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }

    @Override
    public void onBackPressed() {
        // Behaves like the close button; the base back handling is never called, so leaving always
        // goes through actList.
        setResult(PREVIEW_ACTIVITY_RESULT_CODE);

        if (downloadedFile()) {
            for (int i = 0; i < actList.size(); i++)
                actList.get(i).finish();

        } else {
            new CustomAlertDialog.Builder(this)
                    .setMessage(R.string.popup_isnensave)
                    .setPositiveButtonText(R.string.yes)
                    .setPositiveOnClickListener(view -> {
                        for (int i = 0; i < actList.size(); i++)
                            actList.get(i).finish();
                    })
                    .setNegativeButtonText(R.string.no).show();
        }
    }

    public boolean downloadedFile() {
        return this.downloadUri != null;
    }

    /**
     * The thumbnail, video and metadata copies share one millisecond timestamp, so their names
     * pair up. For example: valdavo-<ms>.mp4, valdavo-<ms>.json and thumbnails/valdavo-<ms>_1.jpg.
     * The copies run in that order, so an exception on the thumbnail stops the video copy.
     */
    private void downloadStorage() throws IOException {
        // Epoch milliseconds, shared by all three copy names.
        String timestampString = String.valueOf(Calendar.getInstance().getTime().getTime());
        // Creating the thumbnails folder also creates its parent videos folder, which the video
        // and metadata copies need.
        File thumbnailDir = new File(getExternalMediaDirs()[0], "videos" + File.separator + "thumbnails");
        if (!thumbnailDir.exists())
            thumbnailDir.mkdirs();

        FileHelper.copy(new File(videoInfo.getThumbnailPath()),
                new File(getExternalMediaDirs()[0],
                        String.format(Locale.getDefault(),
                                "videos" + File.separator + "thumbnails" + File.separator + "valdavo-%1$s_1.jpg",
                                timestampString)));

        File videoSrc = new File(videoInfo.getVideoFilePath());
        File videoRenamed = new File(getExternalMediaDirs()[0],
                String.format(Locale.getDefault(),
                        "videos"+ File.separator + "valdavo-%1$s.mp4",
                        timestampString));
        FileHelper.copy(videoSrc, videoRenamed);

        FileHelper.copy(new File(videoInfo.getVideoMetadataFilePath()),
                new File(getExternalMediaDirs()[0],
                        String.format(Locale.getDefault(),
                                "videos" + File.separator + "valdavo-%1$s.json",
                                timestampString)));

        // Only the video copy is scanned. The callback sets downloadUri, which may be null if the
        // scan fails, and moves the view changes onto the UI thread. Close and back stop asking
        // only once this scan completes.
        MediaScannerConnection.scanFile(this,
                new String[]{videoRenamed.getAbsolutePath()},
                null,
                (String path, Uri uri) -> {
                    downloadUri = uri;

                    runOnUiThread(() -> {
                        AppEventsLogger logger = AppEventsLogger.newLogger(VideoPreviewActivity.this);
                        logger.logEvent("Content_Save");

                        saveSuccessGroup.setVisibility(View.VISIBLE);
                        // The save banner hides itself after 2 seconds.
                        saveSuccessGroup.postDelayed(() -> {
                            saveSuccessGroup.setVisibility(View.GONE);
                        }, 2000);
                    });
                }
        );

    }
    /**
     * Copies the video into DCIM/ValdaVo under its original file name, so a second copy of the
     * same file overwrites the first.
     */
    private void downloadVideo() throws IOException {
        File dcimDirectory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), VALDAVO);
        dcimDirectory.mkdirs();

        File src = new File(this.filePath);
        File dst = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + VALDAVO,
                src.getName());

        FileHelper.copy(src, dst);

        MediaScannerConnection.scanFile(this, new String[]{dst.getAbsolutePath()}, null, (String path, Uri uri) -> {
            downloadUri = uri;

            runOnUiThread(() -> {
                AppEventsLogger logger = AppEventsLogger.newLogger(VideoPreviewActivity.this);
                logger.logEvent("Content_Save");

                saveSuccessGroup.setVisibility(View.VISIBLE);
                saveSuccessGroup.postDelayed(() -> {
                    saveSuccessGroup.setVisibility(View.GONE);
                }, 2000);
            });
        });
    }

    private void shareVideo() {
        MediaScannerConnection.scanFile(this, new String[]{this.filePath}, null, (String path, Uri uri) -> {
            AppEventsLogger logger = AppEventsLogger.newLogger(VideoPreviewActivity.this);
            logger.logEvent("Content_Share");

            String titleText = getString(R.string.sharer_title);
            String htmlText = getString(R.string.sharer_html_content, "", "");
            String shareText = getString(R.string.sharer_content, "", "");

            final Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, titleText);
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.putExtra(Intent.EXTRA_HTML_TEXT, htmlText);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(intent, getString(R.string.home_timeline_share)));
        });
    }

    private void closeQuickGuide() {
        // Restores the taps disabled in onCreate and hides the guide and the preview overlays;
        // calling it again just repeats the same settings.
        if (quickGuideGroup.getVisibility() == View.VISIBLE)
            quickGuideGroup.setVisibility(View.GONE);

        videoView.setClickable(true);
        closeButton.setClickable(true);
        uploadButtonPreview.setVisibility(View.GONE);
        downButtonPreview.setVisibility(View.GONE);
    }

    /**
     * 迫加按鈕特效
     */

    @SuppressLint("ClickableViewAccessibility")
    public void buttonEffect(View view) {
        // Shows the pressed overlay on touch down and hides it on touch up. Any view other than
        // uploadButton drives the download overlay. Returning false passes the touch on, so
        // onClick still fires.
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (v == uploadButton) {
                            uploadButtonPress.setVisibility(View.VISIBLE);
                        } else {
                            downButtonPress.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (v == uploadButton) {
                            uploadButtonPress.setVisibility(View.INVISIBLE);
                        } else {
                            downButtonPress.setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Re-applies full-screen mode on every focus change, since the window flags set in
        // onCreate alone are not re-applied.
        UIHelper.setFullscreenMode(getWindow());
    }
}
