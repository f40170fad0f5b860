/*
 * Runs the app's startup checks against the Firebase Realtime Database and shows notice dialogs.
 * getVersionEvent keeps the launch intent and starts three single-value reads: URL type, timeline
 * flags and the remote app version. Only the version read continues the chain. A newer remote
 * version shows an update dialog that leads to the store. Otherwise the maintenance node is read,
 * and the maintenance and admin checks end either in startActualApp (permission screen on first
 * launch, else Utils.startSns with the kept intent) or in a maintenance dialog or notice.
 * getInfoEvent separately loads active notices, merges them with the saved NoticeInfoHolder state
 * and shows them one at a time through locateListener, with Callback chaining each closed dialog
 * to the next.
 */
package com.elmevik.anibearar.dao;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.elmevik.anibearar.PermissionRequestActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.NoticeAlertDialogCallBackListener;
import com.elmevik.anibearar.models.NoticeInfo;
import com.elmevik.anibearar.models.NoticeInfoHolder;
import com.elmevik.anibearar.models.responses.ResponseAdmin;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.KeyHelper;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.greenrobot.eventbus.EventBus;

/**
 * Implements NoticeAlertDialogCallBackListener because every notice dialog shown through
 * locateListener is given this object, so closing a dialog comes back to Callback.
 */
public class DatabaseReferenceDAO implements NoticeAlertDialogCallBackListener {
    /**
     * The notice queries order by this child and match it against true, so only notices whose flag
     * is true are fetched.
     */
    private static final String KEY_FIREBASE_NOTICE_ORDER = "onoff";
    private static final String KEY_TYPE = "type";
    /**
     * Notices whose type equals this value are maintenance notices: the maintenance flow keeps
     * only these, and the info listener skips them.
     */
    private static final String KEY_MAINTENANCE = "maintenance";

    private Context context;
    private DatabaseReference databaseReference;
    /**
     * Set only when the constructor's context implements LocateListener; every notice dialog in
     * this class is shown through it.
     */
    private LocateListener locateListener;
    /**
     * Launch intent kept by getVersionEvent and passed to Utils.startSns once the startup checks
     * let the app start.
     */
    private Intent intent;
    /**
     * Loaded by the info listener and read later by Callback, which relies on it being set first.
     */
    private NoticeInfoHolder noticeInfoHolder;

    /**
     * On first launch startActualApp casts the context to Activity and finishes it, so callers
     * pass an Activity.
     */
    public DatabaseReferenceDAO(Context context) {
        if (context instanceof LocateListener)
            this.locateListener = (LocateListener) context;
        this.context = context;
        databaseReference = FirebaseDatabase.getInstance().getReference();
    }

    public void getVersionEvent(Intent intent) {
        this.intent = intent;
        // The three reads run together and their callbacks can arrive in any order, so the URL
        // type and timeline flags may be applied before or after the app is started by the version
        // chain.
        databaseReference.child(KeyHelper.getUrlChildKey()).addListenerForSingleValueEvent(getUrlEventListener());
        databaseReference.child(KeyHelper.getVersionChildKey()).addListenerForSingleValueEvent(getVersionEventListener());
        databaseReference.child(KeyHelper.getTimelineKey()).addListenerForSingleValueEvent(getTimelineEventListener());
    }

