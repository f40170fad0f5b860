package com.elmevik.anibearar.utils.sharer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.UIHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the cached video into a download folder instead of handing it to another app.
 */
class DownloadSharer extends VideoFileSharer {

    DownloadSharer(Context context, View view, Post post) {
        super(context, view, post);
    }

    /**
     * True while the start toast has not been shown for the current download. showDialog clears
     * it, and a finished copy sets it back.
     */
    private boolean newDownload = true;

    //캐시 전에 호출됨. 다운로드 시작 여부를 판단함.
    @Override
    protected void showDialog() {
        //이미 동영상이 해당 폴더에 존재하는지 판단함.
        if(getDestFile().exists()) {
            //존재하면 다운로드 하지 않음.
            UIHelper.showToast(context, context.getString(R.string.video_to_camera_video_already_exist));
        }
        else {
            //없으면 프로그레스바를 띄우고 다운로드 시작 토스트를 출력함.
            super.showDialog();
            UIHelper.showToast(context, context.getString(R.string.video_to_camera_roll_start));
            //시작 토스트를 이미 출력했는지 판별해 주는 변수
            newDownload = false;
        }
    }

    //캐시된 동영상을 다운로드 폴더로 복사함.
    @Override
    void shareImmediately(String url) {
        // The path of the proxy URL is used as the source file for the copy.
        Uri videoUri = Uri.parse(ValdavoApp.getProxy(context).getProxyUrl(url));
        File file = new File(videoUri.getPath());

        try {
            //동영상이 이미 존재하면 복사하지 않음.
            File destFile = getDestFile();
            // Local posts skip showDialog, so for them this is the only existence check.
            if(destFile.exists()){
                UIHelper.showToast(context, context.getString(R.string.video_to_camera_video_already_exist));
            }
            else {
                //시작 토스트를 아직 출력하지 않았으면 출력함.
                if(newDownload){
                    UIHelper.showToast(context, context.getString(R.string.video_to_camera_roll_start));
                }
                copy(file, destFile);
                newDownload = true;                
            }            
        }
        catch (IOException e) {
            UIHelper.showToast(context, context.getString(R.string.video_to_camera_roll_fail));            
        }
    }

    private void copy(File source, File dest) throws IOException {
        // The mkdirs result is ignored. A missing folder instead surfaces as an IOException when
        // the output stream opens, which shows the failure toast.
        dest.getParentFile().mkdirs();
        try (InputStream is = new FileInputStream(source);
             OutputStream os = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }

        // The success toast appears only after the media scanner has indexed the new file.
        MediaScannerConnection.scanFile(context, new String[] { dest.getAbsolutePath() }, null,
                (path, uri) -> {
                    if (context != null) {
                        UIHelper.showToast(context,
                                context.getString(R.string.video_to_camera_roll_success));
                    }
                });
    }

    /**
     * Uses the public Downloads folder when write permission is granted, otherwise the first
     * app-specific media directory. For example, post idx 42 gives "download/valdavo-42.mp4" under
     * that root.
     */
    private File getDestFile() {
        File root;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            root = context.getExternalMediaDirs()[0];
        }
        return new File(root, "download" + "/" + "valdavo" + "-" + post.getIdx() + ".mp4");
    }
}
