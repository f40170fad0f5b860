package com.elmevik.anibearar.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Size;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elmevik.anibearar.BuildConfig;
import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.ScreenRecordUnityPlayerActivity;
import com.elmevik.anibearar.SecondDepthActivity;
import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.fragments.postwrite.PostWriteFragment;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.SecuredPreferenceManager;
import com.elmevik.anibearar.ui.widgets.SnapshotDialog;
import com.elmevik.anibearar.viewmodels.AutoPlaySettingViewModel;
import com.elmevik.stringhelper.StringHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import net.openid.appauth.AuthorizationResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared across the app: build type, device and display facts, app start-up, and
 * the reward values read from server responses. The private constructor blocks instantiation.
 */
public class Utils {

    /**
     * Keys of the login / register / coupon responses and of the login redirect read below.
     */
    private static final String KEY_REWARD_RIBBON = "rewardRibbon";
    private static final String KEY_IS_NEW_USER = "isNewUser";
    private static final String KEY_AR_ZONE_CODE = "arZoneCode";

    /**
     * Last FCM registration token delivered by FirebaseMessaging; "" until one arrives.
     */
    private static String firebaseToken = "";

    private Utils() {
        // Static Only
    }

    /* Build */

    public static boolean isReleaseBuild() {
        return "release".equals(BuildConfig.BUILD_TYPE);
    }

    public static boolean isDebugBuild() {
        return "debug".equals(BuildConfig.BUILD_TYPE);
    }

    public static boolean isStageBuild() {
        return "stage".equals(BuildConfig.BUILD_TYPE);
    }

    public static boolean isDevBuild() {
        return "dev".equals(BuildConfig.BUILD_TYPE);
    }

    public static String getAppVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The application label, as the launcher shows it.
     */
    public static String getAppName() {
        Context context = ValdavoApp.getAppContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Name of this build: the build type with a capital first letter, e.g. "Release" or "Stage".
     * Plain ASCII, since it also starts the User-Agent.
     */
    public static String getBuildName() {
        String buildType = BuildConfig.BUILD_TYPE;
        return buildType.isEmpty() ? buildType : buildType.substring(0, 1).toUpperCase(Locale.US) + buildType.substring(1);
    }

    /**
     * Value of the "service" parameter and header of uploads: "release", "staging" or "dev",
     * following the host set UrlHelper uses.
     */
    public static String getServiceParam() {
        return UrlHelper.getUrlType();
    }

    /**
     * Value of the "thumbnail" parameter when a post is created: 1, the post has a thumbnail.
     */
    public static int getThumbnailParam() {
        return 1;
    }

    /**
     * true: uploads go through the app's own encoding service (VideoDAO); false: through Vimeo
     * (VimeoDAO).
     */
    public static boolean enableEncodingService() {
        return true;
    }

    /**
     * Flags go to the server as 1 (true) or 0 (false).
     */
    public static int getToggleValue(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean hasOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * True only on API 25, where app windows of TYPE_TOAST are no longer allowed and the overlay
     * type does not exist yet.
     */
    public static boolean isNougat25() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    /* Device */

    /**
     * Current FCM registration token, or "" while none has been delivered yet. The first call
     * starts the request; the token arrives asynchronously and later calls return it.
     */
    public static String getFirebaseToken() {
        try {
            Task<String> task = FirebaseMessaging.getInstance().getToken();
            if (task.isComplete() && task.isSuccessful() && task.getResult() != null) {
                firebaseToken = task.getResult();
            } else {
                task.addOnSuccessListener(token -> firebaseToken = token);
            }
        } catch (IllegalStateException e) {
            // No FirebaseApp is configured in this process.
            Dlog.e("firebase token : " + e);
        }
        return firebaseToken;
    }

    public static String getTimezoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * e.g. "Pixel 4 (Android 11)".
     */
    public static String getDeviceInfo() {
        return String.format(Locale.US, "%s (Android %s)", Build.MODEL, Build.VERSION.RELEASE);
    }

    /**
     * The device's language code, e.g. "ko" or "en".
     */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Autoplay rule chosen in the autoplay setting: MOBILE plays on any network, WIFI only on
     * Wi-Fi, and ELSE never.
     */
    public static boolean wantsToPlayNetworkStatus() {
        int networkType = AccountManager.getInstance().getNetWorkType();
        if (networkType == AutoPlaySettingViewModel.MOBILE) {
            return true;
        } else if (networkType == AutoPlaySettingViewModel.WIFI) {
            return NetworkUtil.getConnectivityStatus(ValdavoApp.getAppContext()) == NetworkUtil.Type.Companion.getTYPE_WIFI();
        }
        return false;
    }

    /* Display */

    /**
     * Full size of the default display in pixels, in the current orientation, system bars
     * included.
     */
    public static Size getDisplaySize() {
        WindowManager windowManager = (WindowManager) ValdavoApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return new Size(point.x, point.y);
    }

    public static int getDisplayWidth() {
        return getDisplaySize().getWidth();
    }

    public static int getDisplayHeight() {
        return getDisplaySize().getHeight();
    }

    /**
     * ORIENTATION_PORTRAIT when the display is taller than wide, else ORIENTATION_LANDSCAPE.
     */
    public static int getScreenOrientation(WindowManager windowManager) {
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return point.x < point.y ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dpToPixel(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Laid-out height of the group, 0 before layout.
     */
    public static int getViewGroupHeight(ViewGroup viewGroup) {
        return viewGroup.getHeight();
    }

    /* Files */

    public static byte[] readFile(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream inputStream = new FileInputStream(file)) {
            int offset = 0;
            int read;
            while (offset < bytes.length && (read = inputStream.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += read;
            }
        }
        return bytes;
    }

    /**
     * Deletes the file if it is there, then rescans its path so the gallery forgets it too.
     */
    public static void deleteFile(Context context, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
    }

    /* Starting screens */

    /**
     * Opens the home screen (MainActivity) as the only screen of the task.
     */
    public static void startSns(Context context) {
        startSns(context, null);
    }

    /**
     * Opens the home screen as the only screen of the task and hands it the extras of the launch
     * intent (a push notification's "link" and "value"). Only the extras are passed: MainActivity
     * treats an intent with an action as the return from the login page.
     */
    public static void startSns(Context context, Intent launchIntent) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (launchIntent != null && launchIntent.getExtras() != null) {
            intent.putExtras(launchIntent.getExtras());
        }
        context.startActivity(intent);
    }

    /**
     * Starts the app again from its launcher screen in a fresh task. With killProcess the current
     * process ends afterwards.
     */
    public static void restart(Context context, boolean killProcess) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        if (killProcess) {
            Runtime.getRuntime().exit(0);
        }
    }

    /**
     * The store app's page of this app, or the store web page when no store app is installed.
     */
    public static void sendToPlayStore(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Opens the system page that grants drawing over other apps. The result comes back with
     * PostWriteFragment.REQ_CODE_OVERLAY_PERMISSION.
     */
    public static void requestOverlayPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, PostWriteFragment.REQ_CODE_OVERLAY_PERMISSION);
    }

    /**
     * One of this app's tasks: with unityTask the one whose root is the Unity player, otherwise
     * one whose root is anything else. null when there is no such task.
     */
    public static ActivityManager.AppTask getAppTask(Context context, boolean unityTask) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
        for (ActivityManager.AppTask appTask : appTasks) {
            ComponentName baseActivity = appTask.getTaskInfo().baseIntent.getComponent();
            boolean isUnity = baseActivity != null && ScreenRecordUnityPlayerActivity.class.getName().equals(baseActivity.getClassName());
            if (isUnity == unityTask) {
                return appTask;
            }
        }
        return null;
    }

