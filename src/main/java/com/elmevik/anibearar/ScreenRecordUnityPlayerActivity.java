/*
 * Hosts the Unity player and serves as the native end of a two-way bridge. Unity calls the public
 * methods to start recording, read tokens, settings and display data. The activity answers through
 * UnityPlayer.UnitySendMessage, either to the NativeBridge object or to the object name Unity
 * registered for recording. A recording flows from startScreenRecord through screen-capture
 * permission, the ScreenRecorder callbacks and thumbnail extraction, then an optional FFmpeg mix
 * of the background music, to VideoPreviewActivity; outputFilePath, bgmPath, thumbnailPath and
 * originalPostIdx carry state between those steps. onResume inspects the current intent to finish
 * an external login response or run startInit, and login, billing and store listeners forward
 * their results into Unity or open further activities.
 */
package com.elmevik.anibearar;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.landelia.shotwatch.ShotWatch;
import com.valdavo.andauthclientproject.AuthClientManager;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.fragments.dialog.LoginDialogFragment;
import com.elmevik.anibearar.fragments.dialog.ProgressDialogFragment;
import com.elmevik.anibearar.interfaces.LoginLocateListener;
import com.elmevik.anibearar.interfaces.UnityBillingCommunicator;
import com.elmevik.anibearar.interfaces.UnityStoreCommunicator;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.FFmpegManager;
import com.elmevik.anibearar.managers.FacebookLoginManager;
import com.elmevik.anibearar.managers.GoogleLoginManager;
import com.elmevik.anibearar.managers.KakaoLoginManager;
import com.elmevik.anibearar.managers.LineLoginManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.managers.NaverLoginManager;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.RecordSize;
import com.elmevik.anibearar.models.UnityVideoInfo;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.ui.widgets.line.LineLoginDelegate;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.DisplayCutoutHelper;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.UIHelper;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.VibrateUtil;
import com.elmevik.anibearar.utils.VideoUtil;
import com.elmevik.screenrecorder.ScreenRecordListener;
import com.elmevik.screenrecorder.ScreenRecorder;
import com.elmevik.stringhelper.StringHelper;
import com.elmevik.thumbnailextractor.ThumbnailExtractListener;
import com.elmevik.thumbnailextractor.ThumbnailExtractor;
import com.arthenica.mobileffmpeg.util.SingleExecuteCallback;
import com.facebook.appevents.AppEventsLogger;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.openid.appauth.AuthorizationService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenRecordUnityPlayerActivity extends UnityPlayerActivity implements ScreenRecordListener, ThumbnailExtractListener
        , UnityBillingCommunicator, UnityStoreCommunicator, LoginLocateListener {
    /**
     * Base path for store banner images, returned unchanged to Unity by requestBannerURLPath.
     */
    public static final String REQUEST_BANNER_URLPATH = "https://storage.googleapis.com/staging-example-project/store-banner-img/";
    private static final String TAG = "elmevik:unity";
    /**
     * When true, onPause finishes any active recording instead of letting it continue in the
     * background.
     */
    private static final boolean STOP_IF_ACTIVITY_PAUSES = true;
    /**
     * Request code for the screen-capture permission activity; onActivityResult matches it to
     * start or retry recording.
     */
    private static final int REQUEST_RECORD = 1234;
    private static final int REQUEST_LOGIN = 1255;
    private static final int SUCCESS_LOGIN = 1256;
    /**
     * The preview activity is started with 332 and closes the Unity preview only when it returns
     * 333.
     */
    private static final int PREVIEW_ACTIVITY_REQUEST_CODE = 332;
    private static final int PREVIEW_ACTIVITY_RESULT_CODE = 333;
    /**
     * Computed once when the class loads, as ten bits per display pixel; for a 1080 by 1920
     * display this gives 10 × 1080 × 1920 = 20,736,000.
     */
    private static final int ENCODING_BIT_RATE = 10 * Utils.getDisplayWidth() * Utils.getDisplayHeight();
    private static final int FRAME_RATE = 30;
    /**
     * Longer edge, in pixels, of the extracted thumbnail; getThumbnailSize scales the shorter edge
     * to keep the display aspect ratio.
     */
    private static final int MAX_THUMBNAIL_SIZE = 1280;

    /**
     * Upper bound on files kept in the videos directory; deleteFilesInDirectoryIfTooMany removes
     * the oldest files beyond it.
     */
    private static final int MAX_FILE_COUNT = 100;
    /**
     * Maps Surface rotation constants to a degree value for the recorder.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Name of the Unity game object that receives login, store and billing messages.
     */
    public static final String UNITY_NATIVE_BRIDGE_NAME = "NativeBridge";

    /**
     * Sent as the argument of every recording failure callback to Unity.
     */
    private static final String FAIL_STRING = "notify_unable_save";

    /**
     * Intent extra holding a Type value; sendMessageToUnity reads it and then resets it to EMPTY.
     */
    public static final String KEY_TAKE_OR_SHOP = "KEY_TAKE_OR_SHOP";
    public static final String KEY_CLOSE_PREVIEW = "KEY_CLOSE_PREVIEW";
    private static final String KEY_NEED_OPEN_GUIDE = "needOpenGuide";

    /**
     * Set by Unity through setUpRecordingDelegate and used as the target of recording and preview
     * messages, so Unity must register it before any recording callbacks fire.
     */
    private String unityRecordingBridgeObjectName;
    private String outputFilePath;
    private String outputMetadataFilePath;
    private String thumbnailPath;
    /**
     * Sent to the preview inside UnityVideoInfo; startScreenRecord sets it to "0" and
     * clearRecordVariables sets it to null after a failure.
     */
    private String originalPostIdx;
    /**
     * An empty string means no background music, so isExistBgm is false and the FFmpeg mix step is
     * skipped.
     */
    private String bgmPath = "";
    /**
     * Temporary target of the FFmpeg mix, which is renamed over outputFilePath once the mix
     * succeeds.
     */
    private String mergeFilePath = "";
    /**
     * Looping player prepared by prepareBGM and started with the recording; null when no music is
     * loaded or preparation failed.
     */
    private MediaPlayer mediaPlayer = null;

    private Size displaySize;

    private ShotWatch shotWatch;

    private ScreenRecorder screenRecorder;

    private LineLoginManager lineLoginManager;
    private KakaoLoginManager kakaoLoginManager;
    private NaverLoginManager naverLoginManager;
    private GoogleLoginManager googleLoginManager;
    private FacebookLoginManager facebookLoginManager;

    private Activity mActivity;
    /**
     * Forwarded every activity result so the line login flow can finish; it is also passed into
     * lineLoginManager.
     */
    private final LineLoginDelegate lineLoginDelegate = LineLoginDelegate.Factory.create();
    public AuthorizationService authorizationService = null;
    /**
     * Single-thread executor handed to LoginHelper in openLoginView and shut down in onDestroy.
     */
    private ExecutorService executor = null;

    /**
     * One-shot flag set by needOpenGuide, passed to the next preview launch and then cleared.
     */
    private Boolean needOpenGuide = false;

    /**
     * Each value carries the Unity method name that sendMessageToUnity calls on NativeBridge;
     * EMPTY means nothing is sent.
     */
    public enum Type {
        EMPTY("EMPTY"),
        SHOP("OpenShop"),
        TAKE("OpenTake");

        private String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Delivered on the main thread. An event marked must-show is always displayed; otherwise it is
     * dropped while AccountManager reports another dialog already showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDialog(DialogEvent event) {
        if (event.isMustShow()) {
            showAlertDialog(event);
        } else {
            if (!AccountManager.getInstance().isShowingDialog()) {
                showAlertDialog(event);
            }
        }
    }

    private void showAlertDialog(DialogEvent event) {
        // Any active recording is cancelled rather than finished, so onRecordCancel runs and no
        // preview is produced.
        cancelScreenRecord();
        new CustomAlertDialog.Builder(this)
                .setMessage(event.getMessage())
                .setPositiveButtonText(event.getButtonText())
                .setPositiveOnClickListener(event.getOnClickListener())
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen layout. On P and later the window also extends into short-edge display
        // cutouts, which DisplayCutoutHelper later measures for Unity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        mActivity = this;
        // Each social login manager gets this activity as its listener, so its navigation requests
        // land in the locateTo and dialog methods below.
        kakaoLoginManager = new KakaoLoginManager(this, true, false, this );
        naverLoginManager = new NaverLoginManager(this, true, false, this );
        googleLoginManager = new GoogleLoginManager(this, true, false, this );
        facebookLoginManager = new FacebookLoginManager(this,true,false, this );
        lineLoginManager = new LineLoginManager(this ,true,false, this, lineLoginDelegate);

        mUnityPlayer.setKeepScreenOn(true);
        EventBus.getDefault().register(this);
        // When the watcher on the content resolver reports a file, any active recording is
        // finished as if the user stopped it.
        ShotWatch.Listener shotWatchListener = file -> stopScreenRecord();
        shotWatch = new ShotWatch(getContentResolver(), shotWatchListener);
        setDisplaySize();
        executor = Executors.newSingleThreadExecutor();

        // If the auth service cannot be built, the field stays null; onDestroy checks for null and
        // the login calls receive it as is.
        try {
            authorizationService = new AuthorizationService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LineLoginManager getLineLoginManager() {
        return lineLoginManager;
    }
    public KakaoLoginManager getKakaoLoginManager() {
        return kakaoLoginManager;
    }
    public NaverLoginManager getNaverLoginManager() {
        return naverLoginManager;
    }
    public GoogleLoginManager getGoogleLoginManager() {
        return googleLoginManager;
    }
    public FacebookLoginManager getFacebookLoginManager(){
        return facebookLoginManager;
    }

    private void setDisplaySize() {
        displaySize = Utils.getDisplaySize();
    }

    @Override
    public void onDestroy() {
        // Unregistered here too because onPause may already have removed the registration; the
        // isRegistered check avoids unregistering twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (screenRecorder != null) {
            // Releases the media projection held by the recorder before the Unity player is torn
            // down.
            screenRecorder.destroyMediaProjection();
        }
        super.onDestroy();
        if( executor!=null ){
            executor.shutdownNow();
        }
        if( authorizationService!=null ){
            authorizationService.dispose();
        }
    }

    @Override
    public void onPause() {
        // Dialog events are not delivered while paused; startInit registers again on resume.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (STOP_IF_ACTIVITY_PAUSES) {
            // Finishing instead of cancelling means onRecordStop still runs, so the partial
            // recording goes through thumbnail extraction and preview.
            stopScreenRecord();
        }
        super.onPause();
        // Paired with shotWatch.register in startInit.
        shotWatch.unregister();
    }

    public void stopScreenRecord() {
        // Both stop paths are guarded, so calling them without a recorder or while idle does
        // nothing.
        if (isRecording()) {
            screenRecorder.finishShareScreen();
        }
    }

    public void cancelScreenRecord() {
        if (isRecording()) {
            screenRecorder.cancelShareScreen();
        }
    }

    private boolean isRecording() {
        return screenRecorder != null && screenRecorder.isRecording();
    }



    /**
     * Work happens only when the current intent has non-empty extras. The login response action
     * gets its own handling, and any other intent runs startInit. Because sendMessageToUnity
     * leaves KEY_TAKE_OR_SHOP set to EMPTY, later resumes still find extras and run startInit
     * again, until initIntent clears them.
     */
    @Override
    public void onResume() {
        super.onResume();
        if( getIntent()!=null && getIntent().getExtras()!=null && !getIntent().getExtras().isEmpty() ){
            if( getIntent().getAction()!=null ) {
                if ( getIntent().getAction().equals( "com.valdavo.andauthclientproject.HANDLE_UNITY_LOGIN_RESPONSE") ) {
                    SimpleProgressDialog dialog = SimpleProgressDialog.show(mActivity, null);
                    if( getIntent().getData()!=null ) {
                        // A login response whose URI has type=nickname comes back from the
                        // nickname change page. In that case the user's own profile is reloaded
                        // from the server before the token is sent to Unity.
                        if( getIntent().getData().getQuery()!=null 
                                && "nickname".equals(getIntent().getData().getQueryParameter("type"))){
                            //change nickname web success result
                            AccountManager.getInstance().startSelfModelFromServer(mActivity,
                                response -> {
                                    Dlog.d(response.toString());
                                    initIntent( getIntent() );
                                    startUnityLoginCallbackWork();
                                    dialog.dismiss();
                                });
                        }else{
                            startLoginProgress(dialog);
                        }
                    }else{
                        startLoginProgress(dialog);
                    }
                }else{
                    startInit();
                }
            }else {
                startInit();
            }
        }
    }

    /**
     * Runs the intent-based login. On success, a new user is first sent to the nickname change
     * page when a non-empty access code is returned; in every success case the token is then sent
     * to Unity. On failure the intent is cleared and the dialog dismissed, and Unity gets no
     * callback.
     */
    private void startLoginProgress(SimpleProgressDialog dialog) {
        AccountManager.getInstance().startIntentLoginProcess(getIntent(), mActivity, authorizationService, success -> {
            if( success ){
                if( Utils.getIsNewUser(getIntent()) ){//계정 생성창으로 이동
                    AccountManager.getInstance().startGetAccessCode(mActivity, code -> {
                        initIntent( getIntent() );
                        // An empty access code skips the nickname page, but Unity still receives
                        // the login callback.
                        if( !code.equals("") ) {
                            AuthClientManager.callNicknameChangePage(mActivity, authorizationService ,"com.valdavo.andauthclientproject.HANDLE_UNITY_LOGIN_RESPONSE", "com.elmevik.authentication://unitylogin", code, R.color.main_bg);
                        }
                        startUnityLoginCallbackWork();
                        dialog.dismiss();
                    });
                }else {
                    initIntent( getIntent() );
                    startUnityLoginCallbackWork();
                    dialog.dismiss();
                }
            }else{
                initIntent( getIntent() );
                dialog.dismiss();
            }
        });
    }

    /**
     * Strips extras, action, data and flags from the intent so the next onResume neither handles
     * the same login response again nor runs startInit until a new intent arrives.
     */
    private void initIntent(Intent intent) {
        intent.removeExtra("type");
        intent.replaceExtras( new Bundle() );
        intent.setAction( null );
        intent.setData( null );
        intent.getExtras().clear();
        intent.setFlags( 0 );
    }

    private void startUnityLoginCallbackWork() {
        // The token is sent as is to NativeBridge.UnityLoginCallback; any null or empty handling
        // is left to AccountManager and Unity.
        String authToken = AccountManager.getInstance().getAuthorizationToken(mActivity);
        UnityPlayer.UnitySendMessage(UNITY_NATIVE_BRIDGE_NAME, "UnityLoginCallback", authToken );
    }

    /**
     * Called on each qualifying resume, so every registration here is guarded or idempotent: the
     * watcher and the EventBus are registered again, full-screen mode is restored, and pending
     * Unity commands are delivered.
     */
    private void startInit(){
        shotWatch.register();
        if( getIntent().getBooleanExtra(KEY_CLOSE_PREVIEW, false ) ) {
            // Uses the recording bridge object name, so this message reaches Unity only after
            // setUpRecordingDelegate has run.
            UnityPlayer.UnitySendMessage(unityRecordingBridgeObjectName, "ClosePreview", "");
        }
        if( !EventBus.getDefault().isRegistered(this) ){
            EventBus.getDefault().register(this);
        }
        UIHelper.setFullscreenMode(getWindow());
        sendMessageToUnity();
        // One-shot preference: it is cleared before Unity is told to open the store charge page,
        // so the page opens only once per flag set.
        Boolean fromStoreHistory = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("fromStoreHistory", false);
        if( fromStoreHistory ) {
            PreferenceManager.getDefaultSharedPreferences( this ).edit().putBoolean("fromStoreHistory", false).apply(); // 비워주기;
            UnityPlayer.UnitySendMessage( UNITY_NATIVE_BRIDGE_NAME, "MoveToStoreChargePage", "" );
        }
    }

    public void sendMessageToUnity(){
        // Sends the pending Type command once and then overwrites the extra with EMPTY, so a later
        // resume with the same intent sends nothing.
        Type type = (Type)getIntent().getSerializableExtra(KEY_TAKE_OR_SHOP);
        if( type != Type.EMPTY ) {
            UnityPlayer.UnitySendMessage(UNITY_NATIVE_BRIDGE_NAME, type.getValue(), "");
        }
        getIntent().putExtra(KEY_TAKE_OR_SHOP, Type.EMPTY);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every login manager sees every result first, whatever the request code; each one is
        // expected to ignore codes it did not issue.
        super.onActivityResult(requestCode, resultCode, data);
        kakaoLoginManager.onActivityResult(requestCode, resultCode, data);
        naverLoginManager.onActivityResult(requestCode, resultCode, data);
        lineLoginDelegate.onActivityResult(requestCode, resultCode, data);
        googleLoginManager.onActivityResult( requestCode, resultCode, data );
        facebookLoginManager.onActivityResult( requestCode, resultCode, data );
        if ( requestCode == REQUEST_RECORD)

        {
            // When the user denies capture, a dialog offers a retry through startScreenRecord,
            // which builds a fresh recorder, or a cancel through onRecordFailedToStart, which
            // reports the failure to Unity.
            if (resultCode != RESULT_OK) {
                new CustomAlertDialog.Builder(this)
                        .setHideNavigationBar(true)
                        .setMessage(R.string.screencast_permission_denied)
                        .setPositiveButtonText(R.string.confirm)
                        .setNegativeButtonText(R.string.menu_profile_00004)
                        .setPositiveOnClickListener(v -> startScreenRecord())
                        .setNegativeOnClickListener(v -> onRecordFailedToStart())
                        .show();
                if (screenRecorder != null) {
                    screenRecorder.initMediaProjection(resultCode, data);
                }
                return;
            }
            // With permission granted, the projection is stored in the recorder and
            // resumeScreenRecord runs again; this time tryScreenRecord passes and recording
            // starts.
            if (screenRecorder != null) {
                screenRecorder.initMediaProjection(resultCode, data);
                resumeScreenRecord();
            }
        }
        if( requestCode == PREVIEW_ACTIVITY_REQUEST_CODE){
            if( resultCode == PREVIEW_ACTIVITY_RESULT_CODE ){
                UnityPlayer.UnitySendMessage(unityRecordingBridgeObjectName, "ClosePreview", "");
            }
        }
        // A successful login from the preview flow returns SUCCESS_LOGIN, which closes the Unity
        // preview.
        if( requestCode == REQUEST_LOGIN){//로그인 성공시 프리뷰창 끄는 부분임
            if( resultCode == SUCCESS_LOGIN ){
                UnityPlayer.UnitySendMessage(unityRecordingBridgeObjectName, "ClosePreview", "");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume, which always reads getIntent, act on the
        // newly delivered intent.
        setIntent(intent);

    }

    public String getUserEmail(){
        return AccountManager.getInstance().getEmail(this);
    }

    public void setUpRecordingDelegate(String objectName) {
        unityRecordingBridgeObjectName = objectName;
    }

    public String getOutputFilePath() {
        return outputFilePath;
    }

    /**
     * Returns the system status bar height in pixels, or 0 when the platform dimension is not
     * found.
     */
    public float getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return (resourceId > 0) ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public float getStatusBarHeightDp(){
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        float value = (resourceId > 0) ? getResources().getDimensionPixelSize(resourceId) : 0;
        // density is densityDpi divided by 160; for example, a 72 px status bar at 480 dpi gives
        // density 3 and 72 / 3 = 24 dp.
        float density = getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;


        return value / density;
    }

    /**
     * Each call builds a new recorder with a new output path; "0" is the post index passed to the
     * preview for a fresh recording.
     */
    public void startScreenRecord() {
        originalPostIdx = "0";
        initScreenRecorder();
        resumeScreenRecord();
    }

    private void initScreenRecorder() {
        // The output path and display size are refreshed before building, so the recorder uses the
        // current screen dimensions and a file name unique to this moment.
        setOutputFilePath();
        setDisplaySize();
        screenRecorder = new ScreenRecorder.Builder()
                .setActivity(this)
                .setDisplayHeight(displaySize.getHeight())
                .setDisplayWidth(displaySize.getWidth())
                .setFrameRate(FRAME_RATE)
                .setEncodingBitRate(ENCODING_BIT_RATE)
                .setOutputFilePath(outputFilePath)
                .setBgmPath(bgmPath)
                .build();
    }

    /**
     * Names the file temp/valdavo-<current epoch milliseconds>.mp4 under the first external media
     * directory. Each new recorder therefore gets a fresh path.
     */
    private void setOutputFilePath() {
        // The first external media directory is always used, both here and for the BGM merge file
        // and the videos cleanup.
        File outputDir = getExternalMediaDirs()[0];
        File outputFile = new File(outputDir, String.format(Locale.getDefault(), "temp" + File.separator + "valdavo-%1$s.mp4", String.valueOf(Calendar.getInstance().getTime().getTime())));
        outputFilePath = outputFile.getAbsolutePath();
    }

    /**
     * Starts capture only when a recorder exists and is idle. If the projection permission is
     * missing, tryScreenRecord launches the permission request instead, and onActivityResult calls
     * this method again once it is granted.
     */
    public void resumeScreenRecord() {
        if (screenRecorder != null && !screenRecorder.isRecording()) {
            if (tryScreenRecord()) {
                // Music starts just before capture so it sounds from the first recorded frame.
                playBGM();
                screenRecorder.startShareScreen(getOrientation());
            }
        }
    }

    /**
     * Returns true only when a media projection is already available; otherwise it starts the
     * system capture-permission activity and returns false so the caller waits for
     * onActivityResult.
     */
    private boolean tryScreenRecord() {
        if (screenRecorder == null) return false;
        IsPauseForRecording = true;
        if (!screenRecorder.isMediaProjectionSet()) {
            startActivityForResult(screenRecorder.createScreenCaptureIntent(), REQUEST_RECORD);
            return false;//projection 자격 획득 팝업
        }
        return true;
    }

    private int getOrientation() {
        @SuppressWarnings("deprecation")
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        return ORIENTATIONS.get(rotation + 90);
    }

    @Override
    public void recordFeatureNotAvailable() {
        new CustomAlertDialog.Builder(this)
                .setHideNavigationBar(true)
                .setMessage(R.string.record_feature_not_available)
                .setPositiveButtonText(R.string.confirm)
                .show();
        // Reports the failure to Unity after the alert is shown, so the recording UI in Unity does
        // not stay in a started state.
        onRecordFailedToStart();
    }

    @Override
    public void onRecordFailedToStart() {
        // Clears the per-recording fields and releases the music before telling Unity that the
        // start failed.
        clearRecordVariables();
        stopBGM();
        UnityPlayer.UnitySendMessage(unityRecordingBridgeObjectName, "StartRecordingFailCallback", FAIL_STRING);
    }

    private void clearRecordVariables() {
        originalPostIdx = null;
        thumbnailPath = null;
    }

    @Override
    public void onThumbnailExtractStart() {

    }

    @Override
    public void onThumbnailExtractStop(List<String> filePaths) {
        // An empty list or an empty first path leaves the flow stopped here: no preview opens and
        // no failure is reported.
        if ((filePaths.size() > 0) && (!StringHelper.isNullOrEmpty(filePaths.get(0)))) {
            thumbnailPath = filePaths.get(0);

            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("Take_Compile");

            // With music set, the recorded video and bgmPath are mixed by FFmpeg into a new
            // timestamped file. A progress dialog covers the asynchronous mix, and the preview
            // opens from the callback.
            boolean isExistBgm = isExistBgm();
            if (isExistBgm){
                showProgressDialog();
                File outputDir = getExternalMediaDirs()[0];
                File outputFile = new File(outputDir, String.format(Locale.getDefault(), "temp" + File.separator + "valdavo-%1$s.mp4", String.valueOf(Calendar.getInstance().getTime().getTime())));
                mergeFilePath = outputFile.getAbsolutePath();

                String mixScript = FFmpegManager.generateBGMtoMixScript(outputFilePath, bgmPath, mergeFilePath);
                FFmpegManager.executeAsync(new SingleExecuteCallback() {
                    @Override
                    public void apply(int rc, String output) {
                        if (rc == 0) {
                            Dlog.d("Encode BGM to Mix completed successfully; locate to preview.");

                            //변환된 파일로 업데이트
                            File sourceVideoFile = new File(mergeFilePath);
                            File output1 = new File(outputFilePath);
                            // The mixed file replaces the recording under the original
                            // outputFilePath, so the thumbnail and preview paths stay valid. If
                            // the rename fails, the dialog stays open and no preview is opened.
                            if (sourceVideoFile.renameTo(output1)) {
                                Utils.deleteFile(mActivity, mergeFilePath);
                                dismissDialog();

                                locateToVideoPreview();
                            }
                        } else {
                            // When the mix fails, only the dialog is dismissed; the preview is not
                            // opened and Unity is not told.
                            dismissDialog();
                            Dlog.d(String.format("Encode failed with rc=%d", rc));
                        }
                    }
                }, mixScript);
            }else{
                locateToVideoPreview();
            }
        }
    }

    private boolean isExistBgm() {
        return !TextUtils.isEmpty(bgmPath);
    }

    @Override
    public void onThumbnailExtractStopFail() {
        // Failure is shown through the EventBus dialog path with localized text. The event has no
        // click listener, so confirming only closes the dialog.
        if( getBaseContext()!=null ) {
            EventBus.getDefault().post( new DialogEvent(LocaleHelper.getLocaleStringResource( LocaleChanger.getLocale(), R.string.notify_save_restart),
                    LocaleHelper.getLocaleStringResource( LocaleChanger.getLocale(), R.string.confirm), null) );
        }
    }

    /**
     * Bundles the thumbnail, video, metadata path and post index into one parcelable. The preview
     * is started for a result so its close code can reach Unity. needOpenGuide is reset after the
     * launch, so the guide request applies to one preview only.
     */
    private void locateToVideoPreview() {
        Intent intent = new Intent(this, VideoPreviewActivity.class);
        Bundle extras = new Bundle();
        intent.putExtra(KEY_NEED_OPEN_GUIDE, needOpenGuide);
        extras.putParcelable("VIDEO_INFO", new UnityVideoInfo(thumbnailPath, outputFilePath, outputMetadataFilePath, originalPostIdx));
        intent.putExtra("VIDEO_INFO", extras);
        startActivityForResult( intent, PREVIEW_ACTIVITY_REQUEST_CODE );
        needOpenGuide = false;
    }

    /**
     * Resets the tab count to 0 and asks MainActivity to run its community-tab method with a
     * single argument of 0. The parameter-type and value arrays are kept the same length and
     * order.
     */
    public void locateToHome() {
        ModelManager.getInstance().setTabCount(0);
        Class<?>[] parameterTypes = {Integer.class};
        Object[] dataArray = {0};
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("STARTED_FROM_METHOD", "locateToCommunityTab");
        intent.putExtra("EXTRA_DATA_ARRAY", dataArray);
        intent.putExtra("EXTRA_PARAMETER_ARRAY", parameterTypes);
        intent.putExtra("LAYOUT", 1);
        startActivity(intent);
    }

    public void locateToLogin() {
        AccountManager.getInstance().logout(this);
    }

    private void locateToNotice() {
        Class<?>[] parameterTypes = new Class<?>[]{};
        Object[] dataArray = new Object[]{};
        Intent intent = new Intent(this, SecondDepthActivity.class);
        intent.putExtra("STARTED_FROM_METHOD", "locateToNotice");
        intent.putExtra("EXTRA_DATA_ARRAY", dataArray);
        intent.putExtra("EXTRA_PARAMETER_ARRAY", parameterTypes);
        intent.putExtra("LAYOUT", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_keep);
    }

    public String getAssetUrl(){
        HashMap<String, String> assetData = new HashMap<>();
        String iconType = "_season0_proto_icon_android";

        assetData.put("asset_domain", "https://" + UrlHelper.getUrl() + "/");
        assetData.put("asset_type_json", "_season0_android_scale");
        assetData.put("asset_type_json_icon", iconType);
        return new Gson().toJson(assetData);
    }

    /**
     * Falls back to the guest token when the user token is null or empty, and marks that case with
     * isGuest "1". A logged-in token gives isGuest "0".
     */
    public String getAuthorizationToken() throws JSONException {

        AccountManager instance = AccountManager.getInstance();
        boolean isEmpty = StringHelper.isNullOrEmpty(instance.getAuthorizationToken(this));
        String token = isEmpty ? instance.getGuestAuthToken(this) : instance.getAuthorizationToken(this);
        JSONObject jobj = new JSONObject();
        jobj.put("token", token);
        jobj.put("isGuest", isEmpty ? "1" : "0");
        return jobj.toString();
    }

    public void vibrateSingle() {
        VibrateUtil vibrateUtil = VibrateUtil.getInstance(this);
        vibrateUtil.vibrateSingle();
    }
    public void vibrateDouble() {
        VibrateUtil vibrateUtil = VibrateUtil.getInstance(this);
        vibrateUtil.vibrateDouble();
    }
    public void vibrateTriple() {
        VibrateUtil vibrateUtil = VibrateUtil.getInstance(this);
        vibrateUtil.vibrateTriple();
    }

    /**
     * A null data argument logs the bare event. JSON with a brandName key adds it as a string
     * parameter, and JSON without it logs the bare event. Malformed JSON is printed and nothing is
     * logged.
     */
    public void addFacebookEvent(String eventName, String data){
        if (data == null) {
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent(eventName );
            return;
        }
        try {
            JSONObject trackingData1 = new JSONObject( data );
            if(trackingData1.has("brandName")){
                String brandName = (String) trackingData1.get("brandName");
                Bundle params = new Bundle();
                params.putString("brandName", brandName);
                AppEventsLogger logger = AppEventsLogger.newLogger(this);
                logger.logEvent(eventName, params);
            }else {
                AppEventsLogger logger = AppEventsLogger.newLogger(this);
                logger.logEvent(eventName );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the path for the recorder and the later mix, then loads a player for it. The recorder
     * reads bgmPath only when built, so this must run before startScreenRecord.
     */
    private void setBGMFilePath(String path) {
        bgmPath = path;
        prepareBGM(bgmPath);
    }

    private void prepareBGM(String bgmPath) {
        // An empty path leaves any existing player untouched; bgmPath itself is still cleared by
        // the caller, so no mix happens.
        if (!StringHelper.isNullOrEmpty(bgmPath)) {
            stopBGM();
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(bgmPath);
                mediaPlayer.setLooping(true);
                // Prepared synchronously so playBGM can start it immediately. On any failure the
                // player is dropped and recording proceeds silently.
                mediaPlayer.prepare();
            } catch (Exception e) {
                mediaPlayer = null;
                e.printStackTrace();
            }
        }
    }

    private void playBGM() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops and releases the player, then nulls it; the next recording plays music only if
     * setBGMFilePath prepares a new one. bgmPath is kept, so the mix step still runs.
     */
    private void stopBGM() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
    }

    /**
     * Writes the metadata as UTF-8 next to the recorded video, using a path derived from
     * outputFilePath. The field stays an empty string unless the write succeeds, and that value is
     * what the preview receives.
     */
    private void setPostingMetadata(String metadata) {
        outputMetadataFilePath = "";

        try {
            String metadataFilePath = VideoUtil.getMetadataPath(outputFilePath);
            Files.asCharSink(new File(metadataFilePath), Charsets.UTF_8).write(metadata);
            outputMetadataFilePath = metadataFilePath;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordStart() {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        if (AccountManager.getInstance().isFirstRegisteredUser()) {
            logger.logEvent("First_Take_Start");
        }else{
            logger.logEvent("Take_Start");
        }
        AccountManager.getInstance().setNeedUploadCompletePopup(false);
        UnityPlayer.UnitySendMessage(unityRecordingBridgeObjectName, "StartRecordingSuccessCallback", "");
        Size recordSize = Utils.getDisplaySize();
        ModelManager.getInstance().setRecordSize(new RecordSize(recordSize.getWidth(), recordSize.getHeight()));
    }

    @Override
    public void onRecordFailedToStop() {
        stopBGM();
        AccountManager.getInstance().setNeedUploadCompletePopup(true);
        UnityPlayer.UnitySendMessage(unityRecordingBridgeObjectName, "ClosePreview", "");
        clearRecordVariables();
        UnityPlayer.UnitySendMessage(unityRecordingBridgeObjectName, "StopRecordingFailCallback", FAIL_STRING);
    }

    @Override
    public void onRecordStop() {
        stopBGM();
        AccountManager.getInstance().setNeedUploadCompletePopup(true);
        IsPauseForRecording = false;
        UnityPlayer.UnitySendMessage(unityRecordingBridgeObjectName, "StopRecordingSuccessCallback", "");
        deleteFilesInDirectoryIfTooMany("videos");
        extractThumbnail();
    }

    /**
     * Sorting oldest first and deleting the first length − 100 entries keeps the newest 100; for
     * example, 103 files lose the 3 oldest. If the directory is missing, listFiles returns null,
     * and the resulting exception is swallowed here along with any other.
     */
    private void deleteFilesInDirectoryIfTooMany(String dir) {

        try {
            File[] files = getFilesInDirectory(dir);
            if (isFilesTooMany(files)) {
                sortFilesByDate(files);
                for (int i = 0; i < (files.length - MAX_FILE_COUNT); i++) {
                    files[i].delete();
                }
            }
        } catch (Exception ignored) {}
    }

    private File[] getFilesInDirectory(String dir) {
        File outputDir = getExternalMediaDirs()[0];
        // Only regular files are listed, so subdirectories are neither counted nor deleted.
        return new File(outputDir, dir).listFiles(File::isFile);
    }

    private boolean isFilesTooMany(File[] files) {
        return files.length > MAX_FILE_COUNT;
    }

    private void sortFilesByDate(File[] files) {
        // Sorts ascending by last-modified time, so index 0 is the oldest file.
        Arrays.sort(files, (f1, f2) ->
        {
            if (f1.lastModified() < f2.lastModified())
                return -1;
            else if (f1.lastModified() > f2.lastModified())
                return 1;
            else
                return 0;
        });
    }

    @Override
    public void onRecordCancel() {
        AccountManager.getInstance().setNeedUploadCompletePopup(true);
        IsPauseForRecording = false;
        UnityPlayer.UnitySendMessage(unityRecordingBridgeObjectName, "CancelRecordingSuccessCallback", "");
    }

    @Override
    public void onRecordFailedToCancel() {
        AccountManager.getInstance().setNeedUploadCompletePopup(true);
        UnityPlayer.UnitySendMessage(unityRecordingBridgeObjectName, "CancelRecordingFailCallback", FAIL_STRING);
    }

    /**
     * Requests one JPG thumbnail of the recorded file, sized by getThumbnailSize. Results arrive
     * through the ThumbnailExtractListener methods above. A synchronous exception is routed to the
     * same failure dialog.
     */
    private void extractThumbnail() {
        int[] thumbnailSize = getThumbnailSize();
        ThumbnailExtractor thumbnailExtractor = new ThumbnailExtractor.Builder()
                .setThumbnailCount(1)
                .setThumbnailExtractListener(this)
                .setVideoFilePath(outputFilePath)
                .setOutputFileExtension("jpg")
                .setOutputDir("thumbnails")
                .setDisplayWidth(thumbnailSize[0])
                .setDisplayHeight(thumbnailSize[1])
                .build();
        try {
            thumbnailExtractor.extractThumbnails();
        } catch (Exception e) {
            e.printStackTrace();
            onThumbnailExtractStopFail();
        }
    }

    /**
     * The longer display edge becomes 1280 and the other edge is scaled to match. For example,
     * 1920×1080 gives 1280×720, and 1080×1920 gives 720×1280.
     */
    private int[] getThumbnailSize() {
        int[] thumbnailSize = new int[2];
        if (displaySize.getWidth() > displaySize.getHeight()) {
            thumbnailSize[0] = MAX_THUMBNAIL_SIZE;
            thumbnailSize[1] = (int) (((float) displaySize.getHeight() / (float) displaySize.getWidth()) * MAX_THUMBNAIL_SIZE);
        } else {
            thumbnailSize[1] = MAX_THUMBNAIL_SIZE;
            thumbnailSize[0] = (int) (((float) displaySize.getWidth() / (float) displaySize.getHeight()) * MAX_THUMBNAIL_SIZE);
        }
        return thumbnailSize;
    }

    @Override
    public void onGetIapItemDetails(JSONObject details) {
        // Store and billing results are passed to NativeBridge as JSON strings, leaving all
        // parsing to Unity.
        UnityPlayer.UnitySendMessage("NativeBridge", "SetRibbonPriceInfo", details.toString());
    }

    @Override
    public void onMoneyPurchaseResult(boolean isSuccess) {
        UnityPlayer.UnitySendMessage("NativeBridge", "OnRibbonPurchase" , (isSuccess ? "false" :"true"));
    }

    @Override
    public void onGetSellingItems(JSONObject items) {
        UnityPlayer.UnitySendMessage("NativeBridge", "OnReceivePackageInfo", items.toString());
    }

    @Override
    public void onGetBanners(JSONObject banners) {
        UnityPlayer.UnitySendMessage("NativeBridge", "OnReceiveBanners", banners.toString());
    }

    @Override
    public void onPurchaseItem(JSONObject message) {
        UnityPlayer.UnitySendMessage("NativeBridge", "OnPackagePurchase", message.toString());
    }

    public String getUnityRecordingBridgeObjectName() {
        return unityRecordingBridgeObjectName;
    }

    /**
     * Returns the saved language choice, or the device locale converted by LocaleHelper when none
     * has been saved.
     */
    public String getSystemLanguage(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String pref_key_selected_language = getString(R.string.pref_key_selected_language);
        String defaultSystemLanguage = LocaleHelper.convertLanguageCodeToLanguageString(Locale.getDefault());
        return sharedPreferences.getString(pref_key_selected_language, defaultSystemLanguage);
    }

    public String getRegion(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String pref_key_system_region = getString(R.string.pref_key_system_region);
        // "KR" is returned when no region preference has been stored.
        String region = "KR";
        return sharedPreferences.getString(pref_key_system_region, region);
    }

    public boolean isFirstRegistedUser(){
        return AccountManager.getInstance().isFirstRegisteredUser();
    }

    public void needOpenGuide(){
        needOpenGuide = true;
    }

    /**
     * Switches the status bar between hidden and visible over content, without animation.
     */
    public void setStatusbarHidden(boolean isHidden){
        Boolean mAnimation = false;
        if(isHidden){
            UIHelper.setStatusbarHidden(this, UIHelper.States.Hidden, mAnimation);
        }else{
            UIHelper.setStatusbarHidden(this, UIHelper.States.VisibleOverContent, mAnimation);
        }
    }

    public void openLoginView(){
        // Opens the login UI with the shared auth service and the single-thread executor created
        // in onCreate.
        LoginHelper.show(this, true, false, authorizationService, executor);
    }

    public String getAgent() {
        // Builds a string shaped like "<build>/<version> (Android; <release>; <model>;)".
        // Locale.US keeps the formatting independent of the user's locale.
        return String.format(Locale.US, "%s/%s (Android; %s; %s;)", Utils.getBuildName(), Utils.getAppVersionName(), Build.VERSION.RELEASE, Build.MODEL);
    }

    /* End of Unity Function */

    /* Login IntentLocator */

    @Override
    public void locateToAgreeTerms(LoginInfo loginInfo, Boolean isNewUser, View view) {
        Class<?>[] parameterTypes = new Class<?>[]{LoginInfo.class, Boolean.class};
        Object[] dataArray = new Object[]{loginInfo, isNewUser};
        Intent intent = new Intent(this, SecondDepthActivity.class);
        intent.putExtra("STARTED_FROM_METHOD", "locateToAgreeTerms");
        intent.putExtra("EXTRA_DATA_ARRAY", dataArray);
        intent.putExtra("EXTRA_PARAMETER_ARRAY", parameterTypes);
        intent.putExtra("LAYOUT", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_keep);
    }

    @Override
    public void locateToEmailVerify(LoginInfo loginInfo, Boolean isNewUser, Boolean isSocialSignup, View view) {
        Class<?>[] parameterTypes = new Class<?>[]{LoginInfo.class, Boolean.class, Boolean.class};
        Object[] dataArray = new Object[]{loginInfo, isNewUser, isSocialSignup};
        Intent intent = new Intent(this, SecondDepthActivity.class);
        intent.putExtra("STARTED_FROM_METHOD", "locateToEmailVerify");
        intent.putExtra("EXTRA_DATA_ARRAY", dataArray);
        intent.putExtra("EXTRA_PARAMETER_ARRAY", parameterTypes);
        intent.putExtra("LAYOUT", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_keep);
    }


    @Override
    public void showProgressDialog() {
        FragmentManager fm = getFragmentManager();
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.show(fm, "progress");
    }

    @Override
    public void dismissDialog() {
        // Does nothing when no progress fragment is showing, so calling it twice is harmless.
        ProgressDialogFragment progress = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("progress");
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public void locateToSocialWeb(String url, Integer socialType, Boolean isSignup, Boolean isSocial, View view ) {
        Class<?>[] parameterTypes = new Class<?>[]{String.class, Integer.class, Boolean.class};
        Object[] dataArray = new Object[]{url, socialType, isSignup};
        Intent intent = new Intent(this, SecondDepthActivity.class);
        intent.putExtra("STARTED_FROM_METHOD", "locateToSocialWeb");
        intent.putExtra("EXTRA_DATA_ARRAY", dataArray);
        intent.putExtra("EXTRA_PARAMETER_ARRAY", parameterTypes);
        intent.putExtra("LAYOUT", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_keep);
    }

    @Override
    public  void showLoginDialog(Boolean isSignup, Boolean isSocial, View view ) {
        FragmentManager fm = getFragmentManager();
        LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance(isSignup, isSocial);
        loginDialogFragment.showDialog(fm, "loginDialog");
    }

    @Override
    public void locateToPasswordFind( View view ) {
        Class<?>[] parameterTypes = new Class<?>[]{};
        Object[] dataArray = new Object[]{};
        Intent intent = new Intent(this, SecondDepthActivity.class);
        intent.putExtra("STARTED_FROM_METHOD", "locateToPasswordFind");
        intent.putExtra("EXTRA_DATA_ARRAY", dataArray);
        intent.putExtra("EXTRA_PARAMETER_ARRAY", parameterTypes);
        intent.putExtra("LAYOUT", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_keep);
    }

    @Override
    public void locateToWebTerms(String webUrl, Boolean isNewUser, View view ) {
        Class<?>[] parameterTypes = new Class<?>[]{String.class, Boolean.class};
        Object[] dataArray = new Object[]{webUrl, isNewUser};
        Intent intent = new Intent(this, SecondDepthActivity.class);
        intent.putExtra("STARTED_FROM_METHOD", "locateToWebTerms");
        intent.putExtra("EXTRA_DATA_ARRAY", dataArray);
        intent.putExtra("EXTRA_PARAMETER_ARRAY", parameterTypes);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_keep);
    }

    @Override
    public void locateToSignup(LoginInfo loginInfo, Boolean isNewUser, Boolean isSocialSigniup, View view) {
        Class<?>[] parameterTypes = new Class<?>[]{LoginInfo.class, Boolean.class, Boolean.class};
        Object[] dataArray = new Object[]{loginInfo, isNewUser, isSocialSigniup};
        Intent intent = new Intent(this, SecondDepthActivity.class);
        intent.putExtra("STARTED_FROM_METHOD", "locateToSignup");
        intent.putExtra("EXTRA_DATA_ARRAY", dataArray);
        intent.putExtra("EXTRA_PARAMETER_ARRAY", parameterTypes);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_keep);
    }

    @Override
    public void locateToNicknameSetting( Boolean isNewUser, Boolean isSocialSignup, String userEmail, View view) {
        Class<?>[] parameterTypes = new Class<?>[]{Boolean.class, Boolean.class, String.class};
        Object[] dataArray = new Object[]{isNewUser, isSocialSignup, userEmail };
        // Unlike the other login steps, this one opens PageSwipeActivity instead of
        // SecondDepthActivity.
        Intent intent = new Intent(this, PageSwipeActivity.class );
        intent.putExtra("STARTED_FROM_METHOD", "locateToNicknameSetting");
        intent.putExtra("EXTRA_DATA_ARRAY", dataArray);
        intent.putExtra("EXTRA_PARAMETER_ARRAY", parameterTypes);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_keep);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Measures display cutouts once the window is attached, when its insets are available; the
        // two getters below return what this setup stored.
        DisplayCutoutHelper dispalyHelper = new DisplayCutoutHelper(this);
        dispalyHelper.initDisCutoutSetting();
    }

    /**
     * Returns the values stored by DisplayCutoutHelper, which are meaningful only after
     * onAttachedToWindow has run.
     */
    public String[] getDisCutoutArray(){
        return DisplayCutoutHelper.getDisCutoutArray();
    }

    public boolean checkDisCutoutBoolean(){
        return DisplayCutoutHelper.getCheckCutoutBoolean();
    }

    public String requestBannerURLPath(){
        return REQUEST_BANNER_URLPATH;
    }
}
