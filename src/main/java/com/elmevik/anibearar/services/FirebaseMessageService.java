/*
 * Receives Firebase Cloud Messaging messages and, while the app process is not in the foreground,
 * turns the data payload into a system notification that opens StartActivity with the pushed link
 * and value. A static flag tracks foreground state through ProcessLifecycleOwner callbacks, which
 * are registered in onCreate and removed in onDestroy. Each received message also fires a local
 * "onMessageReceived" broadcast, whatever the foreground state. Building the notification reads
 * the localized title, badge, link and value from the payload, pushes the badge count to launchers
 * and posts under one fixed notification id.
 */
package com.elmevik.anibearar.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.StartActivity;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.UIHelper;
import com.elmevik.anibearar.utils.Utils;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Firebase Message Service
 **/
public class FirebaseMessageService extends FirebaseMessagingService implements LifecycleObserver {

    /**
     * Process-wide foreground flag, reset in onCreate and set by the lifecycle callbacks below. It stays false
     * until ProcessLifecycleOwner reports ON_START.
     */
    public static boolean IS_APP_IN_FOREGROUND = false;   // Foreground 와 Background 구분 플래

    @Override
    public void onCreate() {
        super.onCreate();
        // Reset before registering, because adding an observer replays the current lifecycle
        // state; if the process is already started, ON_START is delivered at once and sets the
        // flag back to true.
        IS_APP_IN_FOREGROUND = false;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this); // LifecycleObserver 등록
    }

    @Override
    public void onDestroy() {
        // Unregistering keeps the process-wide lifecycle from holding this destroyed service
        // instance and calling back into it.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        super.onDestroy();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void appInForeground(){
        IS_APP_IN_FOREGROUND = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void appInBackground(){
        IS_APP_IN_FOREGROUND = false;
    }

    /**
     * FCM 메시지 수신 시
     * App Foreground 일때 처리
     **/
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Dlog.i(" *** fcm foreground message received ***");
        // 메시지 수신 Broadcast 전송
        Intent intent = new Intent("onMessageReceived");
        // Sent before the foreground check, so in-app listeners hear about every message even when
        // no notification is shown.
        LocalBroadcastManager.getInstance(FirebaseMessageService.this).sendBroadcast(intent);

        // A notification is built only when the last process lifecycle event seen was ON_STOP or
        // none at all; in the foreground the local broadcast is the only effect.
        if(!IS_APP_IN_FOREGROUND){
            Map<String, String> arrMap = remoteMessage.getData();

            if(arrMap != null){
                // Map values stay strings in the JSONObject, so the later getInt and getString
                // calls read them from string entries.
                JSONObject jsonData = new JSONObject(arrMap);
                Dlog.i(" jsonData is " + jsonData.toString());
                makePushNotification(jsonData);
            }else{
                Dlog.e(" jsonData is null");
            }
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    private void makePushNotification(JSONObject jsonData){
        if(jsonData == null){
            Dlog.e(" jsonData is null");
            return;
        }

        try {
            Context context = getApplicationContext();
            // title_loc_args holds a JSON array encoded as a string, and only its first element is
            // used: "[\"5\",\"x\"]" gives titleStr "5". A missing key, a malformed array or an
            // empty array throws JSONException, and no notification is posted.
            JSONArray arrArgs = new JSONArray(jsonData.getString("title_loc_args"));
            String titleLocKey = jsonData.getString("title_loc_key");
            String titleStr = arrArgs.getString(0);
            // title_loc_key is taken as the name of a string resource in this package;
            // getIdentifier returns 0 when no such resource exists.
            int resId = context.getResources().getIdentifier(titleLocKey, "string", context.getPackageName());

            // The resource text is read in the locale chosen in the app and used as a format
            // pattern, with titleStr filling its first placeholder.
            String pushTitle = String.format(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), resId), titleStr);
            // getInt accepts a numeric string such as "3". The badge is broadcast before link and
            // value are read, so a payload missing those keys still applies the new badge count
            // but posts no notification.
            int badgeCount = jsonData.getInt("badge");
            updateBadge(badgeCount);
            String link = jsonData.getString("link");
            String value = jsonData.getString("value");

            Dlog.i(" == Parse json Data ==");
            Dlog.i(" title: " + pushTitle + " badge: " + badgeCount + " link: " + link + " value: " + value);

            Intent intent = new Intent(getApplicationContext(), StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("link", link);
            intent.putExtra("value", value);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each new push
            // overwrites the link and value extras of an earlier notification's tap target.
            // Android 12 and later require an explicit mutability flag, hence the immutable
            // variant there.
            PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                    PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                    PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            int notiIconRes = R.mipmap.ic_launcher;
            // Dev and stage builds get their own launcher icons, so their notifications can be
            // told apart from release ones.
            if (Utils.isDevBuild()) {
                notiIconRes = R.mipmap.ic_launcher_dev;
            } else if (Utils.isStageBuild()) {
                notiIconRes = R.mipmap.ic_launcher_stage;
            }

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(notiIconRes).setContentTitle(pushTitle)
                    .setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating a channel whose id already exists does not reset settings the user changed,
            // so this can run on every push.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // Since android Oreo notification channel is needed.
                NotificationChannel channel = new NotificationChannel(channelId, "ValdaVo Push", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // The fixed id 987 makes each new push replace the previous notification instead of
            // stacking.
            notificationManager.notify(987, builder.build());
            Dlog.i(" Make Complete Notification");
        }catch (JSONException e){
            Log.d("test", "##filter## e: json " + e);
            Dlog.e(" Json Error : " + e.getLocalizedMessage());
        }
    }

    /**
     * Builds a notification from the title and body of the notification payload, plus badge and
     * action from the data payload, and opens MainActivity with that action. Messages without a
     * body are dropped before the badge is touched.
     */
    private void notify(RemoteMessage message) {
        String badge = null;
        String title = null;
        String body = null;
        String action = null;
        String params = null;
        Context context = getApplicationContext();
        RemoteMessage.Notification notification = message.getNotification();

        if (notification != null) {
            title = notification.getTitle();
            body = notification.getBody();
        }

        Map<String, String> data = message.getData();

        if (data != null) {
            badge = data.get("badge");
            action = data.get("action");
            params = data.get("action_args");
        }

        if (body == null) {
            return;
        }

        // A missing badge counts as 0; a non-numeric one throws NumberFormatException out of this
        // method.
        updateBadge(Integer.parseInt(badge != null ? badge : "0"));
        PendingIntent intent = createActionIntent(action);
        Notification compatNotification = buildNotification(context, title, body, intent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 differs from the 987 used by makePushNotification, so notifications from each path
        // replace only their own kind.
        notificationManager.notify(0, compatNotification);
    }

    /**
     * Broadcasts the badge count for launchers that listen for it.
     **/
    private void updateBadge(int badgeCount){
        Intent badgeCountIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeCountIntent.putExtra("badge_count", badgeCount);
        // The package extra is the Java package of StartActivity, derived from the class rather
        // than from the context.
        badgeCountIntent.putExtra("badge_count_package_name", StartActivity.class.getPackage().getName());
        badgeCountIntent.putExtra("badge_count_class_name", StartActivity.class.getName());
        sendBroadcast(badgeCountIntent);
    }

    private PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_ONE_SHOT lets the pending intent fire once. Every intent here uses request code
            // 0, so whether two of them match depends on the action set above.
            return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }
    }

    private Notification buildNotification(Context context, String title, String body, PendingIntent intent) {
        Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Base settings come from UIHelper. The calls below add auto-cancel, sound, high priority
        // for devices without channels, and a style that shows the full body when expanded.
        NotificationCompat.Builder builder = UIHelper.createNotificationBuilderWithValdavoDefaults(context, title, body);
        return builder
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSound(ringUri)
                .setPriority(Notification.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(intent)
                .build();
    }
}
