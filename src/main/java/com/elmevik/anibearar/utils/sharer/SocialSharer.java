package com.elmevik.anibearar.utils.sharer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;

import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.UIHelper;

abstract class SocialSharer extends VideoFileSharer {

    SocialSharer(Context context, View view, Post post) {
        super(context, view, post);
    }

    @Override
    void shareImmediately(String url) {
        //영상의 주소를 프록시를 사용해서 전달해줌.
        Uri videoUri = Uri.parse(ValdavoApp.getProxy(context).getProxyUrl(url));

        //갤러리에 perscan을 위해서 파일리스트 스캔함.
        MediaScannerConnection.scanFile(context, new String[] { videoUri.getPath() },
                new String[] { VIDEO_FILE_FORMAT },
                (path, uri) -> {
                    //해당 유알엘을 설정함.
                    if (uri != null) {
                        // The intent is built only here, inside the scan callback, because the
                        // stream URI exists only after the scan.
                        tryActualShareThroughApp(uri);
                    } else {
                        // A null URI means the scan produced no media entry, so nothing is shared
                        // and a generic error toast is shown.
                        UIHelper.showToast(context, context.getString(R.string.exception_00001));
                    }
                });   //폰 갤러리에서 스캔함.
    }

    private void tryActualShareThroughApp(Uri uri) {
        setUpVideoUploadIntent(uri);
        // Package resolution is checked first, so a missing app is reported rather than a missing
        // permission.
        if (setUpPackageAndCheckIntent()) {
            if (checkAppPermission()) {
                context.startActivity(shareIntent);
            } else {
                appErrorMessageHandler.obtainMessage(ErrorType.APP_NOT_GRANTED).sendToTarget();
            }
        } else {
            appIsMissing();
        }
    }

    void setUpVideoUploadIntent(Uri uri) {
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(VIDEO_FILE_FORMAT);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    }

    /**
     * Asks whether the target app's package, not this app, holds READ_EXTERNAL_STORAGE.
     */
    private boolean checkAppPermission() {
        String targetAppId = context.getString(getAppIdTextId());
        return context.getPackageManager().checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, targetAppId) ==
                PackageManager.PERMISSION_GRANTED;
    }
}