    /* Rewards and AR zone */

    /**
     * Whether the AR-zone post on screen can still be claimed (secure preference written by
     * FullscreenDeepLinkViewBinder). false when never written.
     */
    public static boolean getArzonePostPageStatus(Context context) {
        return SecuredPreferenceManager.getPreferences(context)
                .getBoolean(context.getString(R.string.secure_pref_key_arzone_post_page_status), false);
    }

    /**
     * The reward ribbon count in a login, register or coupon response, as text. null when the
     * response carries none or is not a JSON object.
     */
    public static String getRewardRibbon(String response) {
        JSONObject json = toJson(response);
        if (json == null || !json.has(KEY_REWARD_RIBBON) || json.isNull(KEY_REWARD_RIBBON)) {
            return null;
        }
        return json.optString(KEY_REWARD_RIBBON);
    }

    /**
     * Whether a login response marks a newly created account ("isNewUser" true or 1).
     */
    public static boolean getIsNewUser(String response) {
        JSONObject json = toJson(response);
        return json != null && isTrue(json.opt(KEY_IS_NEW_USER));
    }

    /**
     * Whether the login page's redirect marked a newly created account: query parameter
     * "isNewUser" = true or 1 of the authorization response carried by the intent.
     */
    public static boolean getIsNewUser(Intent intent) {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        return response != null && isTrue(response.additionalParameters.get(KEY_IS_NEW_USER));
    }

    /**
     * The AR-zone code in a login response. A non-empty code is also stored as the current AR-zone
     * code, so the deep link is replayed after login. "" when there is none.
     */
    public static String getArZoneCode(String response) {
        JSONObject json = toJson(response);
        String code = json == null || json.isNull(KEY_AR_ZONE_CODE) ? "" : json.optString(KEY_AR_ZONE_CODE, "");
        if (!StringHelper.isNullOrEmpty(code)) {
            AccountManager.getInstance().setArZoneCode(ValdavoApp.getAppContext(), code);
        }
        return code;
    }

    /**
     * Shows the reward animation for a non-empty ribbon. Without one, does at once what the end of
     * that animation does: for isNew, closes the web login screen (isWebLogin) or opens the AR-zone
     * claim sheet.
     */
    public static void notiEventProcessforReward(String rewardRibbon, Context context, boolean isWebLogin, boolean isNew) {
        if (!StringHelper.isNullOrEmpty(rewardRibbon)) {
            showSnapshotDialog(context, rewardRibbon, isWebLogin, isNew);
        } else if (isNew) {
            if (isWebLogin) {
                if (context instanceof SecondDepthActivity) {
                    ((SecondDepthActivity) context).finish();
                }
            } else {
                new ArzoneBottomSheetDialog.Builder(context, context, getArzonePostPageStatus(context)).show();
            }
        }
    }

    public static void showSnapshotDialog(Context context, String rewardRibbon, boolean isWebLogin, boolean isNew) {
        new SnapshotDialog(context, rewardRibbon, isWebLogin, isNew).showDialog();
    }

    private static JSONObject toJson(String response) {
        if (StringHelper.isNullOrEmpty(response)) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * true, "true", 1 and "1" count as true.
     */
    private static boolean isTrue(Object value) {
        if (value == null) {
            return false;
        }
        String text = String.valueOf(value);
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }
}
