/*
 * Drives the app under Robolectric through its AR camera and shop screens by playing the parts of
 * Unity, the system and the devices around it, then checks what the app starts, stores and sends
 * back to Unity. Each test goes from a fresh home screen (startToHome or openTake) to one screen
 * flow, and reads Unity's side through UnityPlayer's static list of sent messages, formatted by
 * messages(). The private helpers stand in for each outside actor: record() for a whole take,
 * answerCapturePrompt and projectionGranted for the capture grant, takeScreenshot with
 * MediaStoreWithScreenshot for the stop signal, DeviceMediaScanner for scans, and browse() for
 * login pages. Many helpers idle the main looper or poll with await, because the app posts work to
 * the looper and the scanner answers from its own thread. setUp clears the message list, the
 * external media folder and the shared server error, since all of these outlive a single test.
 */
package com.elmevik.anibearar.jobs;

import static com.elmevik.anibearar.AppDriver.await;
import static com.elmevik.anibearar.AppDriver.http;
import static com.elmevik.anibearar.AppDriver.startToHome;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.elmevik.anibearar.AppDriver;
import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.ScreenRecordUnityPlayerActivity;
import com.elmevik.anibearar.SecondDepthActivity;
import com.elmevik.anibearar.VideoPreviewActivity;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.UnityVideoInfo;
import com.elmevik.anibearar.utils.NativeController;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.VideoUtil;
import com.elmevik.screenrecorder.services.ScreenRecorderService;
import com.google.android.material.tabs.TabLayout;
import com.unity3d.player.UnityPlayer;
import com.valdavo.andauthclientproject.AuthClientManager;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import server.Model;
import server.StubServer;