    private ValueEventListener getTimelineEventListener() {
        return new ValueEventListener() {
            // Defaults used when the node lacks either flag; both stay true in that case.
            boolean valdavo = true;
            boolean arzone = true;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both children must be present; if only one is, neither is read and both defaults
                // remain. The casts expect stored boolean values.
                if (dataSnapshot.child("valdavo").getValue() != null && dataSnapshot.child("arzone").getValue() != null) {
                    valdavo = (boolean) dataSnapshot.child("valdavo").getValue();
                    arzone = (boolean) dataSnapshot.child("arzone").getValue();
                }
                // Runs even when the node is missing, so the defaults are still applied.
                UrlHelper.setTimelineType(context, valdavo, arzone);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    private ValueEventListener getUrlEventListener() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.child("android").getValue() != null) {
                    String versionName = Utils.getAppVersionName();
                    // Firebase keys cannot contain dots, so the version is stored under an
                    // underscored key; for example "2.3.1" is looked up as "2_3_1".
                    versionName = versionName.replace(".", "_");
                    // A value under the installed version's key takes priority, and the "default"
                    // child is used only when that value is absent.
                    if ((dataSnapshot.child("android").hasChild(versionName) || dataSnapshot.child("android").hasChild("default"))
                            && (dataSnapshot.child("android").child(versionName).getValue() != null || dataSnapshot.child("android").child("default").getValue() != null)) {
                        Object urlDataSnapshot = dataSnapshot.child("android").child(versionName).getValue();
                        if (urlDataSnapshot == null) {
                            urlDataSnapshot = dataSnapshot.child("android").child("default").getValue();
                        }
                        if (urlDataSnapshot != null) {
                            // The value's string form selects the URL type; nothing changes when
                            // neither child has a value.
                            UrlHelper.changeUrlType(urlDataSnapshot.toString());
                        }
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    private ValueEventListener getVersionEventListener() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.child("android").getValue() != null) {
                    // With no remote version value the else branch below skips the update check
                    // and goes straight to the maintenance read.
                    if (needUpdate(dataSnapshot)) {
                        // This branch never reads the maintenance node, so the app does not start;
                        // the only button opens the store.
                        new CustomAlertDialog.Builder(context)
                                .setPositiveButtonText(context.getString(R.string.confirm))
                                .setMessage(context.getString(R.string.notify_status_update))
                                .setPositiveOnClickListener(view -> locateToMarket())
                                .show();
                    } else {
                        databaseReference.child(KeyHelper.getMaintenanceKey()).addListenerForSingleValueEvent(getMaintenanceEventListener());
                    }
                } else {
                    databaseReference.child(KeyHelper.getMaintenanceKey()).addListenerForSingleValueEvent(getMaintenanceEventListener());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Compares the remote value against Utils.getAppVersionName(), using Maven version ordering.
     * A remote version newer than the installed one gives true. An equal or older one gives false.
     */
    private boolean needUpdate(DataSnapshot dataSnapshot) {
        // currentVersionObject holds the remote value and thisVersionObject the installed one.
        // Example: remote "1.10.0" against installed "1.9.2" compares segment by segment, 10 > 9,
        // so an update is needed.
        DefaultArtifactVersion currentVersionObject = new DefaultArtifactVersion(dataSnapshot.child("android").getValue().toString());
        DefaultArtifactVersion thisVersionObject = new DefaultArtifactVersion(Utils.getAppVersionName());
        return thisVersionObject.compareTo(currentVersionObject) < 0;
    }

    private ValueEventListener getMaintenanceEventListener() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The same listener receives both the maintenance node and the results of the
                // notice query; startMaintenanceAdmin tells them apart by the snapshot's key.
                startMaintenanceAdmin(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Handles two snapshot shapes: the maintenance node itself, whose key is the maintenance key,
     * and the notice query result, whose key is not.
     */
    private void startMaintenanceAdmin(DataSnapshot dataSnapshot) {
        // An empty maintenance node or an empty notice result starts the app normally.
        if (dataSnapshot.getValue() == null) {
            startActualApp();
            return;
        }
        // Notice query branch: the snapshot is a map of notice key to notice fields.
        if (!Objects.equals(dataSnapshot.getKey(), KeyHelper.getMaintenanceKey())) {
            try {
                // A notice without a type field throws a NullPointerException at the equals call
                // below, which the catch turns into a normal app start.
                HashMap<String, HashMap<String, Object>> data = (HashMap<String, HashMap<String, Object>>) dataSnapshot.getValue();
                String gNoticeKey = null;
                HashMap<String, HashMap<String, Object>> notices = new HashMap<>();
                if (!data.isEmpty()) {
                    // Every maintenance-type notice is kept, but gNoticeKey ends as the last one
                    // met, and HashMap iteration order is unspecified, so which notice is chosen
                    // is not fixed.
                    for (String key : data.keySet()) {
                        HashMap<String, Object> notice = data.get(key);
                        if (notice.get(KEY_TYPE).equals(KEY_MAINTENANCE)) {
                            notices.put(key, notice);
                            gNoticeKey = key; // 최고 공지 한개만 띄워야 함. 관리안할시 제일 마지막에 것만 뜸
                        }
                    }
                }
                // gNoticeKey is null exactly when no maintenance notice was found, so both checks
                // agree.
                if (notices.isEmpty() || gNoticeKey == null) {
                    startActualApp();
                } else {
                    String finalGNoticeKey = gNoticeKey;
                    UserDAO userDAO = new UserDAO(context);
                    // The server decides whether this user may bypass maintenance: data 1 starts
                    // the app, anything else shows the chosen maintenance notice.
                    userDAO.getMaintenanceAdmin(new NetworkListener.RetroGenericResopnseListener<ResponseAdmin>() {
                        @Override
                        public void onResponse(ResponseAdmin response) {
                            super.onResponse(response);
                            if (response.getData() == 1) { // 접속 가능하면 전체공지는 생락.
                                startActualApp();
                            } else {
                                HashMap<String, Object> m = notices.get(finalGNoticeKey);
                                locateListener.showNoticeDialog(new NoticeInfo(finalGNoticeKey, m), DatabaseReferenceDAO.this);
                            }
                        }
                    }, new NetworkListener.RetroErrorListener() {
                        @Override
                        public void onErrorResponse(int errorCode) {
                            // 503 is treated as maintenance and shows the notice; any other error
                            // starts the app.
                            if (errorCode == 503) {
                                HashMap<String, Object> m = notices.get(finalGNoticeKey);
                                locateListener.showNoticeDialog(new NoticeInfo(finalGNoticeKey, m), DatabaseReferenceDAO.this);
                            } else {
                                startActualApp();
                            }
                        }
                    });
                }
            } catch (NullPointerException e) {
                startActualApp();
            }
        } else {
            // A true "status" means maintenance is active.
            boolean isUnderMaintenance = Boolean.parseBoolean(dataSnapshot.child("status").getValue().toString());

            if (isUnderMaintenance) {
                // allowAccess true means some users may still enter, so the admin check decides.
                if (Boolean.parseBoolean(dataSnapshot.child("allowAccess").getValue().toString())) {
                    // 권한 검사하고 들어가야함.
                    UserDAO userDAO = new UserDAO(context);
                    userDAO.getMaintenanceAdmin(new NetworkListener.RetroGenericResopnseListener<ResponseAdmin>() {
                        @Override
                        public void onResponse(ResponseAdmin response) {
                            super.onResponse(response);
                            // A non-admin gets the notice query, whose result returns to this
                            // method through the key check above and picks a maintenance notice to
                            // show.
                            if (response.getData() == 1) {
                                startActualApp();
                            } else {
                                databaseReference.child(KeyHelper.getNoticeChildKey())
                                        .orderByChild(KEY_FIREBASE_NOTICE_ORDER)
                                        .equalTo(true)
                                        .addListenerForSingleValueEvent(getMaintenanceEventListener());
                            }
                        }
                    }, new NetworkListener.RetroErrorListener() {
                        @Override
                        public void onErrorResponse(int errorCode) {
                            // For error codes other than 503, the notice query runs as for a
                            // non-admin.
                            if (errorCode == 503) {
                                // The confirm button re-reads the maintenance node, so each
                                // confirm repeats the whole maintenance check until it passes.
                                EventBus.getDefault().post(new DialogEvent(
                                        LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_status_inspect),
                                        LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                        v -> databaseReference.child(KeyHelper.getMaintenanceKey()).addListenerForSingleValueEvent(getMaintenanceEventListener())));
                            } else {
                                databaseReference.child(KeyHelper.getNoticeChildKey())
                                        .orderByChild(KEY_FIREBASE_NOTICE_ORDER)
                                        .equalTo(true)
                                        .addListenerForSingleValueEvent(getMaintenanceEventListener());
                            }
                        }
                    });
                } else {
                    // Same dialog as the 503 case: no access is allowed, and confirming re-runs
                    // the maintenance check.
                    EventBus.getDefault().post(new DialogEvent(
                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_status_inspect),
                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                            view -> databaseReference.child(KeyHelper.getMaintenanceKey()).addListenerForSingleValueEvent(getMaintenanceEventListener())));
                }
            } else {
                // status false: no maintenance, start normally.
                startActualApp();
            }
        }
    }

    /**
     * The first-launch preference is only read here, never written, so the flag must be cleared
     * elsewhere for the normal path to be taken.
     */
    private void startActualApp() {
        if (isFirstLaunch()) {
            Intent permissionIntent = new Intent(context, PermissionRequestActivity.class);
            context.startActivity(permissionIntent);
            ((Activity) context).finish();
        } else {
            Utils.startSns(context, intent);
        }
    }

    private boolean isFirstLaunch() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference defaults to true, so a fresh install counts as a first launch.
        return pref.getBoolean(context.getString(R.string.pref_key_is_first_launch), true);
    }

    private void locateToMarket() {
        final String appPackageName = context.getPackageName();
        try {
            // Opens the installed store app by its market scheme; when no activity can handle it,
            // the catch opens the web store page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Independent of getVersionEvent; fetches only notices whose order flag is true and hands them
     * to the info listener.
     */
    public void getInfoEvent() {
        databaseReference.child(KeyHelper.getNoticeChildKey())
                .orderByChild(KEY_FIREBASE_NOTICE_ORDER)
                .equalTo(true)
                .addListenerForSingleValueEvent(getInfoEventListener());
    }

    private ValueEventListener getInfoEventListener() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Loads the saved holder so earlier "don't show again" choices are known before
                // merging.
                noticeInfoHolder = NoticeInfoHolder.getNoticeInfoHolder(context);
                HashMap<String, NoticeInfo> noticeInfos = new HashMap<>();
                try {
                    // When no notice matches, the value is null, requireNonNull throws, and the
                    // catch only prints the trace, so no notice is shown.
                    HashMap<String, HashMap<String, Object>> data = (HashMap<String, HashMap<String, Object>>) dataSnapshot.getValue();
                    if (!Objects.requireNonNull(data).isEmpty()) {
                        for (String key : data.keySet()) {
                            HashMap<String, Object> notice = data.get(key);
                            if (!notice.get(KEY_TYPE).equals(KEY_MAINTENANCE)) { // 공지가 비트별 제외.
                                // A key seen before with noShow set keeps its saved object,
                                // including its stored day; a new key, or one saved without
                                // noShow, gets a fresh NoticeInfo from the remote fields.
                                if (noticeInfoHolder.getNoticeInfo(key) == null) { // 처음 정보에 대해서
                                    noticeInfos.put(key, new NoticeInfo(key, notice));
                                } else if (noticeInfoHolder.getNoticeInfo(key).isNoShow()) { // 공지 조회 값이 이전에 있는 이후로 noShow 값이 참일 때만 저장한 객체를 noticeInfos에 추가
                                    noticeInfos.put(key, noticeInfoHolder.getNoticeInfo(key));
                                } else { // 만약 공지 조회 값이 이전에 있는 이후로 noShow 값이 거짓일 때 새로만든 객체를 noticeInfos에 추가
                                    noticeInfos.put(key, new NoticeInfo(key, notice));
                                }
                            }
                        }
                    }

                    // The holder is overwritten only when at least one non-maintenance notice
                    // qualifies; otherwise the saved holder stays and may still show one of its
                    // notices.
                    if (noticeInfos.size() > 0) {
                        noticeInfoHolder.setNoticeInfos(noticeInfos);
                        noticeInfoHolder.setKeys(new ArrayList<>(noticeInfos.keySet()));
                        noticeInfoHolder.saveToPreference(context);
                    }

                    if (!noticeInfoHolder.isEmpty()) {
                        // Only the first notice to show is opened here; the rest follow one by one
                        // through Callback.
                        String key = noticeInfoHolder.getShouldShowKey();
                        if (key != null)
                            locateListener.showNoticeDialog(noticeInfoHolder.getNoticeInfo(key), DatabaseReferenceDAO.this);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }

    /**
     * Called when the user closes a notice dialog. If noShowAnymore is true, the notice gets
     * today's day and noShow set. The holder is then saved, and the next key from
     * getNextShouldShowKey, if any, is shown, so notices chain one after another.
     */
    @Override
    public void Callback(String key, boolean noShowAnymore) {
        // The key is looked up in the holder's key list and read back by index, which gives the
        // same key whenever it is in the list.
        int index = noticeInfoHolder.getKeys().indexOf(key);
        if (noShowAnymore) {
            noticeInfoHolder.getNoticeInfo(noticeInfoHolder.getKeys().get(index)).setDay(TimeHelper.getDay());
            noticeInfoHolder.getNoticeInfo(noticeInfoHolder.getKeys().get(index)).setNoShow(true);
        }
        // Saved on every close, whatever the choice, so the stored state follows each dialog.
        noticeInfoHolder.saveToPreference(context);
        String nextDefaultKey = noticeInfoHolder.getNextShouldShowKey(key);
        if (nextDefaultKey != null) {
            locateListener.showNoticeDialog(noticeInfoHolder.getNoticeInfo(nextDefaultKey), DatabaseReferenceDAO.this);
        }
    }

}
