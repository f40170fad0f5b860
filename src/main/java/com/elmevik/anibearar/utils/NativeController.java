/*
 * Launches and leaves the Unity player activity, and offers small hooks around it: bringing the
 * SNS task forward and returning the account's authorization token. Unity starts only once the
 * required permissions are granted. Otherwise the permission request is shown and the launch is
 * dropped.
 */
package com.elmevik.anibearar.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.ScreenRecordUnityPlayerActivity;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.utils.network.NetworkListener;

public class NativeController {

    public static final String TAG = "elmevik:NativeController";
    /**
     * Returns a new instance on each call; the class holds no state, so instances are
     * interchangeable.
     */
    public static NativeController getInstance() {
        return new NativeController();
    }

    public void startUnity(final Activity activity, final Boolean needCallClosePreview, final ScreenRecordUnityPlayerActivity.Type enterType) {
        startUnityImmediately(activity, needCallClosePreview, enterType);
    }

    /**
     * Fetches the account's own model first and starts Unity only on a successful response. Errors
     * go to a default RetroErrorListener, and Unity is not started.
     */
    private void getSelfAndStartUnityIfReady(final Activity activity, final Boolean needCallClosePreview, final ScreenRecordUnityPlayerActivity.Type enterType) {
        AccountManager.getInstance().getSelfModelFromServer(activity, new NetworkListener.RetroGenericResopnseListener<ResponseChannel>() {
            @Override
            public void onResponse(ResponseChannel response) {
                startUnityImmediately(activity, needCallClosePreview, enterType);
            }
        }, new NetworkListener.RetroErrorListener());
    }

    private void startUnityImmediately(final Activity activity, final Boolean needCallClosePreview, final ScreenRecordUnityPlayerActivity.Type enterType) {
        // checkAndRequestUnityPermission returns false when it has to ask or explain, so the
        // caller must invoke startUnity again after the user grants access.
        if (!PermissionHelper.checkAndRequestUnityPermission(activity, null)) {
            return;
        }

        Intent intent = new Intent(activity, ScreenRecordUnityPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Passes to the Unity player activity, under these keys, whether to close the preview and
        // the enter type.
        intent.putExtra("KEY_CLOSE_PREVIEW", needCallClosePreview);
        intent.putExtra("KEY_TAKE_OR_SHOP", enterType);
        activity.startActivity(intent);
    }

    //Unity에서 메인화면으로 돌아가는 행위
    public void hideUnity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    public void bringSnsToFront(Context context) {
        // Reuses an existing app task if Utils finds one; otherwise it starts the SNS side fresh.
        ActivityManager.AppTask appTask = Utils.getAppTask(context, false);
        if (appTask != null) {
            appTask.moveToFront();
        } else {
            Utils.startSns(context);
        }
    }

    public String requestAssetWWWHeader(Context context) {
        return AccountManager.getInstance().getAuthorizationToken(context);
    }


}