/**
 * Jobs 33–36 and 39: the AR camera in the Unity host, its recordings and preview, the Unity
 * bridge and the shop. The test plays the hosts' parts only: Unity calling the bridge (private
 * methods included, as Unity's JNI calls reach them), the system's permission and screen-capture
 * answers, the device encoder's file and decoder's frames, the media store and scanner, the
 * browser on the account server's pages, and the store/billing host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = UnityTest.DeviceMediaScanner.class)
public class UnityTest {
    /**
     * Object name passed to setUpRecordingDelegate; every recording callback then reaches Unity
     * under this name, so the tests expect messages such as DELEGATE +
     * ".StartRecordingSuccessCallback()".
     */
    private static final String DELEGATE = "RecordingBridge";

    /**
     * Set again in each setUp; its shadow is where the tests read the activities and services the
     * app started and the permissions it holds.
     */
    private Application app;
    /** The billing host's answer (billing is not rebuilt): unpaid, unless a test sets it. */
    private boolean billingPaid = false;

    /**
     * Runs before every test and rebuilds the device state that outlives tests: the shared server
     * error, Unity's sent messages, the media folder and the camera set-up.
     */
    @Before
    public void setUp() {
        // Clears any server failure left over from an earlier test, so a test fails only on its
        // own requests.
        AppDriver.serverError.set(null);
        app = RuntimeEnvironment.getApplication();
        // The sent-message list is static. Without this, the exact-list assertions such as the one
        // after the Take tab opens would also see an earlier test's messages.
        UnityPlayer.clearSentMessages();
        // The device's shared storage, where the app keeps its recordings (external media dir).
        ShadowEnvironment.addExternalDir("storage");
        // Files from earlier tests would change counts such as the 101 videos in the recording
        // test and the empty My Videos list that the close test expects.
        deleteContents(app.getExternalMediaDirs()[0]);
        // The device's back camera with its 1080p profile, which the recorder uses when no music plays.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Registered under camera id 0, the same id as the back camera above, so a profile lookup
        // for that camera finds a 1920×1080 entry with these encoder settings.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_1080P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 17_000_000,
                30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 96_000, 48_000, 2));
        // Done for every test, so tests that never log in start from the same device as the login
        // tests that open pages through browse().
        AppDriver.installBrowser();
    }

    /** Job 33: Take tab → permission gate → grant → AR camera; then My Videos' "Take". */
    @Test
    public void takeOpensTheArCameraAfterThePermissionGrant() {
        MainActivity main = startToHome();
        // The user turned the camera off in the settings; a stored store-history jump is pending.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // This flag leads to the second Unity message, MoveToStoreChargePage, and is later read
        // back as false to show the app cleared it.
        prefs().edit().putBoolean("fromStoreHistory", true).apply();

        // Position 2 is the Take tab; tab() clicks it as a user would and runs the posted work.
        tab(main, 2);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // 30 is the request code the app uses here; the same code is handed back to
        // onRequestPermissionsResult below.
        assertEquals(30, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        // nextStarted also drains every activity started so far, so the camera intent found after
        // the grant must come from the grant.
        assertNull("no camera before the grant", nextStarted(ScreenRecordUnityPlayerActivity.class));
        // The shadow's permission state is updated first, so any permission check the app makes in
        // the callback agrees with the granted result array.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Robolectric does not show the system dialog or answer it, so the test calls the
        // activity's result callback itself.
        main.onRequestPermissionsResult(30, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent take = nextStarted(ScreenRecordUnityPlayerActivity.class);
        assertEquals(ScreenRecordUnityPlayerActivity.Type.TAKE, take.getSerializableExtra("KEY_TAKE_OR_SHOP"));
        assertEquals(Boolean.FALSE, take.getSerializableExtra("KEY_CLOSE_PREVIEW"));
        assertTrue("the quick guide is marked seen", AccountManager.getInstance().isClickedQuickQuide(app));
        ActivityController<ScreenRecordUnityPlayerActivity> unity = Robolectric.buildActivity(ScreenRecordUnityPlayerActivity.class, take).setup();
        // OpenTake comes from the TAKE type in the intent; MoveToStoreChargePage comes from the
        // fromStoreHistory flag set above.
        assertEquals(Arrays.asList("NativeBridge.OpenTake()", "NativeBridge.MoveToStoreChargePage()"), messages());
        // A second pause and resume leaves the count at 2, which shows neither message is sent
        // again on every resume.
        unity.pause().resume();
        assertEquals("each is sent once", 2, messages().size());
        // The default is true, so a missing key would fail this check; only a stored false passes.
        assertFalse(prefs().getBoolean("fromStoreHistory", true));

        // My Videos, still empty, offers "Take" in its action bar.
        tab(main, 1);
        TextView takeText = main.findViewById(R.id.right_text);
        // Lets the action bar's posted updates run before its text is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(main.getString(R.string.storage_move_to_take), takeText.getText().toString());
        takeText.performClick();
        assertEquals(ScreenRecordUnityPlayerActivity.Type.TAKE,
                nextStarted(ScreenRecordUnityPlayerActivity.class).getSerializableExtra("KEY_TAKE_OR_SHOP"));
    }

    /** Job 33, refused: the system answers "deny, don't ask again"; the app points to the settings. */
    @Test
    public void refusedCameraPermissionPointsToTheSettings() {
        MainActivity main = startToHome();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        tab(main, 2);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The permission stays denied in the shadow, matching the denied result passed to the
        // callback.
        main.onRequestPermissionsResult(30, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        // The three checks together test that the same latest dialog holds the text, title and
        // settings button.
        assertDialogText(main.getString(R.string.exception_permission_record_text_android_always));
        assertDialogText(main.getString(R.string.exception_permission_record_title));
        assertDialogText(main.getString(R.string.exception_permission_btn_android_always_gotoset));
        assertNull(nextStarted(ScreenRecordUnityPlayerActivity.class));
        // After the refusal the app moves the tab bar back to position 0 instead of staying on
        // Take.
        assertEquals("the tab bar goes back to Home", 0, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    /** Job 34: Unity records with music until a screenshot; the thumbnail and the preview follow. */
    @Test
    public void unityRecordsATakeWithMusicUntilAScreenshot() throws Exception {
        ActivityController<ScreenRecordUnityPlayerActivity> unity = openTake();
        // My Videos already holds 101 files; the oldest goes when a take stops.
        File videos = new File(app.getExternalMediaDirs()[0], "videos");
        videos.mkdirs();
        for (int i = 0; i <= 100; i++) {
            write(new File(videos, "valdavo-" + i + ".mp4"), TAKE_BYTES);
            // Each file is stamped i seconds after a fixed base, so valdavo-0 has the earliest
            // time and valdavo-100 the latest.
            new File(videos, "valdavo-" + i + ".mp4").setLastModified(1_600_000_000_000L + i * 1000L);
        }
        ShadowActivity.IntentForResult preview = record(unity);

        // Exact order: the OpenTake from the camera's start, then start and stop callbacks
        // addressed to the delegate.
        assertEquals(Arrays.asList("NativeBridge.OpenTake()", DELEGATE + ".StartRecordingSuccessCallback()",
                DELEGATE + ".StopRecordingSuccessCallback()"), messages());
        // 332 is the request code the camera uses to open the preview for a result.
        assertEquals(332, preview.requestCode);
        assertTrue(preview.intent.getBooleanExtra("needOpenGuide", false));
        UnityVideoInfo info = preview.intent.getBundleExtra("VIDEO_INFO").getParcelable("VIDEO_INFO");
        File video = new File(info.getVideoFilePath());
        // The take waits in a temp folder next to videos; it reaches My Videos only when the
        // preview saves it.
        assertEquals(new File(app.getExternalMediaDirs()[0], "temp"), video.getParentFile());
        assertTrue(video.getName().matches("valdavo-\\d+\\.mp4"));
        assertEquals(video.getAbsolutePath(), unity.get().getOutputFilePath());
        assertArrayEquals(TAKE_BYTES, read(video));
        // Metadata goes beside the video under the same base name, for example valdavo-7.mp4 gives
        // valdavo-7.json.
        assertEquals(new File(video.getParentFile(), video.getName().replace(".mp4", ".json")).getPath(), info.getVideoMetadataFilePath());
        assertEquals("{\"brandName\":\"bear\"}", new String(read(new File(info.getVideoMetadataFilePath()))));
        assertEquals(VideoUtil.getThumbnailPath(video.getPath()), info.getThumbnailPath());
        assertTrue(new File(info.getThumbnailPath()).length() > 0);
        assertEquals("0", info.getOriginalPostIdx());
        // The temp folder holds only the video, its metadata and the thumbnails folder, so no
        // separate mixed or raw file is left behind.
        assertEquals("the mixed file took the take's name", new java.util.HashSet<>(Arrays.asList(video.getName(),
                video.getName().replace(".mp4", ".json"), "thumbnails")), new java.util.HashSet<>(Arrays.asList(video.getParentFile().list())));
        // 101 files before the take, 100 after: exactly one was removed, and the next line shows
        // it was valdavo-0, the one with the earliest time.
        assertEquals(100, videos.list().length);
        assertFalse(new File(videos, "valdavo-0.mp4").exists());

        // The recorder's foreground service, run as the system delivers its start and stop.
        Intent init = nextService("action_init");
        // Builds the service from the app's own start intent and delivers it with start id 1, as
        // the system would.
        ServiceController<ScreenRecorderService> service = Robolectric.buildService(ScreenRecorderService.class, init).create().startCommand(0, 1);
        assertEquals("Record AR Video", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.title"));
        // The stop request arrives as a second command, start id 2, to the same service instance.
        service.withIntent(nextService("self_stop")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** Job 34, refused capture: the app explains; cancelling fails the start. A take Unity cancels ends without preview. */
    @Test
    public void refusedScreenCaptureFailsTheStartAndACancelledTakeEndsQuietly() {
        ActivityController<ScreenRecordUnityPlayerActivity> unity = openTake();
        // The delegate must be set before the start, as the failure and success callbacks are
        // addressed to it.
        unity.get().setUpRecordingDelegate(DELEGATE);
        unity.get().startScreenRecord();
        // A cancelled prompt returns no data, so the app gets no projection.
        answerCapturePrompt(unity, Activity.RESULT_CANCELED);
        assertDialogText(unity.get().getString(R.string.screencast_permission_denied));
        // Taps the dialog's negative button; only after that does Unity get the fail callback.
        clickDialogButton(false);
        assertEquals(DELEGATE + ".StartRecordingFailCallback(notify_unable_save)", last(messages()));

        // The same activity can try again after a refusal; this time the prompt is granted.
        unity.get().startScreenRecord();
        answerCapturePrompt(unity, Activity.RESULT_OK);
        assertEquals(DELEGATE + ".StartRecordingSuccessCallback()", last(messages()));
        // The take is cancelled instead of stopped by a screenshot, so no preview is opened.
        unity.get().cancelScreenRecord();
        assertEquals(DELEGATE + ".CancelRecordingSuccessCallback()", last(messages()));
        assertNull("no preview", nextStarted(VideoPreviewActivity.class));
    }

    /** Job 35: the preview loops, pauses on a tap, saves to My Videos, asks for login before upload. */
    @Test
    public void previewLoopsSavesToMyVideosAndUploadsAfterLogin() throws Exception {
        ActivityController<ScreenRecordUnityPlayerActivity> unity = openTake();
        ShadowActivity.IntentForResult recorded = record(unity);
        UnityVideoInfo info = recorded.intent.getBundleExtra("VIDEO_INFO").getParcelable("VIDEO_INFO");
        // Every MediaPlayer the app creates from here on is collected; the last one is taken as
        // the preview's player.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives the shadow player a 3000 ms duration for the recorded file, which the loop check
        // below relies on.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.getVideoFilePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, recorded.intent).setup().get();
        TextureView videoView = preview.findViewById(R.id.video_view);
        // The display system hands the video view its surface.
        videoView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        // 4000 ms passes the 3000 ms clip length; a clip that did not loop would have stopped, and
        // a position below 3000 shows it started again.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertTrue("the clip loops", player.isPlaying());
        assertTrue(player.getCurrentPosition() < 3000);
        // Visible because record() called needOpenGuide, which set needOpenGuide true in the
        // preview intent.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.group_quick_guide).getVisibility());

        preview.findViewById(R.id.down_button).performClick();
        // Saving finishes through the media scanner's callback on another thread, so the test
        // polls instead of checking once.
        await(() -> preview.findViewById(R.id.group_success_save).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, preview.findViewById(R.id.group_quick_guide).getVisibility());
        // Two seconds later the save banner must be gone again.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("the banner shows for 2 s", View.GONE, preview.findViewById(R.id.group_success_save).getVisibility());
        videoView.performClick();
        assertFalse("a tap pauses", player.isPlaying());
        // Lets time pass between the two taps on the video.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        videoView.performClick();
        assertTrue("another tap plays", player.isPlaying());
        // My Videos reads the saved take back: video, metadata and thumbnail.
        assertEquals(1, VideoUtil.getMyVideos(app).size());
        File saved = new File(VideoUtil.getMyVideos(app).get(0).getVideoPath());
        assertArrayEquals(read(new File(info.getVideoFilePath())), read(saved));
        assertEquals("{\"brandName\":\"bear\"}", new String(read(new File(saved.getPath().replace(".mp4", ".json")))));
        assertTrue(new File(VideoUtil.getThumbnailPath(saved.getPath())).isFile());

        // Upload as a guest: the sign-in page first; its answer returns to a preview, which tells Unity.
        preview.findViewById(R.id.upload_button).performClick();
        // The form fields sign up a new member with unique names, so the shared server never sees
        // a duplicate email.
        Intent back = browse("&email=" + newName() + "%40example.com&password=secret1&nickname=" + newName());
        assertEquals("com.valdavo.andauthclientproject.HANDLE_CUSTOM_LOGIN_RESPONSE", back.getAction());
        // A new preview activity receives the login response, as the system would deliver the
        // redirect intent.
        VideoPreviewActivity loggedIn = Robolectric.buildActivity(VideoPreviewActivity.class, back).setup().get();
        await(() -> last(messages()).startsWith("NativeBridge.UnityLoginCallback("));
        String token = AccountManager.getInstance().getAuthorizationToken(app);
        assertEquals("NativeBridge.UnityLoginCallback(" + token + ")", last(messages()));
        // The token Unity received belongs to a member account in the server's model, not to a
        // guest.
        assertEquals("member", StubServer.model().byAccessToken(token).kind);
        // With a member logged in, the same button now opens the post writing screen instead of
        // the sign-in page.
        loggedIn.findViewById(R.id.upload_button).performClick();
        Intent write = nextStarted(SecondDepthActivity.class);
        assertEquals("locateToPostNew", write.getStringExtra("STARTED_FROM_METHOD"));
        assertTrue(Arrays.asList((Object[]) write.getSerializableExtra("EXTRA_DATA_ARRAY")).contains(info.getVideoFilePath()));
    }

    /** Job 35, closing unsaved: "leave without saving?" — No stays, Yes closes every preview and Unity closes its own. */
    @Test
    public void closingAnUnsavedPreviewAsksFirst() throws Exception {
        ActivityController<ScreenRecordUnityPlayerActivity> unity = openTake();
        ShadowActivity.IntentForResult recorded = record(unity);
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, recorded.intent).setup().get();
        // The skip button is tapped before the close button is tested.
        preview.findViewById(R.id.skip_button).performClick();

        preview.findViewById(R.id.close_button).performClick();
        assertDialogText(preview.getString(R.string.popup_isnensave));
        // No keeps the preview open.
        clickDialogButton(false);
        assertFalse(preview.isFinishing());
        // Lets time pass between the two taps on the close button.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        preview.findViewById(R.id.close_button).performClick();
        clickDialogButton(true);
        assertTrue(preview.isFinishing());
        // Robolectric does not pass results between activities, so the preview's result code goes
        // to the Unity activity by hand.
        shadowOf(unity.get()).receiveResult(recorded.intent, shadowOf(preview).getResultCode(), null);
        assertEquals(DELEGATE + ".ClosePreview()", last(messages()));
        // The take was never saved, so My Videos stays empty.
        assertTrue("nothing saved", VideoUtil.getMyVideos(app).isEmpty());
    }

    /** Job 36: what Unity asks the bridge and NativeController, and where their locate calls lead. */
    @Test
    public void bridgeAnswersUnityAndLeadsToTheAppsScreens() throws Exception {
        ActivityController<ScreenRecordUnityPlayerActivity> controller = openTake();
        ScreenRecordUnityPlayerActivity unity = controller.get();
        String guestToken = AccountManager.getInstance().getGuestAuthToken(app);

        // The token comes back as a JSON string; isGuest is the string "1" here and "0" after a
        // member login.
        JSONObject token = new JSONObject(unity.getAuthorizationToken());
        assertEquals(guestToken, token.getString("token"));
        assertEquals("1", token.getString("isGuest"));
        JSONObject assets = new JSONObject(unity.getAssetUrl());
        // The asset domain is built from UrlHelper's host with https and a trailing slash.
        assertEquals("https://" + UrlHelper.getUrl() + "/", assets.getString("asset_domain"));
        assertEquals("_season0_android_scale", assets.getString("asset_type_json"));
        assertEquals("_season0_proto_icon_android", assets.getString("asset_type_json_icon"));
        assertEquals("", unity.getUserEmail());
        assertEquals("the device language", "en", unity.getSystemLanguage());
        // The region stored at start went with the preferences the first-run logout cleared: the default.
        assertEquals("KR", unity.getRegion());
        // Locale.US keeps the format independent of the device locale; the agent joins build name,
        // app version, OS release and model.
        assertEquals(String.format(java.util.Locale.US, "%s/%s (Android; %s; %s;)", Utils.getBuildName(), Utils.getAppVersionName(),
                android.os.Build.VERSION.RELEASE, android.os.Build.MODEL), unity.getAgent());
        // The banner path is compared as a fixed string.
        assertEquals("https://storage.googleapis.com/staging-example-project/store-banner-img/", unity.requestBannerURLPath());
        assertTrue(unity.getStatusBarHeight() > 0);
        // With the xhdpi qualifier the density is 2, so a bar of, for example, 48 px must report
        // between 23.5 and 24.5 dp.
        assertEquals(unity.getStatusBarHeight() / unity.getResources().getDisplayMetrics().density, unity.getStatusBarHeightDp(), 0.5f);
        unity.setStatusbarHidden(true);
        // The flag change is posted to the main looper, so it is run before the window flags are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((unity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse("no display cutout", unity.checkDisCutoutBoolean());
        unity.setUpRecordingDelegate(DELEGATE);
        assertEquals(DELEGATE, unity.getUnityRecordingBridgeObjectName());
        // The output path is set only by startScreenRecord, which this test never calls.
        assertNull("nothing recorded yet", unity.getOutputFilePath());

        unity.vibrateDouble();
        // Android vibration patterns alternate off and on: no delay, 50 ms on, 100 ms off, 50 ms
        // on.
        assertArrayEquals(new long[]{0, 50, 100, 50}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        unity.locateToHome();
        Intent home = nextStarted(MainActivity.class);
        assertEquals("locateToCommunityTab", home.getStringExtra("STARTED_FROM_METHOD"));
        // The home screen is told which tab to open through the method name and a data array
        // holding 0.
        assertArrayEquals(new Object[]{0}, (Object[]) home.getSerializableExtra("EXTRA_DATA_ARRAY"));
        // Called by reflection, as Unity would reach it, since it need not be public.
        bridge(unity, "locateToNotice");
        assertEquals("locateToNotice", nextStarted(SecondDepthActivity.class).getStringExtra("STARTED_FROM_METHOD"));
        NativeController.getInstance().hideUnity(unity);
        assertNotNull(nextStarted(MainActivity.class));
        // With no app task listed (this device keeps none), bringSnsToFront opens home in a new task.
        NativeController.getInstance().bringSnsToFront(unity);
        assertTrue((nextStarted(MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // locateToLogin logs out: the old guest is dropped and a new guest session opens.
        unity.locateToLogin();
        // Logout drops the old guest token and a new guest session is opened asynchronously, so
        // the test waits for a different token.
        await(() -> AuthClientManager.getGuestAccessToken(app) != null && !guestToken.equals(AuthClientManager.getGuestAccessToken(app)));
        assertEquals("guest", StubServer.model().byAccessToken(AuthClientManager.getGuestAccessToken(app)).kind);
    }

    /** Job 36, openLoginView: sign-up in the browser, UnityLoginCallback, then the nickname page with the unitylogin redirect. */
    @Test
    public void openLoginViewSignsUpAndCallsUnityBack() throws Exception {
        ActivityController<ScreenRecordUnityPlayerActivity> unity = openTake();
        // Opens the sign-up page in the browser; browse() then fills it in.
        unity.get().openLoginView();
        String email = newName() + "@example.com";
        Intent back = browse("&email=" + email.replace("@", "%40") + "&password=secret1&nickname=" + newName());
        assertEquals("com.valdavo.andauthclientproject.HANDLE_UNITY_LOGIN_RESPONSE", back.getAction());
        // The response reaches the open Unity activity as a new intent, delivered between a pause
        // and a resume as the system does.
        unity.pause().newIntent(back).resume();
        await(() -> last(messages()).startsWith("NativeBridge.UnityLoginCallback("));
        String token = AccountManager.getInstance().getAuthorizationToken(app);
        assertEquals("NativeBridge.UnityLoginCallback(" + token + ")", last(messages()));
        Model.User member = StubServer.model().byAccessToken(token);
        assertEquals("member", member.kind);
        // After the member login the token JSON reports isGuest as "0".
        assertEquals("0", new JSONObject(unity.get().getAuthorizationToken()).getString("isGuest"));
        // The asset request header is the bare member token.
        assertEquals(token, NativeController.getInstance().requestAssetWWWHeader(unity.get()));
        assertEquals(email, unity.get().getUserEmail());

        // A new member gets the nickname page, which returns through the unitylogin redirect.
        UnityPlayer.clearSentMessages();
        String nickname = newName();
        // The second page opened through AppAuth is the nickname page; only the nickname field is
        // sent.
        Intent nicknameBack = browse("&nickname=" + nickname);
        assertEquals("com.elmevik.authentication", nicknameBack.getData().getScheme());
        assertEquals("unitylogin", nicknameBack.getData().getHost());
        unity.pause().newIntent(nicknameBack).resume();
        // Waits for any message, then checks that exactly one callback with the same token was
        // sent.
        await(() -> !messages().isEmpty());
        assertEquals(Arrays.asList("NativeBridge.UnityLoginCallback(" + token + ")"), messages());
        // The member object read earlier is checked again, so the server's model must have updated
        // that account.
        assertEquals(nickname, member.nickname);
        assertEquals(nickname, AccountManager.getInstance().getSelf().getNickname());
    }

    /** Job 39: Shop tab → OpenShop; each store and billing answer goes to Unity as the code writes it. */
    @Test
    public void shopForwardsStoreAndBillingAnswersToUnity() throws Exception {
        MainActivity main = startToHome();
        // Position 3 is the Shop tab.
        tab(main, 3);
        Intent shop = nextStarted(ScreenRecordUnityPlayerActivity.class);
        assertEquals(ScreenRecordUnityPlayerActivity.Type.SHOP, shop.getSerializableExtra("KEY_TAKE_OR_SHOP"));
        ScreenRecordUnityPlayerActivity unity = Robolectric.buildActivity(ScreenRecordUnityPlayerActivity.class, shop).setup().get();
        // Only OpenShop is sent; the Shop tab sends no OpenTake.
        assertEquals(Arrays.asList("NativeBridge.OpenShop()"), messages());

        // The store and billing host answers (billing is not rebuilt: it answers unpaid unless the test pays).
        JSONObject banners = new JSONObject("{\"banners\":[{\"img\":\"spring.png\"}]}");
        JSONObject items = new JSONObject("{\"packages\":[{\"id\":\"p1\",\"ribbons\":100}]}");
        JSONObject bought = new JSONObject("{\"id\":\"p1\",\"result\":\"ok\"}");
        JSONObject prices = new JSONObject("{\"ribbon_100\":\"$0.99\"}");
        unity.onGetBanners(banners);
        unity.onGetSellingItems(items);
        unity.onPurchaseItem(bought);
        unity.onGetIapItemDetails(prices);
        // The first call passes false and the second true; the expected list at the end pins down,
        // in order, the argument the activity sends for each.
        unity.onMoneyPurchaseResult(billingPaid);
        billingPaid = true;
        unity.onMoneyPurchaseResult(billingPaid);
        assertEquals(Arrays.asList("NativeBridge.OpenShop()", "NativeBridge.OnReceiveBanners(" + banners + ")",
                "NativeBridge.OnReceivePackageInfo(" + items + ")", "NativeBridge.OnPackagePurchase(" + bought + ")",
                "NativeBridge.SetRibbonPriceInfo(" + prices + ")",
                "NativeBridge.OnRibbonPurchase(true)", "NativeBridge.OnRibbonPurchase(false)"), messages());
    }

    // ---- the user's path --------------------------------------------------------------------

    /** Home → Take tab (permissions granted on the first run) → the Unity camera, shown. */
    private ActivityController<ScreenRecordUnityPlayerActivity> openTake() {
        // Relies on startToHome leaving the camera permission granted, so the Take tab opens the
        // camera without a prompt.
        MainActivity main = startToHome();
        tab(main, 2);
        Intent take = nextStarted(ScreenRecordUnityPlayerActivity.class);
        // Fails here with a clear message rather than with a null intent inside buildActivity.
        assertNotNull("the AR camera opened", take);
        return Robolectric.buildActivity(ScreenRecordUnityPlayerActivity.class, take).setup();
    }

    /**
     * Clicks the tab's own view, so the tab's selection listener runs as it would for a user.
     */
    private void tab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).view.performClick();
        // Runs what the tab click posted, such as activity starts and permission requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fixed bytes written as the encoder's output; the tests compare files against them to follow
     * the take through copies and saves.
     */
    private static final byte[] TAKE_BYTES = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    /**
     * Unity's part of a take (guide, delegate, music, start, metadata) with the device's part (the
     * capture grant, the encoder's file, the decoder's frames, a screenshot saved to the media
     * store). Returns the preview the app opens for its result.
     */
    private ShadowActivity.IntentForResult record(ActivityController<ScreenRecordUnityPlayerActivity> unity) throws Exception {
        // The steps follow Unity's order: the guide flag, the delegate and music before the start,
        // and the metadata after it.
        ScreenRecordUnityPlayerActivity activity = unity.get();
        // Music comes from a real file in the media folder, so the app can use it in the take.
        File music = new File(app.getExternalMediaDirs()[0], "bgm/forest.m4a");
        music.getParentFile().mkdirs();
        write(music, new byte[]{'m', '4', 'a'});
        // Without this duration the shadow player has no media info for the music file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));

        // Leads to the preview intent's needOpenGuide extra being true.
        activity.needOpenGuide();
        activity.setUpRecordingDelegate(DELEGATE);
        bridge(activity, "setBGMFilePath", music.getPath());
        activity.startScreenRecord();
        // The capture prompt is granted; the start callback follows.
        answerCapturePrompt(unity, Activity.RESULT_OK);
        bridge(activity, "setPostingMetadata", "{\"brandName\":\"bear\"}");

        // The output path exists only once recording has started, so it is read after the grant.
        String video = activity.getOutputFilePath();
        write(new File(video), TAKE_BYTES);
        // Duration and a frame at time 0 let the app read the clip's length and draw a thumbnail
        // from the first frame.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // The new screenshot is what makes the app stop the take and open the preview.
        takeScreenshot();
        AtomicReference<ShadowActivity.IntentForResult> preview = new AtomicReference<>();
        // Polls until the preview starts; any other activity started for a result meanwhile is
        // dropped.
        await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null && VideoPreviewActivity.class.getName().equals(next.intent.getComponent().getClassName())) preview.set(next);
            return preview.get() != null;
        });
        return preview.get();
    }

    /** The system's screen-capture prompt, answered while the Unity screen is paused behind it. */
    private void answerCapturePrompt(ActivityController<ScreenRecordUnityPlayerActivity> unity, int result) {
        // 1234 is the request code the camera uses for the capture prompt.
        ShadowActivity.IntentForResult prompt = shadowOf(unity.get()).getNextStartedActivityForResult();
        assertEquals(1234, prompt.requestCode);
        // The Unity screen pauses while the prompt covers it and resumes after the answer, as on a
        // device.
        unity.pause();
        // Only a grant carries data; a cancel returns null, as the system does.
        shadowOf(unity.get()).receiveResult(prompt.intent, result, result == Activity.RESULT_OK ? projectionGranted() : null);
        unity.resume();
    }

    /** The capture grant as the system returns it: a token of its media-projection service. */
    private static Intent projectionGranted() {
        // The binder stands for the projection service; the proxy behind it answers every
        // interface call.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    // The Object methods get real answers so the proxy behaves as a value in maps
                    // and comparisons.
                    switch (method.getName()) {
                        case "asBinder": return token;
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        case "toString": return "projection";
                    }
                    // Any other call returns a default by its return type: true, 0, 0L, or null
                    // for void and object types.
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return true;
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    return null;
                });
        // Lets a lookup of the interface on this binder return the proxy itself, with no
        // cross-process call.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The system's projection manager reads the grant from this key of the result data.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    /** The user presses the screenshot keys: the media store gets a new image and tells its observers. */
    private void takeScreenshot() {
        // Registers the media store under its real authority, so the app's queries reach
        // MediaStoreWithScreenshot.
        Robolectric.setupContentProvider(MediaStoreWithScreenshot.class, MediaStore.AUTHORITY);
        // Notifies observers of image id 1, the same id as the provider's single row.
        app.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), null);
        // Content observers are called through the main looper, so it is run here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media store holding one new screenshot. */
    public static class MediaStoreWithScreenshot extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection and sort, and always returns the same one-row
         * cursor with id 1.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{1, "Screenshot_1.png", "/storage/emulated/0/Pictures/Screenshots/Screenshot_1.png"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Insert, delete and update do nothing and report no change.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The device's media scanner: it reports each scanned file with its media-store uri, off the main thread. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceMediaScanner {
        /**
         * Static and never reset, so uris keep increasing across tests and each scan gets a new
         * id.
         */
        private static final AtomicInteger ids = new AtomicInteger();

        /**
         * Replaces MediaScannerConnection.scanFile for the whole class through the Config shadows
         * setting.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            // With no callback there is nothing to report, so nothing is scanned.
            if (callback == null) return;
            // The callback runs on its own thread, as on a device, which is why save checks poll
            // with await.
            new Thread(() -> {
                for (String path : paths) {
                    File file = new File(path);
                    // A file that exists gets a new video uri; a missing one gets null.
                    callback.onScanCompleted(path, file.exists() ? Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(ids.incrementAndGet())) : null);
                }
            }).start();
        }
    }

    /**
     * The browser's part of a page AppAuth opened: it fills in the page's form; AppAuth's own
     * activities take the redirect back. Returns the intent that the app receives.
     */
    private Intent browse(String form) throws Exception {
        // AppAuth starts its management activity asynchronously, so the test waits for it.
        Intent opened = awaitStarted(AuthorizationManagementActivity.class);
        ActivityController<AuthorizationManagementActivity> appAuth = Robolectric.buildActivity(AuthorizationManagementActivity.class, opened).setup();
        // The management activity has just started the browser's view intent; its data is the page
        // address.
        Uri page = shadowOf(app).getNextStartedActivity().getData();
        // Loads the page as the browser would, and it must answer 200.
        assertEquals(200, http("GET", page.toString(), null).getResponseCode());
        // Posts to the page without its query; the body is the original query plus the form, which
        // is why every form string starts with "&".
        HttpURLConnection post = http("POST", page.buildUpon().clearQuery().build().toString(), page.getEncodedQuery() + form);
        // The server answers with a redirect; its Location is the app's redirect uri.
        assertEquals(302, post.getResponseCode());
        // The redirect receiver, only created, starts AppAuth's management activity again with the
        // response.
        Robolectric.buildActivity(RedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(post.getHeaderField("Location")))).create();
        // That start reaches the waiting management activity as a new intent, between a pause and
        // a resume.
        appAuth.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        // What AppAuth starts next is the intent the app itself receives for the response.
        return shadowOf(app).getNextStartedActivity();
    }

    // ---- small helpers ----------------------------------------------------------------------

    /** The next activity the app started of this class (others started before it are passed over), or null. */
    private Intent nextStarted(Class<? extends Activity> cls) {
        // Runs posted work first, so starts that the last click queued are counted.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Drains the started list in order; intents of other classes are dropped for good.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    /** Waits for the app to start an activity of this class (others started before it are passed over). */
    private Intent awaitStarted(Class<? extends Activity> cls) {
        // Polls through await, so starts made on other threads are found; skipped intents are
        // consumed.
        AtomicReference<Intent> found = new AtomicReference<>();
        await(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) found.set(intent);
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * Takes the next recorder service start with this action, dropping earlier ones, and fails the
     * test if none is left.
     */
    private Intent nextService(String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction()) && ScreenRecorderService.class.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError("no " + action + " for the recorder service");
    }

    /** Unity reaches the activity's bridge methods through JNI, private ones included. */
    private static Object bridge(Object target, String name, Object... args) throws Exception {
        // Only methods declared on the activity's own class are searched, matched by name and
        // argument count; the first match is used.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // Needed for private bridge methods, which Unity reaches without Java's access
                // checks.
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static List<String> messages() {
        List<String> out = new ArrayList<>();
        // Each entry is object, method and argument, so for example NativeBridge, OpenTake and an
        // empty argument become "NativeBridge.OpenTake()".
        for (String[] m : UnityPlayer.getSentMessages()) out.add(m[0] + "." + m[1] + "(" + m[2] + ")");
        return out;
    }

    private static String last(List<String> list) {
        // Returns an empty string on an empty list, so startsWith checks inside await do not
        // throw.
        return list.isEmpty() ? "" : list.get(list.size() - 1);
    }

    private static void assertDialogText(String text) {
        // Dialogs are often shown from posted work, so the looper runs before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        assertTrue("dialog says: " + text, findText(dialog.getWindow().getDecorView(), text));
    }

    private static boolean findText(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text with the same
        // characters also matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Depth-first search of every child, stopping at the first match.
            for (int i = 0; i < group.getChildCount(); i++) if (findText(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps the latest dialog's positive (or negative) button. */
    private static void clickDialogButton(boolean positive) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(positive ? R.id.yes_text : R.id.no_text).performClick();
        // Runs the click's posted work, such as closing the activity or sending a callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private android.content.SharedPreferences prefs() {
        // The default shared preferences, the same file the app reads fromStoreHistory from.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static String newName() {
        // "m" plus eight characters of a random UUID, giving new emails and nicknames for each
        // sign-up on the shared server.
        return "m" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Empties a folder: this device's storage outlives a test. */
    private static void deleteContents(File dir) {
        // Null when the path is not a folder or cannot be read, which also ends the recursion at
        // files.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Children first, since a folder with entries cannot be deleted.
            deleteContents(f);
            f.delete();
        }
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Creates the file or replaces its contents; the parent folder must already exist.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static byte[] read(File file) throws Exception {
        // Reads the whole file, so small files like the take and its metadata compare byte for
        // byte.
        return java.nio.file.Files.readAllBytes(file.toPath());
    }
}
