/*
 * Entry point and shared base for sharing a post. The static startShare maps a Type constant to
 * one concrete sharer and calls its startShare. Subclasses build shareIntent, and
 * setUpPackageAndCheckIntent aims it at the app named by getAppIdTextId. Failures are posted as
 * ErrorType codes to a main-looper handler, which shows a toast naming the app from
 * getMissingAppTextId.
 */
package com.elmevik.anibearar.utils.sharer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.UIHelper;

import java.util.List;

public abstract class PostSharer {

    static final String VIDEO_FILE_FORMAT = "video/*";

    Context context;
    View view;
    Post post;

    Intent shareIntent;

    protected interface ErrorType {
        //현재 앱이 없을 경우
        int APP_MISSING = 0;

        //외부 저장소 읽기 권한이 없을 경우
        int APP_NOT_GRANTED = 1;
    }

    /**
     * Bound to the main looper, so the toast is shown on the main thread whichever thread sends
     * the message.
     */
    protected Handler appErrorMessageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // A what value other than the two ErrorType codes leaves this empty and still shows a
            // toast.
            String message = "";

            //메시지의 에러 타입별로 출력함
            if (msg.what == ErrorType.APP_MISSING) {
                message = getAppMissingText();
            } else if (msg.what == ErrorType.APP_NOT_GRANTED) {
                message = getAppNotGrantedText();
            }

            UIHelper.showToast(context, message);
        }
    };


    public interface Type {
        int FACEBOOK = 0;
        int YOUTUBE = 1;
        int INSTAGRAM = 2;
        int EMAIL = 3;
        int MESSAGE = 4;
        int LINK = 5;
        int DOWNLOAD = 6;

        int KAKAO = 7;
        int LINE = 8;
    }

    //타입에 맞는 sharer를 생성해서 공유를 시작함
    public static void startShare(Context context, View view, int sharerType, Post post) {

        //타입별로 PostSharer 구현 클래스를 생성함.
        PostSharer sharer = null;
        // An unknown sharerType matches no case, leaves sharer null, and nothing happens.
        switch (sharerType) {
            case Type.FACEBOOK:
                sharer = new FacebookSharer(context, view, post);
                break;
            case Type.KAKAO:
                sharer = new KakaoSharer(context, view, post);
                break;
            case Type.LINE:
                sharer = new LineSharer(context, view, post);
                break;
            case Type.YOUTUBE:
                sharer = new YoutubeSharer(context, view, post);
                break;
            case Type.INSTAGRAM:
                sharer = new InstagramSharer(context, view, post);
                break;
            case Type.EMAIL:
                sharer = new EmailSharer(context, view, post);
                break;
            case Type.MESSAGE:
                sharer = new SmsSharer(context, view, post);
                break;
            case Type.LINK:
                sharer = new LinkSharer(context, view, post);
                break;
            case Type.DOWNLOAD:
                sharer = new DownloadSharer(context, view, post);
                break;
        }

        if (sharer != null) {
            sharer.startShare();
        }
    }

    //이게 SNS 공통적인 설정
    protected PostSharer(Context context, View view, Post post) {
        this.context = context;
        this.post = post;
        this.view = view;
    }

    abstract void startShare();

    /**
     * Limits shareIntent to the package id string and takes the first resolved activity whose
     * package name starts with that id. It then pins the intent to that exact component. Returns
     * false when nothing resolves or no package matches. shareIntent must be built before this
     * call.
     */
    boolean setUpPackageAndCheckIntent() {
        boolean share = false;
        shareIntent.setPackage(getAppIdText());
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.startsWith(getAppIdText())) {
                    shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    share = true;
                    break;
                }
            }
        }

        return share;
    }

    String getAppIdText() {
        return context.getString(getAppIdTextId());
    }

    /**
     * 0 is never a valid resource id, so getAppIdText and the toast texts work only in subclasses
     * that override these two methods.
     */
    protected int getAppIdTextId() {
        return 0;
    }
    protected int getMissingAppTextId() {
        return 0;
    }

    //앱이 없다는 메시지를 appErrorMessageHandler로 보냄
    void appIsMissing() {
        // Only msg.what is set, because the handler reads nothing else.
        appErrorMessageHandler.obtainMessage(ErrorType.APP_MISSING).sendToTarget();
    }

    /**
     * Puts the name from getMissingAppTextId into app_missing_text; for FacebookSharer that is
     * R.string.facebook.
     */
    String getAppMissingText() {
        String appName = context.getString(getMissingAppTextId());
        return context.getString(R.string.app_missing_text, appName);
    }

    String getAppNotGrantedText() {
        String appName = context.getString(getMissingAppTextId());
        return context.getString(R.string.app_not_granted_text, appName);
    }

}
