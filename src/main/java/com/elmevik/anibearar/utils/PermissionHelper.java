package com.elmevik.anibearar.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elmevik.anibearar.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * Request codes passed back to onRequestPermissionsResult. PERMISSION_REQUEST is shared by
     * checkAndRequestPermission and the Unity check, so results from both arrive with the same
     * code.
     */
    public static final int PERMISSION_REQUEST = 30;
    public static final int PERMISSION_CAMERA_REQUEST = 31;
    public static final int PERMISSION_CAMERA_PIC_REQUEST = 2011;
    public static final int REQUEST_APP_SETTINGS = 7;

    /**
     * Opens this app's details page in system settings. Returning from it is reported under
     * REQUEST_APP_SETTINGS.
     */
    public static void goToSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivityForResult(intent, REQUEST_APP_SETTINGS);
    }

    /**
     * @return true 已有权限，可直接去做某事；false 不能直接去做某事
     */
    public static boolean checkAndRequestPermission(Activity activity, String permission, @StringRes int title, @StringRes int message) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // Rationale is true after an earlier denial without "don't ask again". In that case
            // only the confirm button of the explanation dialog issues the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // try again
                new CustomAlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButtonText(R.string.confirm)
                        .setNegativeButtonText(R.string.menu_profile_00004)
                        .setPositiveOnClickListener(v -> {
                            ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST);
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST);
            }
            // false means a dialog or request is pending. The outcome arrives asynchronously in
            // the activity's permission callback.
            return false;
        }
        return true;
    }

    public static boolean checkAndRequestUnityPermission(final Activity activity, View.OnClickListener negativeAction) {
        String[] needPermissions;
        // Above S_V2, that is API 33 and later, the granular READ_MEDIA_* permissions apply.
        // Earlier versions use WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            needPermissions = new String[]{
                    // 1. To take a photo.
                    Manifest.permission.CAMERA,
                    // 2. To take a video with sound.
                    Manifest.permission.RECORD_AUDIO,
                    // 3. To read images, videos, audios saved by ourselves.
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
            };
        } else {
            needPermissions = new String[]{
                    // 1. To take a photo.
                    Manifest.permission.CAMERA,
                    // 2. To take a video with sound.
                    Manifest.permission.RECORD_AUDIO,
                    // 3. To store photo, video to local
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
        // Only missing permissions are requested, so after a partial grant the user is asked just
        // for the rest.
        List<String> toRequired = new ArrayList<>();
        //  首先检查所有权限
        for (String permission : needPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                toRequired.add(permission);
            }
        }

        //  所有权限 granted
        if (toRequired.size() == 0) {
            return true;
        }

        //  Be denied at least once, need to show dialog and explain the reason to get permission again.
        List<String> needExplainPermission = new ArrayList<>();
        for (String permission : toRequired) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                needExplainPermission.add(permission);
            }
        }

        // One permission needing an explanation is enough to show the dialog, and confirming
        // requests the whole missing list. negativeAction is handed to the cancel button;
        // startUnityImmediately passes null.
        if (needExplainPermission.size() > 0) {
            // try again
            new CustomAlertDialog.Builder(activity)
                    .setTitle(R.string.exception_permission_record_title)
                    .setMessage(R.string.exception_permission_record_text_android_once)
                    .setPositiveButtonText(R.string.exception_permission_btn_android_once_retry)
                    .setNegativeButtonText(R.string.menu_profile_00004)
                    .setPositiveOnClickListener(v -> {
                        ActivityCompat.requestPermissions(activity, toRequired.toArray(new String[toRequired.size()]), PERMISSION_REQUEST);
                    })
                    .setNegativeOnClickListener(negativeAction)
                    .show();
        } else {
            // 1. All permission not granted yet, then just request.
            // 2. User ever denied at least once and not check don't'show again yet.
            ActivityCompat.requestPermissions(activity, toRequired.toArray(new String[toRequired.size()]), PERMISSION_REQUEST);
        }
        // false covers both the dialog and the direct request. The caller must retry after the
        // grant.
        return false;
    }

    /**
     * Same flow as the Unity check, but with camera and storage only, reported under
     * PERMISSION_CAMERA_REQUEST. Cancel in the explanation dialog does nothing.
     */
    public static boolean checkAndRequestPicturePermission(final Activity activity) {
        String[] needPermissions = Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2
                ? new String[]{Manifest.permission.CAMERA}
                : new String[]{
                // 1. To take a photo.
                Manifest.permission.CAMERA,
                // 3. To store photo, video to local
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        List<String> toRequired = new ArrayList<>();
        //  首先检查所有权限
        for (String permission : needPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                toRequired.add(permission);
            }
        }

        //  所有权限 granted
        if (toRequired.size() == 0) {
            return true;
        }

        //  Be denied at least once, need to show dialog and explain the reason to get permission again.
        List<String> needExplainPermission = new ArrayList<>();
        for (String permission : toRequired) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                needExplainPermission.add(permission);
            }
        }

        if (needExplainPermission.size() > 0) {
            // try again
            new CustomAlertDialog.Builder(activity)
                    .setTitle(R.string.exception_permission_camera_title)
                    .setMessage(R.string.exception_permission_camera_text_android_once)
                    .setPositiveButtonText(R.string.exception_permission_btn_android_once_retry)
                    .setNegativeButtonText(R.string.menu_profile_00004)
                    .setPositiveOnClickListener(v -> {
                        ActivityCompat.requestPermissions(activity, toRequired.toArray(new String[toRequired.size()]), PERMISSION_CAMERA_REQUEST);
                    })
                    .setNegativeOnClickListener(v -> {
                    })
                    .show();
        } else {
            // 1. All permission not granted yet, then just request.
            // 2. User ever denied at least once and not check don't'show again yet.
            ActivityCompat.requestPermissions(activity, toRequired.toArray(new String[toRequired.size()]), PERMISSION_CAMERA_REQUEST);
        }
        return false;
    }

    /**
     * Identical to checkAndRequestPicturePermission except for the request code
     * PERMISSION_CAMERA_PIC_REQUEST, which lets the result handler tell the two callers apart.
     */
    public static boolean checkAndRequestPicPermission(final Activity activity) {
        String[] needPermissions = Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2
                ? new String[]{Manifest.permission.CAMERA}
                : new String[]{
                // 1. To take a photo.
                Manifest.permission.CAMERA,
                // 3. To store photo, video to local
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        List<String> toRequired = new ArrayList<>();
        //  首先检查所有权限
        for (String permission : needPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                toRequired.add(permission);
            }
        }

        //  所有权限 granted
        if (toRequired.size() == 0) {
            return true;
        }

        //  Be denied at least once, need to show dialog and explain the reason to get permission again.
        List<String> needExplainPermission = new ArrayList<>();
        for (String permission : toRequired) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                needExplainPermission.add(permission);
            }
        }

        if (needExplainPermission.size() > 0) {
            // try again
            new CustomAlertDialog.Builder(activity)
                    .setTitle(R.string.exception_permission_camera_title)
                    .setMessage(R.string.exception_permission_camera_text_android_once)
                    .setPositiveButtonText(R.string.exception_permission_btn_android_once_retry)
                    .setNegativeButtonText(R.string.menu_profile_00004)
                    .setPositiveOnClickListener(v -> {
                        ActivityCompat.requestPermissions(activity, toRequired.toArray(new String[toRequired.size()]), PERMISSION_CAMERA_PIC_REQUEST);
                    })
                    .setNegativeOnClickListener(v -> {
                    })
                    .show();
        } else {
            // 1. All permission not granted yet, then just request.
            // 2. User ever denied at least once and not check don't'show again yet.
            ActivityCompat.requestPermissions(activity, toRequired.toArray(new String[toRequired.size()]), PERMISSION_CAMERA_PIC_REQUEST);
        }
        return false;
    }

}
