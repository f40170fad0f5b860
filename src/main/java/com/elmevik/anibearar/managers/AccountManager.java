/*
 * Keeps one shared account state for the app: member and guest tokens and user indexes, AR zone
 * values, the cached self User, and dialog and popup flags, each held in a field that getters fill
 * from secure preferences and setters write through to them. Login, social-link and signup calls
 * go through the DAOs, wrapped in listeners that persist a LoginInfoHolder. Intent-driven OAuth
 * flows go through AuthClientManager, refresh tokens on 401 and end in startLoginDivision. Logout
 * wipes preferences and fields, then signs in as a guest. Pending video uploads are saved per
 * email and rebuilt with retries.
 */
package com.elmevik.anibearar.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.valdavo.andauthclientproject.AuthClientManager;
import com.valdavo.andauthclientproject.GuestLoginProcess;
import com.valdavo.andauthclientproject.LoginProcess;
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener;
import com.valdavo.andauthclientproject.models.OAuth2Token;
import com.valdavo.andauthclientproject.models.UserInfo;
import com.valdavo.andauthclientproject.utils.AuthClientUtils;
import com.elmevik.anibearar.AbstractValdavoActivity;
import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.AuthenticationDAO;
import com.elmevik.anibearar.dao.DatabaseReferenceDAO;
import com.elmevik.anibearar.dao.MeDAO;
import com.elmevik.anibearar.dao.UserDAO;
import com.elmevik.anibearar.dao.VideoDAO;
import com.elmevik.anibearar.dao.VimeoDAO;
import com.elmevik.anibearar.dto.TokenInfo;
import com.elmevik.anibearar.interfaces.ActivityResultCommunicator;
import com.elmevik.anibearar.models.GoogleStorage;
import com.elmevik.anibearar.models.GsonUploadNotification;
import com.elmevik.anibearar.models.GsonUploadNotifications;
import com.elmevik.anibearar.models.LocalPost;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.LoginInfoHolder;
import com.elmevik.anibearar.models.NoticeInfoHolder;
import com.elmevik.anibearar.models.UploadNotification;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.ResponseAuthToken;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.models.responses.ResponseUser;
import com.elmevik.anibearar.services.PostUploadService;
import com.elmevik.anibearar.ui.widgets.CustomToast;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.database.LocalDbConnector;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.stringhelper.StringHelper;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * One eagerly created instance, returned by getInstance, is shared by every caller, so each field
 * below is process-wide state that any screen can read or change.
 */
public class AccountManager extends WeakReferenceObservable {
    private static final String TAG = "elmevik:AccountManager";
    /**
     * Authorize 토큰
     */
    private String authorizationToken = "";
    /**
     * Guest counterpart of authorizationToken. An empty string means not loaded yet, so
     * getGuestAuthToken re-reads secure preferences whenever this field is empty.
     */
    private String guestAuthToken = "";
    /**
     * Loaded together with authorizationToken by getAuthorizationToken, or alone by getUserIdx. It
     * is emptied by clearAuthInfo and clearLoginInfo.
     */
    private String userIdx = "";
    /**
     * Loaded with guestAuthToken by getGuestAuthToken, or alone by getGuestUserIdx. An empty value
     * makes the next read go back to preferences.
     */
    private String guestUserIdx = "";
    /**
     * Stays empty until setArZoneCode runs. Until then getArZoneCode reads preferences on every
     * call without caching the value it finds.
     */
    private String arZoneCode = "";

    /**
     * AR존 포인트 상태에 따른 Ribbon 값 설정용
     */
    private String arZoneRewardRibbon;
    /**
     * initGoogleStorage sets this field directly. getGoogleAuthorizationToken loads it from
     * preferences only while it is empty, and after that it keeps returning the in-memory value.
     */
    private String googleAuthorizationToken = "";
    private GoogleStorage googleStorage;
    /**
     * Starts true and is set to false by clearLoginData. The upload success callbacks in
     * getUploadNotifications read it to decide whether to show the completion toast.
     */
    private boolean needUploadCompletePopup = true;
    /**
     * Held only in memory: it is not written to preferences, and clearLoginInfo does not reset it,
     * so it keeps its value until the process ends.
     */
    private boolean isFirstRegisteredUser = false;
    /**
     * Memory-only flag read and written through its getter and setter. Logout does not touch it.
     */
    private boolean canClickHashtag = true;
    /**
     * The last dialog passed to setAlertDialog. isShowingDialog and dismissDialog both treat null
     * as no dialog, so calling them before any dialog is registered does nothing.
     */
    private AlertDialog alertDialog;
    /**
     * Set by setEmail and by a successful login, and cleared to an empty string by clearLoginInfo.
     * getEmail falls back to preferences without storing what it reads here.
     */
    private String userEmail;
    /**
     * Replaced on each successful getSelfModelFromServer response and set to null by
     * clearLoginInfo, so callers must handle null after logout or before the first fetch.
     */
    private User self;

    public void setAlertDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    public boolean isShowingDialog() {
        if(alertDialog == null) return false;
        return alertDialog.isShowing();
    }

    public void dismissDialog() {
        if(alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public interface ObservableKey {
        int IMAGE_UPDATE = 1;
    }

    /**
     * Built when the class loads. The private constructor blocks any other instance, so every
     * getInstance call sees the same fields.
     */
    private static AccountManager instance = new AccountManager();
    private AccountManager() {}
    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Prefers the in-memory value. Otherwise it reads the secure preference on each call without
     * caching it, and returns an empty string when nothing was ever stored.
     */
    public String getRewardRibbon(Context context){
        if (!StringHelper.isNullOrEmpty(arZoneRewardRibbon))
            return arZoneRewardRibbon;

        SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
        return preferences.getString(context.getString(R.string.secure_pref_key_arzone_reward_ribbon), "");
    }


    /**
     * The preference write goes through apply, which is asynchronous. The field is also set, so
     * the next getRewardRibbon returns the new value at once even before the write reaches disk.
     */
    public void setRewardRibbon(Context context, String arZoneRewardRibbon){
        SecuredPreferenceManager
                .getPreferences(context)
                .edit()
                .putString(context.getString(R.string.secure_pref_key_arzone_reward_ribbon), arZoneRewardRibbon)
                .apply();
        this.arZoneRewardRibbon = arZoneRewardRibbon;
    }

    /**
     * Like getRewardRibbon, a preference hit is returned but not cached, so an empty field means a
     * preference read on every call.
     */
    public String getEmail(Context context) {
        if(!StringHelper.isNullOrEmpty(userEmail)) return userEmail;
        SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
        return preferences.getString(context.getString(R.string.secure_pref_key_email), "");
    }

    public void setEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getArZoneCode(Context context) {
        if(!StringHelper.isNullOrEmpty(arZoneCode)) return arZoneCode;
        SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
        return preferences.getString(context.getString(R.string.secure_pref_key_arzone_coupon_code), "");
    }

    /**
     * Uses the application context, so it can run without a caller context. It writes empty
     * strings instead of removing keys, and the getters then return an empty string either way.
     */
    public void clearArZoneInfo(){
        Context context = ValdavoApp.getAppContext();
        this.arZoneCode = "";
        this.arZoneRewardRibbon = "";
        SecuredPreferenceManager
                .getPreferences(context)
                .edit()
                .putString(context.getString(R.string.secure_pref_key_arzone_coupon_code), arZoneCode)
                .putString(context.getString(R.string.secure_pref_key_arzone_reward_ribbon), arZoneRewardRibbon)
                .apply();
    }

    /**
     * Writes storage first and then the field. getArZoneCode uses the field from then on.
     */
    public void setArZoneCode(Context context, String arZoneCode) {
        SecuredPreferenceManager
                .getPreferences(context)
                .edit()
                .putString(context.getString(R.string.secure_pref_key_arzone_coupon_code), arZoneCode)
                .apply();
        this.arZoneCode = arZoneCode;
    }


    /**
     * 앱이 켜졌을 때나 로드시, 서버 업로드 상태를 팝업으로 띄워야 하는지 아닌지 판단합니다.
     */
    public void setNeedUploadCompletePopup(boolean needUploadCompletePopup) {
        this.needUploadCompletePopup = needUploadCompletePopup;
    }

    public boolean isNeedUploadCompletePopup() {
        return this.needUploadCompletePopup;
    }

    /**
     * On a cache miss it loads both the token and the user index from preferences in one step, so
     * a following getUserIdx uses the cached index. If the stored token is empty, it returns an
     * empty string and the next call reads preferences again.
     */
    public String getAuthorizationToken(Context context) {
        if (!StringHelper.isNullOrEmpty(authorizationToken))
            return authorizationToken;

        SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
        authorizationToken = preferences.getString(context.getString(R.string.secure_pref_key_token), "");
        userIdx = preferences.getString(context.getString(R.string.secure_pref_key_user_idx), "");
        return authorizationToken;
    }

    public void setAuthTokenInfo(Context context, ResponseAuthToken authToken){
        // This checks the tokens already stored (isLoggedIn), not the one passed in, so the
        // persisted auth state must be saved before this is called.
        if(isLoggedIn(context)){
            // Guest token and index are wiped whenever a member session already exists, so one
            // member login does not leave guest credentials beside it.
            clearGuestInfo();
        }
        // The fields are set before the asynchronous preference write, so any getter called right
        // after sees the new token and index without waiting for storage.
        authorizationToken = authToken.getToken();
        userIdx = authToken.getUserId();
        SecuredPreferenceManager
                .getPreferences(context)
                .edit()
                .putString(context.getString(R.string.secure_pref_key_token),
                        authToken.getToken())
                .putString(context.getString(R.string.secure_pref_key_user_idx),
                        authToken.getUserId())
                .apply();
    }

    // 테스트 코드
    public void setAuthTokenTest(Context context){
        // Writes only the token key, not the user index and not the cached field.
        // getAuthorizationToken returns this fixed value only while its field is empty.
        SecuredPreferenceManager
                .getPreferences(context)
                .edit()
                .putString(context.getString(R.string.secure_pref_key_token),
                        "TEST_AUTH_TOKEN_PLACEHOLDER")
                .apply();
    }

    public void setGuestAuthTokenInfo(Context context, ResponseAuthToken authToken){
        // Mirror of setAuthTokenInfo: when AuthClientManager already holds a guest access token,
        // the member token and index are cleared before the guest values are stored.
        if(isGuestLoggedIn(context)){
            clearAuthInfo();
        }
        guestAuthToken = authToken.getToken();
        guestUserIdx = authToken.getUserId();
        SecuredPreferenceManager
                .getPreferences(context)
                .edit()
                .putString(context.getString(R.string.secure_pref_key_guest_token),
                        guestAuthToken)
                .putString(context.getString(R.string.secure_pref_key_guest_user_idx),
                        guestUserIdx)
                .apply();
    }

    /**
     * Loads both the guest token and the guest index on a miss, the same way getAuthorizationToken
     * does for the member pair.
     */
    public String getGuestAuthToken(Context context) {
        if (!StringHelper.isNullOrEmpty(this.guestAuthToken))
            return guestAuthToken;

        SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
        guestAuthToken = preferences.getString(context.getString(R.string.secure_pref_key_guest_token), "");
        guestUserIdx = preferences.getString(context.getString(R.string.secure_pref_key_guest_user_idx), "");
        return guestAuthToken;
    }

    /**
     * Writes to storage only when a guest token or index exists. Calling the getters first also
     * pulls stored values into the fields, so the check sees persisted data and not just what is
     * in memory.
     */
    public void clearGuestInfo(){
        Context context = ValdavoApp.getAppContext();
        if(!StringHelper.isNullOrEmpty(getGuestAuthToken(context)) || !StringHelper.isNullOrEmpty(getGuestUserIdx(context))) {
            guestAuthToken = "";
            guestUserIdx = "";
            SecuredPreferenceManager
                    .getPreferences(context)
                    .edit()
                    .putString(context.getString(R.string.secure_pref_key_guest_token),
                            guestAuthToken)
                    .putString(context.getString(R.string.secure_pref_key_guest_user_idx),
                            guestUserIdx)
                    .apply();
        }
    }

    /**
     * Same rule as clearGuestInfo for the member pair: a read through the getters first, then
     * empty strings written only if either value was non-empty.
     */
    public void clearAuthInfo(){
        Context context = ValdavoApp.getAppContext();
        if(!StringHelper.isNullOrEmpty(getAuthorizationToken(context)) || !StringHelper.isNullOrEmpty(getUserIdx(context))) {
            userIdx = "";
            authorizationToken = "";
            SecuredPreferenceManager
                    .getPreferences(context)
                    .edit()
                    .putString(context.getString(R.string.secure_pref_key_token),
                            authorizationToken)
                    .putString(context.getString(R.string.secure_pref_key_user_idx),
                            userIdx)
                    .apply();
        }
    }

    /**
     * Lazy load: preferences are read only while the field is empty. An empty stored value leaves
     * the field empty, so the next call reads again.
     */
    public String getGoogleAuthorizationToken(Context context) {
        if (StringHelper.isNullOrEmpty(googleAuthorizationToken)) {
            SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
            String key = context.getString(R.string.secure_pref_key_google_token);
            googleAuthorizationToken = preferences.getString(key, "");
        }
        return googleAuthorizationToken;
    }

    /**
     * Writes only the preference. The in-memory googleAuthorizationToken is set separately, for
     * example by initGoogleStorage.
     */
    public void setGoogleAuthorizationToken(Context context, String token) {
        SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
        String key = context.getString(R.string.secure_pref_key_google_token);
        preferences.edit().putString(key, token).apply();
    }

    /**
     * Keeps the storage object and stores its token both in memory and in secure preferences, so
     * getGoogleAuthorizationToken returns it without a preference read.
     */
    public void initGoogleStorage(Context context, GoogleStorage googleStorage) {
        this.googleStorage = googleStorage;
        this.googleAuthorizationToken = googleStorage.getToken();
        setGoogleAuthorizationToken(context, googleStorage.getToken());
    }

    /**
     * Defaults to false, so the guide counts as not clicked until clickQuickGuide stores true.
     * clearLoginData carries this flag across its wipe.
     */
    public boolean isClickedQuickQuide(Context context) {
        return SecuredPreferenceManager.getPreferences(context).getBoolean(context.getString(R.string.secure_pref_key_quick_guide), false);
    }

    public void clickQuickGuide(Context context) {
        SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
        preferences.edit().putBoolean(context.getString(R.string.secure_pref_key_quick_guide), true).apply();
    }

    /**
     * 로그인 후, 최초 메인 화면 진입시에만 가이드를 띄우기 위해 판단하는 용도
     *
     * @return 가이드를 띄워야하는지 아닌지 판단하고 반환
     */
    public boolean isFirstOncreate(Context context) {
        // Defaults to true when the key is missing. clearLoginData clears secure preferences
        // without restoring this key, so after a logout the next login sees true again.
        return SecuredPreferenceManager.getPreferences(context).getBoolean(context.getString(R.string.secure_pref_key_first_oncreate), true);
    }

    /**
     * 로그인 후, 최초 메인 화면을 제외한 나머지 화면에만 가이드가 뜨도록 설정함.
     */
    public void setFirstOncreate(Context context) {
        // Flips the flag to false. Later isFirstOncreate calls return false until the preference
        // is cleared.
        SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
        preferences.edit().putBoolean(context.getString(R.string.secure_pref_key_first_oncreate), false).apply();
    }

    public User getSelf() {
        return self;
    }

    public void setSelf(User self) {
        this.self = self;
    }

    /**
     * Wipes nearly all stored account data. A few values are read first and written back after the
     * clear so they survive: the quick-guide flag, the upload notifications JSON, the guest
     * credentials and the first-launch flag.
     */
    public void clearLoginData(Context context) {
        // Read before the preferences are cleared, because the check below needs the stored upload
        // queue.
        GsonUploadNotifications gsonUploadNotification = getGsonUploadNotifications();

        // 마지막 계정의 포스팅이 끝났으므로 LocalDB를 초기화합니다.
        if (gsonUploadNotification != null) {
            HashMap<String, List<GsonUploadNotification>> notificationMap = gsonUploadNotification.getUploadNotificationsHashMap();
            // The local database is cleared only when a map was stored and is empty. When nothing
            // was stored, Gson returns null for the empty string and the database is kept.
            if (notificationMap != null && notificationMap.size() <= 0) {
                LocalDbConnector.clearDb(context);
            }
        }

        // These values are read before clear(), so they can be put back into the same editor.
        SharedPreferences prefs = SecuredPreferenceManager.getPreferences(context);
        boolean needGuideScreen = prefs.getBoolean(context.getString(R.string.secure_pref_key_quick_guide), false);
        String gsonNotifications = prefs.getString(context.getString(R.string.secure_pref_key_upload_notification), "");
        String guestAuthToken = "";
        String guestUserIdx = "";

        // Guest credentials are carried over only when the member index differs from the guest
        // index. Example: member "12" and guest "34" keep the guest pair. If both are empty, they
        // are equal, and empty guest values are written.
        if(!getUserIdx(context).equals(getGuestUserIdx(context)))  {
            guestAuthToken = getGuestAuthToken(context);
            guestUserIdx = getGuestUserIdx(context);
        }

        // In one SharedPreferences editor, clear() is applied before any put regardless of call
        // order, so the restored values and the empty member token and index are what remain.
        prefs.edit()
                .clear()
                .putBoolean(context.getString(R.string.secure_pref_key_quick_guide), needGuideScreen)
                .putString(context.getString(R.string.secure_pref_key_upload_notification), gsonNotifications)
                .putString(context.getString(R.string.secure_pref_key_guest_token), guestAuthToken)
                .putString(context.getString(R.string.secure_pref_key_guest_user_idx), guestUserIdx)
                .putString(context.getString(R.string.secure_pref_key_token), "")
                .putString(context.getString(R.string.secure_pref_key_user_idx), "")
                .apply();

        // The first-launch flag defaults to true and is read before the default preferences are
        // cleared, so a device that never launched before stays marked that way.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isFirstLaunch = defaultPrefs.getBoolean(context.getString(R.string.pref_key_is_first_launch), true);
        String isFirstLaunchKey = context.getString(R.string.pref_key_is_first_launch);
        // Taken before the default preferences are cleared and saved back after, so whatever the
        // holder keeps survives the wipe.
        NoticeInfoHolder noticeInfoHolder = NoticeInfoHolder.getNoticeInfoHolder(context);
        defaultPrefs.edit()
                .clear()
                .putBoolean(isFirstLaunchKey, isFirstLaunch)
                .apply();

        noticeInfoHolder.saveToPreference(context);

        // 포스트 업로드가 끝나면 설정되므로, 로그아웃시, 설정값을 초기화 시켜줍니다.
        setNeedUploadCompletePopup(false);

        // Storage now holds empty member values, so emptying the fields makes later getters agree
        // with it. The tab count in ModelManager is reset as well.
        clearLoginInfo();
        ModelManager.getInstance().setTabCount(0);
    }

    /**
     * The resign page opens only when the context is an AbstractValdavoActivity. The access code
     * is fetched on that activity's executor.
     */
    public void locateToResign(final Context context) {
        // The progress dialog is shown before the type check and dismissed on every path: at once
        // for a non-activity context, otherwise after the access code result arrives, whether or
        // not it is empty.
        final SimpleProgressDialog dialog = SimpleProgressDialog.show(context, null);
        if(context instanceof AbstractValdavoActivity) {
            AbstractValdavoActivity valdavoActivity = (AbstractValdavoActivity) context;
            // The request starts on the activity's executor. The callback runs wherever
            // startGetAccessCode's listener fires.
            valdavoActivity.executor.execute(() -> {
                        startGetAccessCode(context, resultAccessCodes -> {

                            // An empty code is how startGetAccessCode reports failure, so the
                            // resign page opens only for a real code.
                            if (!StringHelper.isNullOrEmpty(resultAccessCodes)) {
                                AuthClientManager.callMembershipUnsubscribePage(context,
                                        ((AbstractValdavoActivity) context).authorizationService, resultAccessCodes, R.color.main_bg);
                            }
                            dialog.dismiss();
                        });
                    }
            );
        } else {
            dialog.dismiss();
        }
    }

    /**
     * 로그아웃시 호출하는 함수입니다.
     */
    public void logout(Context context) {

        // The upload service is stopped before any data is wiped, then the member or guest token
        // in AuthClientManager and the AR zone values are cleared. Only after that is a fresh
        // guest token requested.
        SimpleProgressDialog dialog = SimpleProgressDialog.show(context, null);
        context.stopService(new Intent(context, PostUploadService.class));
        clearLoginData(context);

        AuthClientManager.clearAuthOrGuestToken(context);
        clearArZoneInfo();
        GuestLoginProcess.getProcess(context, new LoginProcessListener<OAuth2Token, VolleyError>() {
            @Override
            public void onResponse(OAuth2Token response) {
                // The new guest token is first registered with the server. Only on success is it
                // persisted and checked through guestLoginProcess, which dismisses the dialog. On
                // failure the dialog closes and logout runs again from the top, repeating the wipe
                // and the guest request.
                getInstance().postRegisterValdavo(context, response.getAccessToken(), result -> {

                    if(result) {
                        AuthClientManager.persistGuestAuthState(context, response.getAccessToken(), response.getRefreshToken());
                        guestLoginProcess(context, dialog, response.getAccessToken(),null);
                    } else {
                        dialog.dismiss();
                        logout(context);
                    }
                });
            }

            @Override
            public void onNetworkResponse(int statusCode) {
                Dlog.d("statusCode : " + statusCode);
                dialog.dismiss();

                // A 200 status leaves the work to onResponse. Any other status restarts the app.
                // The dialog is dismissed in both cases.
                if(statusCode != HttpURLConnection.HTTP_OK) {
                    Utils.restart(context, false);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Dlog.e("error : " + error);
                dialog.dismiss();
                // A transport-level error dismisses the dialog and restarts the app, the same as a
                // non-200 status.
                Utils.restart(context, false);
            }
        });
    }

    /**
     * startCheckTokenExpiration reports one of three result types: a UserInfo on success, a
     * VolleyError on error, or an Integer status for a non-200 response. This method branches on
     * those types.
     */
    private void guestLoginProcess(Context context, SimpleProgressDialog dialog, String accessToken, ActivityResultCommunicator<Boolean> activityResultCommunicator) {
        getInstance().startCheckTokenExpiration(context, accessToken, result -> {

            if(result instanceof UserInfo) {
                UserInfo userInfo  = (UserInfo) result;
                // The subject from UserInfo becomes the user id both in AuthClientManager and in
                // the stored guest token info.
                AuthClientManager.setAuthUserId(context, userInfo.getSub());

                // requireNonNull throws if the access token is null, before anything is stored.
                ResponseAuthToken authToken = new ResponseAuthToken(Objects.requireNonNull(accessToken), userInfo.getSub());
                getInstance().setGuestAuthTokenInfo(context, authToken);

                // The dialog and communicator are optional: logout passes a dialog, and
                // startIntentLoginProcess passes a communicator.
                if(dialog != null) dialog.dismiss();
                if(activityResultCommunicator != null) activityResultCommunicator.onResult(true);
                // Once the guest session is stored, the version event is fetched with a null
                // listener, so its result is not reported here.
                new DatabaseReferenceDAO(context).getVersionEvent(null);

            } else {
                Dlog.e("error : " + result);
                if(dialog != null) dialog.dismiss();
                if(activityResultCommunicator != null) activityResultCommunicator.onResult(false);

                int statusCode;
                if(result instanceof VolleyError) {
                    // A VolleyError without a network response maps to 0, which matches no case
                    // below, so only the false result and the log remain.
                    statusCode = ((VolleyError) result).networkResponse != null ? ((VolleyError) result).networkResponse.statusCode : 0;
                } else {
                    // The Integer from onNetworkResponse is unboxed here.
                    statusCode = (int) result;
                }

                switch (statusCode) {
                    case 401:
                        // On 401, the guest refresh token is exchanged. If that succeeds, the
                        // check reruns with the newly stored guest access token. If it fails,
                        // nothing further happens.
                        getInstance().startGetRefreshToken(context, AuthClientManager.getGuestRefreshToken(context), success -> {
                            if (success) {
                                guestLoginProcess(context, dialog, AuthClientManager.getGuestAccessToken(context), activityResultCommunicator);
                            }
                        },"Guest");
                        break;
                    // A 403 runs the full logout, which wipes data and requests a new guest token.
                    case 403:
                        logout(context);
                        break;
                    case 500:
                        Dlog.d("error : " + statusCode);
                        // A 500 logs the code and calls Utils.startSns.
                        Utils.startSns(context);
                        break;
                }
            }
        });
    }

    /**
     * Chooses the activity's login manager by the stored social type string. A non-activity
     * context, a missing LoginInfo, an empty type, or a type other than the four listed does
     * nothing.
     */
    private void socialLogout(Context context) {
        if (context instanceof AbstractValdavoActivity) {
            final AbstractValdavoActivity activity = (AbstractValdavoActivity) context;

            LoginInfo loginInfo = getLoginInfoHolder(context).getLoginInfo();
            if (loginInfo != null) {
                String socialType = loginInfo.getSocialType();
                if (!StringHelper.isNullOrEmpty(socialType)) {
                    if (socialType.equals("google")) {
                        activity.getGoogleLoginManager().logout();
                    } else if (socialType.equals("facebook")) {
                        activity.getFacebookLoginManager().logout();
                    } else if (socialType.equals("kakao")) {
                        activity.getKakaoLoginManager().logout();
                    } else if (socialType.equals("naver")) {
                        activity.getNaverLoginManager().logout();
                    }
                }
            }
        }
    }

    /**
     * Empties only the in-memory account fields. AR zone values, the Google token and the flags
     * are left as they are, and storage is handled by clearLoginData.
     */
    private void clearLoginInfo() {
        userIdx = "";
        authorizationToken = "";
        guestUserIdx = "";
        guestAuthToken = "";
        self = null;
        userEmail = "";
    }


    /**
     * Kept in the default preferences, which clearLoginData wipes except for the first-launch
     * flag, so this value does not survive logout.
     */
    public void setSelfLastUpdatedTime(Context context, String lastUpdatedTime) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String selfLastUpdatedTimeKey = context.getResources().getString(R.string.pref_key_self_last_updated);
        pref.edit().putString(selfLastUpdatedTimeKey, lastUpdatedTime).apply();
    }

    public String getSelfLastUpdatedTime(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String selfLastUpdatedTimeKey = context.getResources().getString(R.string.pref_key_self_last_updated);
        return pref.getString(selfLastUpdatedTimeKey, "");
    }


    /**
     * A signup type other than 0 sends the request to the social login endpoint, and 0 to the
     * email login. The wrapper stores the token, index and LoginInfo before the caller's listener
     * runs. The returned Call lets the caller cancel.
     */
    public Call<JsonObject> login(Context context, LoginInfo loginInfo, NetworkListener.RetroResponseListener<String> loginSuccessListener, NetworkListener.RetroErrorListener errorListener) {
        LoginSuccessListener loginListener = new LoginSuccessListener(context, loginInfo, loginSuccessListener);
        if (loginInfo.getSignupType() != 0) {
            return new AuthenticationDAO(context).socialLogin(loginInfo, loginListener, errorListener);
        }
        return new AuthenticationDAO(context).login(loginInfo, loginListener, errorListener);
    }

    /**
     * Passes the request through without storing the returned token. The caller must call
     * setGuestAuthTokenInfo.
     */
    public Call<ResponseAuthToken> guestLogin(Context context, NetworkListener.RetroGenericResopnseListener<ResponseAuthToken> loginListener, NetworkListener.RetroErrorListener errorListener){
        return new AuthenticationDAO(context).guestLogin(loginListener, errorListener);
    }

    /**
     * Same signup-type branch as login, but on the MeDAO conversion endpoints. The wrapper saves
     * only the email and LoginInfo, not a token.
     */
    public void transformUser(Context context, LoginInfo loginInfo, NetworkListener.RetroResponseListener<String> loginSuccessListener, NetworkListener.RetroErrorListener retroErrorListener) {
        NetworkListener.RetroResponseListener<String> loginListener = new NewLoginInfoSuccessListener(context, loginInfo, loginSuccessListener);
        if (loginInfo.getSignupType() != 0) {
            new MeDAO(context).transformSocialUser(loginInfo, loginListener, retroErrorListener);
        } else {
            new MeDAO(context).transformEmailUser(loginInfo, loginListener, retroErrorListener);
        }
    }

    /**
     * The caller's listener is a raw type, and it is wrapped so that the email and LoginInfo are
     * saved before it runs.
     */
    public void socialSignupRequestAuth(Context context, LoginInfo loginInfo, NetworkListener.RetroResponseListener loginSuccessListener, NetworkListener.RetroErrorListener retroErrorListener){
        NetworkListener.RetroResponseListener<String> loginListener = new NewLoginInfoSuccessListener(context, loginInfo, loginSuccessListener);
        new AuthenticationDAO(context).socialSignupRequestAuth(loginInfo, loginListener, retroErrorListener);
    }

    public Call<Void> connectSocial(Context context, LoginInfo loginInfo, NetworkListener.RetroResponseListener<String> loginSuccessListener, NetworkListener.RetroErrorListener retroErrorListener) {
        NetworkListener.RetroResponseListener<String> loginListener = new NewLoginInfoSuccessListener(context, loginInfo, loginSuccessListener);
        return new MeDAO(context).connectSocial(loginInfo, loginListener, retroErrorListener);
    }

    /**
     * After the server confirms, the wrapper notifies the caller first and then removes the
     * matching LoginInfo from the stored holder.
     */
    public void disconnectSocial(Context context, String socialProviderType, String socialId, NetworkListener.RetroResponseListener<String> logoutSuccessListener, NetworkListener.RetroErrorListener retroErrorListener) {
        NetworkListener.RetroResponseListener<String> logoutListener = new DisconnectSocialSuccessListener(context, socialProviderType, logoutSuccessListener);
        new MeDAO(context).disconnectSocial(socialProviderType, socialId, logoutListener, retroErrorListener);
    }

    /**
     * Uses the cached or stored user index. On success it rebuilds self from the channel response,
     * persists the email and the password flag, and only then forwards the response.
     */
    public void getSelfModelFromServer(Context context, NetworkListener.RetroGenericResopnseListener<ResponseChannel> activityResponseListener, NetworkListener.RetroErrorListener retroErrorListener) {
        UserDAO userDAO = new UserDAO(context);
        userDAO.getUserChannel(getUserIdx(context), new NetworkListener.RetroGenericResopnseListener<ResponseChannel>() {
            @Override
            public void onResponse(ResponseChannel response) {
                super.onResponse(response);
                ResponseUser selfUser = response.getChannel();
                self = User.Builder.getBuilder(selfUser.getUser_idx())
                        .setFollowing(selfUser.isFollowing())
                        .setFollowerCount(selfUser.getSubscriber_count())
                        .setFollowingCount(selfUser.getSubscribee_count())
                        .setPostCount(selfUser.getPost_count())
                        .setNickname(selfUser.getNickname())
                        .setProfileUrl(selfUser.getProfileUrl())
                        .setImageSet(selfUser.isPhoto())
                        .setEmail(selfUser.getEmail())
                        .build();

                // 회원레벨: 1- 비밀번호를 가진 회원, 2-Google 3-Facebook 4-Line 5-Kakao 6-Naver 7-Instagram 8-Twitter 9-Apple
                boolean hasPassword = (selfUser.getLevel() == 1);
                // Level 1 is the only level treated as having a password. The email written here
                // comes from the freshly built self.
                SecuredPreferenceManager.getPreferences(context)
                        .edit()
                        .putString(context.getString(R.string.secure_pref_key_email), self.getEmail())
                        .putBoolean(context.getString(R.string.secure_pref_key_has_password), hasPassword)
                        .apply();

                if (activityResponseListener != null) {
                    activityResponseListener.onResponse(response);
                }
            }
        }, retroErrorListener);
    }

    /**
     * Lazy load with the same empty-string rule as the token getters. It never touches the token
     * field.
     */
    public String getUserIdx(Context context) {
        if (StringHelper.isNullOrEmpty(userIdx)) {
            SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
            userIdx = preferences.getString(context.getString(R.string.secure_pref_key_user_idx), "");
        }
        return userIdx;
    }

    public String getGuestUserIdx(Context context) {
        if (StringHelper.isNullOrEmpty(guestUserIdx)) {
            SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
            guestUserIdx = preferences.getString(context.getString(R.string.secure_pref_key_guest_user_idx), "");
        }
        return guestUserIdx;
    }

    /**
     * A user counts as logged in when AuthClientManager holds a non-empty access token (web login)
     * or the secure preferences hold a member token (the app's own API logins).
     */
    public boolean isLoggedIn(Context context) {
        // The AuthClientManager token is checked first. getAuthorizationToken runs only when that
        // one is empty, and it may load the member pair from preferences as a side effect.
        return !StringHelper.isNullOrEmpty(AuthClientManager.getAuthAccessToken(context))
                || !StringHelper.isNullOrEmpty(getAuthorizationToken(context));
    }

    /**
     * Checks only AuthClientManager's guest token, not the guestAuthToken field.
     */
    public boolean isGuestLoggedIn(Context context) {
        return !StringHelper.isNullOrEmpty(AuthClientManager.getGuestAccessToken(context));
    }

    /**
     * Reads the expiry from the middle dot-separated segment of the token. Example: "a.b.c" splits
     * into three parts and "b" is decoded. An empty token splits into one part, so index 1 throws,
     * and like any other exception here that returns false, meaning not expired.
     */
    public boolean isTokenExpire(Context context){
        try {
            String[] split_string = getAuthorizationToken(context).split("\\.");
            String base64EncodedBody = split_string[1];
            com.google.gson.Gson gson = new com.google.gson.Gson();

            TokenInfo tokenInfo = gson.fromJson(getJson(base64EncodedBody), TokenInfo.class);
            return TimeHelper.isExpireToken(tokenInfo.getExp());
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same decoding as isTokenExpire, applied to the guest token. Any parse failure also reports
     * false.
     */
    public boolean isGuestTokenExpire(Context context){
        try {
            String[] split_string = getGuestAuthToken(context).split("\\.");
            String base64EncodedBody = split_string[1];
            com.google.gson.Gson gson = new com.google.gson.Gson();

            TokenInfo tokenInfo = gson.fromJson(getJson(base64EncodedBody), TokenInfo.class);
            return TimeHelper.isExpireToken(tokenInfo.getExp());
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        // URL_SAFE decoding accepts the '-' and '_' alphabet that token segments use. The bytes
        // are read as UTF-8 JSON.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

    /**
     * Kept in default preferences, so clearLoginData wipes it as well.
     */
    public void saveLastLoginEmail(Context context, String email) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String emailKey = context.getString(R.string.pref_key_last_login_email);
        pref.edit().putString(emailKey, email).apply();
    }

    /**
     * Stored under a literal key in default preferences. getNetWorkType returns 0 when nothing is
     * stored, including after clearLoginData.
     */
    public void saveNetWorkType(int networkType) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ValdavoApp.getAppContext());
        pref.edit().putInt("networkType", networkType).apply();
    }

    public int getNetWorkType() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ValdavoApp.getAppContext());
        return pref.getInt("networkType", 0);
    }

    /**
     * Loads the stored holder and adds the entry, but does not save. Every caller must call
     * saveToPreference on the result.
     */
    private LoginInfoHolder getLoginInfoHolderWithLoginInfoAdded(Context context, LoginInfo loginInfo) {
        LoginInfoHolder loginInfoHolder = getLoginInfoHolder(context);
        loginInfoHolder.addLoginInfo(loginInfo);
        return loginInfoHolder;
    }

    /**
     * Returns a new empty holder when the key is missing. Otherwise Gson builds a new object from
     * the stored JSON on every call, so changes are lost unless saved.
     */
    public LoginInfoHolder getLoginInfoHolder(Context context) {
        String key = context.getString(R.string.secure_pref_key_login_info_holder);
        String json = SecuredPreferenceManager.getPreferences(context).getString(key, null);
        return json == null ? new LoginInfoHolder() : new Gson().fromJson(json, LoginInfoHolder.class);
    }

    public void setFirstRegisteredUser(boolean isFirstRegisteredUser) {
        this.isFirstRegisteredUser = isFirstRegisteredUser;
    }

    public boolean isFirstRegisteredUser() {
        return this.isFirstRegisteredUser;
    }

    public boolean isCanClickHashtag() {
        return canClickHashtag;
    }

    public void setCanClickHashtag(boolean canClickHashtag) {
        this.canClickHashtag = canClickHashtag;
    }

    /**
     * Rebuilds the upload queue for the current email from the stored JSON. For each entry it
     * loads the local post by row index, wraps it with new DAOs, registers success and failure
     * callbacks, and may retry at once. It returns only the entries that were built.
     */
    public List<UploadNotification> getUploadNotifications() {
        List<UploadNotification> result = new ArrayList<>();
        LoginInfoHolder holder = AccountManager.getInstance().getLoginInfoHolder(ValdavoApp.getAppContext());
        LoginInfo loginInfo = holder.getLoginInfo();
        List<GsonUploadNotification> notifications = null;


        GsonUploadNotifications uploadNotifications = getGsonUploadNotifications();

        // An entry list is looked up only when stored data, a LoginInfo and its email all exist.
        // Otherwise the result stays empty.
        if (getGsonUploadNotifications() != null && loginInfo != null && loginInfo.getEmail() != null) {
            notifications = uploadNotifications.getUploadNotificationsHashMap().get(loginInfo.getEmail());
        }

        if (notifications != null && notifications.size() > 0) {
            for (GsonUploadNotification n : notifications) {
                try {
                    // A NullPointerException while building an entry, for example when the lookup
                    // yields no post, is caught below. That entry is dropped and the loop goes on.
                    LocalPost post = LocalDbConnector.getLocalPost(FacebookSdk.getApplicationContext(), n.getRowIdx());
                    post.setVideoUrl(n.getVideoUrl());
                    post.setVideoId(n.getVideoId());
                    VimeoDAO vimeoDAO = new VimeoDAO(ValdavoApp.getAppContext());
                    VideoDAO videoDAO = new VideoDAO(ValdavoApp.getAppContext());

                    UploadNotification uploadNotification = new UploadNotification(n.getRowIdx(), post, vimeoDAO, videoDAO, n.getUploadState());
                    result.add(uploadNotification);

                    // The encoding-service switch chooses VideoDAO or VimeoDAO.
                    // saveGsonUploadNotifications and onUploadFailed use the same switch, so all
                    // three must agree on it.
                    if(Utils.enableEncodingService()) {
                        videoDAO.setUpRequest(post, new NetworkListener.RetroResponseListener<String>() {
                            @Override
                            public void onResponse(String response) {
                                super.onResponse(response);
                                Dlog.i("Video Upload Success : " + response);

                                // On success, the copy held by ModelManager under the same row
                                // index is marked 300. The local uploadNotification object is not
                                // changed.
                                if (ModelManager.getInstance().getUploadNotification(uploadNotification.getRowIdx())!=null){
                                    ModelManager.getInstance().getUploadNotification(uploadNotification.getRowIdx()).setUploadState(300);
                                }

                                // The toast appears only while needUploadCompletePopup is true.
                                // clearLoginData sets it to false on logout.
                                if (AccountManager.getInstance().isNeedUploadCompletePopup()) {
                                    new CustomToast.Builder(ValdavoApp.getAppContext())
                                            .setIconResId(R.drawable.popup_noti_icon_encoding_complete)
                                            .setDuration(3000)
                                            .setCancelOnButtonClick(true)
                                            .setProgressOn(false)
                                            .setTextColor(FacebookSdk.getApplicationContext().getColor(R.color.point_color))
                                            .setText(uploadNotification.getPost().getContent())
                                            .setState(StringHelper.getStringByLocale(ValdavoApp.getAppContext(), R.string.notify_post_success))
                                            .build().show();
                                }
                            }
                        }, new NetworkListener.RetroErrorListener() {
                            @Override
                            public void onErrorResponse(int errorCode) {
                                super.onErrorResponse(errorCode);
                                // A failure sets the state to 200 and shows a toast whose button
                                // retries through the same DAO.
                                onUploadFailed(uploadNotification);
                                Dlog.e("Video Upload Error : " + errorCode);
                            }
                        }, n.getNetworkRequestCallbackIndex(), n.getNetworkRequestIndex());

                        int uploadState = uploadNotification.getUploadState();

                        // Only states 100 and 500 are retried at once. Other states, such as 200
                        // after a failure or 300 when done, wait for the user or stay as they are.
                        if(uploadState == 100 || uploadState == 500) {
                            videoDAO.setCallbackIndex(n.getNetworkRequestIndex());
                            videoDAO.setNetworkRequestIndex(n.getNetworkRequestIndex());
                            videoDAO.retry();
                        }

                    } else {
                        vimeoDAO.setUpRequest(post, new NetworkListener.RetroResponseListener<String>() {
                            @Override
                            public void onResponse(String response) {
                                super.onResponse(response);
                                Dlog.i("Vimeo Upload Success : " + response);

                                if (ModelManager.getInstance().getUploadNotification(uploadNotification.getRowIdx())!=null){
                                    ModelManager.getInstance().getUploadNotification(uploadNotification.getRowIdx()).setUploadState(300);
                                }

                                if (AccountManager.getInstance().isNeedUploadCompletePopup()) {
                                    new CustomToast.Builder(ValdavoApp.getAppContext())
                                            .setIconResId(R.drawable.popup_noti_icon_encoding_complete)
                                            .setDuration(3000)
                                            .setCancelOnButtonClick(true)
                                            .setProgressOn(false)
                                            .setTextColor(FacebookSdk.getApplicationContext().getColor(R.color.point_color))
                                            .setText(uploadNotification.getPost().getContent())
                                            .setState(StringHelper.getStringByLocale(ValdavoApp.getAppContext(), R.string.notify_post_success))
                                            .build().show();
                                }
                            }
                        }, new NetworkListener.RetroErrorListener() {
                            @Override
                            public void onErrorResponse(int errorCode) {
                                super.onErrorResponse(errorCode);
                                onUploadFailed(uploadNotification);
                                Dlog.e("Video Upload Error : " + errorCode);
                            }
                        }, n.getNetworkRequestCallbackIndex(), n.getNetworkRequestIndex());

                        int uploadState = uploadNotification.getUploadState();

                        // The Vimeo path retries every state except 300, so a stored 200 failure
                        // is retried here without user action.
                        if(uploadState != 300) {
                            vimeoDAO.retry();
                        }
                    }

                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Marks the notification failed with state 200 and shows a toast whose button calls retry on
     * the DAO chosen by the same encoding-service switch.
     */
    private void onUploadFailed(UploadNotification uploadNotification) {
        uploadNotification.setUploadState(200);

        if(Utils.enableEncodingService()) {
            new CustomToast.Builder(ValdavoApp.getAppContext())
                    .setIconResId(R.drawable.popup_noti_icon_encoding_fail)
                    .setDuration(3000)
                    .setButtonClickListener((View v) -> { uploadNotification.getVideoDAO().retry(); })
                    .setCancelOnButtonClick(true)
                    .setProgressOn(true)
                    .setTextColor(FacebookSdk.getApplicationContext().getColor(R.color.upload_faill_color))
                    .setText(uploadNotification.getPost().getContent())
                    .setState(StringHelper.getStringByLocale(ValdavoApp.getAppContext(), R.string.notify_upload_canceled))
                    .build().show();
        } else {
            new CustomToast.Builder(ValdavoApp.getAppContext())
                    .setIconResId(R.drawable.popup_noti_icon_encoding_fail)
                    .setDuration(3000)
                    .setButtonClickListener((View v) -> { uploadNotification.getVimeoDAO().retry(); })
                    .setCancelOnButtonClick(true)
                    .setProgressOn(true)
                    .setTextColor(FacebookSdk.getApplicationContext().getColor(R.color.upload_faill_color))
                    .setText(uploadNotification.getPost().getContent())
                    .setState(StringHelper.getStringByLocale(ValdavoApp.getAppContext(), R.string.notify_upload_canceled))
                    .build().show();
        }
    }

    /**
     * Returns null when nothing is stored, because Gson gives null for an empty string. Callers
     * check for that.
     */
    private GsonUploadNotifications getGsonUploadNotifications() {
        SharedPreferences pref = SecuredPreferenceManager.getPreferences(ValdavoApp.getAppContext());
        String json = pref.getString(ValdavoApp.getAppContext().getString(R.string.secure_pref_key_upload_notification), "");
        return new Gson().fromJson(json, GsonUploadNotifications.class);
    }

    /**
     * Snapshots ModelManager's current queue into Gson form. The post is cast to LocalPost, so
     * every queued post must be one. The saved map holds only the current email's list, which
     * replaces anything stored under other emails.
     */
    public void saveGsonUploadNotifications(Context context) {
        List<UploadNotification> uploadNotifications = ModelManager.getInstance().getUploadNotifications();
        List<GsonUploadNotification> gsonUploadNotifications = new ArrayList<>();

        for (UploadNotification notification : uploadNotifications) {
            LocalPost post = (LocalPost) notification.getPost();
            GsonUploadNotification gsonNotification;

            if(Utils.enableEncodingService()) {
                VideoDAO videoDAO = notification.getVideoDAO();
                gsonNotification = new GsonUploadNotification(
                        post.getRowIdx(),
                        post.getIdx(),
                        post.getVideoId(),
                        post.getContent(),
                        post.getPostPublic(),
                        notification.getUploadState(),
                        post.getThumbnailPath(),
                        post.getVideoUrl(),
                        videoDAO.getVideoUplaodUrl(),
                        videoDAO.getNetworkRequestIndex(),
                        videoDAO.getCallbackIndex());

            } else {
                VimeoDAO vimeoDAO = notification.getVimeoDAO();
                gsonNotification = new GsonUploadNotification(
                        post.getRowIdx(),
                        post.getIdx(),
                        post.getVideoId(),
                        post.getContent(),
                        post.getPostPublic(),
                        notification.getUploadState(),
                        post.getThumbnailPath(),
                        post.getVideoUrl(),
                        vimeoDAO.getVimeoUploadUrl(),
                        vimeoDAO.getNetworkRequestIndex(),
                        vimeoDAO.getCallbackIndex());
            }
            gsonUploadNotifications.add(gsonNotification);
        }

        HashMap<String, List<GsonUploadNotification>> notificationHashMap = new HashMap<>();

        LoginInfo info = getInstance().getLoginInfoHolder(context).getLoginInfo();

        // Nothing is written when there is no LoginInfo. When the email is null, an empty map is
        // still saved, which clears the stored queue.
        if(info != null) {
            if (info.getEmail() != null) {
                notificationHashMap.put(info.getEmail(), gsonUploadNotifications);
            }

            GsonUploadNotifications gsonNotifications = new GsonUploadNotifications(notificationHashMap);
            SecuredPreferenceManager.getPreferences(context)
                    .edit()
                    .putString(context.getString(R.string.secure_pref_key_upload_notification), new Gson().toJson(gsonNotifications))
                    .apply();
        }
    }

    /**
     * Appends the path only if it is not already present, then rewrites the whole list under a
     * literal key in default preferences.
     */
    public void saveGsonUploadedPostThumbnails(Context context, String thumbnailPath) {
        List<String> thumbnails = getUploadedPostThumbnails(context);
        if (!thumbnails.contains(thumbnailPath)) {
            thumbnails.add(thumbnailPath);
        }
        String thumbnailJson = new Gson().toJson(thumbnails);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("gsonUploadedPostThumbnails", thumbnailJson).apply();
    }

    /**
     * An empty stored value gives a new mutable list. Otherwise Gson builds an ArrayList, so
     * callers such as saveGsonUploadedPostThumbnails can add to it.
     */
    public List<String> getUploadedPostThumbnails(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = preferences.getString("gsonUploadedPostThumbnails", "");
        if (json.equals("")) {
            return new ArrayList<>();
        } else {
            Type listType = new TypeToken<ArrayList<String>>(){}.getType();
            return (List<String>)new Gson().fromJson(json, listType);
        }
    }

    /**
     * Dispatches on the intent action. A null action reports false. An action matching no case
     * reports nothing at all.
     */
    public void startIntentLoginProcess(Intent intent, Context context, AuthorizationService authorizationService, ActivityResultCommunicator<Boolean> activityResultCommunicator) {

        if(intent.getAction() != null) {
            switch (Objects.requireNonNull(intent.getAction())) {
                // A resign redirect runs the same wipe and guest sign-in as logout, but without a
                // dialog and with results reported to the communicator.
                case "com.valdavo.andauthclientproject.HANDLE_RESIGN_RESPONSE":
                    context.stopService(new Intent(context, PostUploadService.class));
                    clearLoginData(context);

                    AuthClientManager.clearAuthOrGuestToken(context);
                    clearArZoneInfo();
                    GuestLoginProcess.getProcess(context, new LoginProcessListener<OAuth2Token, VolleyError>() {
                        @Override
                        public void onResponse(OAuth2Token response) {
                            getInstance().postRegisterValdavo(context, response.getAccessToken(), result -> {
                                if(result) {
                                    AuthClientManager.persistGuestAuthState(context, response.getAccessToken(), response.getRefreshToken());
                                    // guestLoginProcess receives the communicator, so a successful
                                    // guest check reports true through it.
                                    guestLoginProcess(context, null, response.getAccessToken(), activityResultCommunicator);
                                } else {
                                    activityResultCommunicator.onResult(false);
                                }
                            });
                        }

                        @Override
                        public void onNetworkResponse(int statusCode) {
                            Dlog.e("statusCode : " + statusCode);
                            if(statusCode != HttpURLConnection.HTTP_OK) {
                                activityResultCommunicator.onResult(false);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            Dlog.e("error : " + error);
                            activityResultCommunicator.onResult(false);
                        }
                    });
                    break;
                case "com.valdavo.andauthclientproject.HANDLE_USERINFO_RESPONSE":
                   try {
                       // A missing data URI or query throws, which the catch below logs.
                       if(intent.getData().getQueryParameter("type") != null) {
                           // The redirect's "type" parameter "password" logs out. This break leaves the
                           // switch, so the self model is not fetched.
                           if(intent.getData().getQueryParameter("type").equals("password")) {
                               logout(context);
                               break;
                           }
                       }
                   } catch (Exception e) {
                        e.printStackTrace();
                        activityResultCommunicator.onResult(false);
                   }
                    // Without the password redirect, the self model and the user profile are
                    // fetched, and the result reaches the communicator.
                    startSelfModelFromServer(context, activityResultCommunicator);
                    break;
                case "com.valdavo.andauthclientproject.HANDLE_UNITY_LOGIN_RESPONSE":
                case "com.valdavo.andauthclientproject.HANDLE_CUSTOM_LOGIN_RESPONSE":
                case "com.valdavo.andauthclientproject.HANDLE_LOGIN_RESPONSE":
                    // The three login actions share one path: exchange the authorization response,
                    // persist the tokens, get user info, register with the server, fetch the self
                    // model, then the profile, and finally store LoginInfo through
                    // startLoginDivision.
                    LoginProcess.handleAuthorizationResponse(intent, context, authorizationService, new AuthState(AuthorizationResponse.fromIntent(intent), AuthorizationException.fromIntent(intent)), new LoginProcessListener<TokenResponse, AuthorizationException>() {
                        @Override
                        public void onResponse(TokenResponse response) {
                            // The token is persisted before getUserInfo, which reads it back from
                            // AuthClientManager.
                            AuthClientManager.persistAuthState(context, response.accessToken, response.refreshToken, response.idToken, String.valueOf(response.accessTokenExpirationTime));

                            Dlog.d("get tokenType : $" + response.tokenType + "\n" +
                                    "get expiresIn : " + response.accessTokenExpirationTime + "\n");

                            AuthClientManager.getUserInfo(context, AuthClientManager.getAuthAccessToken(context), new LoginProcessListener<UserInfo, VolleyError>() {
                                @Override
                                public void onResponse(UserInfo response) {
                                    Dlog.d(response.getSub());

                                    AuthClientManager.setAuthUserId(context, response.getSub());
                                    ResponseAuthToken authToken = new ResponseAuthToken(AuthClientManager.getAuthAccessToken(context), response.getSub());
                                    // persistAuthState has already run, so isLoggedIn is true
                                    // inside setAuthTokenInfo and the guest info is cleared there.
                                    getInstance().setAuthTokenInfo(context, authToken);

                                    MeDAO meDAO = new MeDAO(context);

                                    // 리워드 상태를 판단하기 위해 해당 API를 호출합니다.
                                    meDAO.postRegisterValdavo(AuthClientManager.getAuthAccessToken(context), new NetworkListener.RetroResponseListener<String>(){
                                        @Override
                                        public void onResponse(String response) {
                                            super.onResponse(response);

                                            // The ribbon is stored only when Utils.getRewardRibbon
                                            // returns non-null, so a response without one keeps
                                            // the earlier ribbon.
                                            String returnOfRegister = Utils.getRewardRibbon(response);
                                            if (returnOfRegister!=null){
                                                setRewardRibbon(context, returnOfRegister);
                                            }

                                            getSelfModelFromServer(context, new NetworkListener.RetroGenericResopnseListener<ResponseChannel>() {
                                                @Override
                                                public void onResponse(ResponseChannel response) {
                                                    super.onResponse(response);
                                                    Dlog.d("Response: " + response);

                                                    AuthClientManager.getRequestUserProfile(context, AccountManager.getInstance().getAuthorizationToken(context), AccountManager.getInstance().getUserIdx(context), new LoginProcessListener<UserInfo, VolleyError>() {
                                                        @Override
                                                        public void onResponse(UserInfo response) {
                                                            // The profile level decides how LoginInfo is stored
                                                            // before success is reported.
                                                            startLoginDivision(context, response.getLevel(), response.getEmail(), response.getNickname());
                                                            activityResultCommunicator.onResult(true);
                                                        }

                                                        @Override
                                                        public void onError(VolleyError error) {

                                                            activityResultCommunicator.onResult(false);
                                                        }

                                                        @Override
                                                        public void onNetworkResponse(int statusCode) {
                                                            if (statusCode != HttpURLConnection.HTTP_OK) {
                                                                activityResultCommunicator.onResult(false);
                                                            }
                                                        }
                                                    });
                                                }
                                            }, new NetworkListener.RetroErrorListener(){
                                                @Override
                                                public void onErrorResponse(int errorCode) {
                                                    super.onErrorResponse(errorCode);
                                                    Dlog.d("ErrorCode: "+errorCode);
                                                    activityResultCommunicator.onResult(false);
                                                }
                                            });
                                        }
                                    }, new NetworkListener.RetroErrorListener(){
                                        @Override
                                        public void onErrorResponse(int errorCode) {
                                            super.onErrorResponse(errorCode);
                                            Dlog.e("ErrorCode: "+errorCode);
                                            activityResultCommunicator.onResult(false);
                                        }
                                    });
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    Dlog.e("onError : " + error);
                                    // On 401 the member token is refreshed, and on success the
                                    // whole intent flow runs again. false is reported either way,
                                    // before the retry completes.
                                    if(error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                        getInstance().startGetRefreshToken(context, AuthClientManager.getAuthRefreshToken(context), success -> {
                                            if (success) startIntentLoginProcess(intent, context, authorizationService, activityResultCommunicator);
                                        }, "Auth");
                                    }
                                    activityResultCommunicator.onResult(false);
                                }

                                @Override
                                public void onNetworkResponse(int statusCode) {
                                    Dlog.d("StatusCode : " + statusCode);

                                    if(statusCode != HttpURLConnection.HTTP_OK) {

                                        // Same 401 handling as onError, reached through the status
                                        // callback instead of the error callback.
                                        if(statusCode == 401) {
                                            getInstance().startGetRefreshToken(context, AuthClientManager.getAuthRefreshToken(context), success -> {
                                                if (success) startIntentLoginProcess(intent, context, authorizationService, activityResultCommunicator);
                                            }, "Auth");
                                        }

                                        activityResultCommunicator.onResult(false);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onNetworkResponse(int statusCode) {
                            Dlog.d("StatusCode : " + statusCode);
                            if(statusCode != HttpURLConnection.HTTP_OK) {
                                activityResultCommunicator.onResult(false);
                            }
                        }

                        @Override
                        public void onError(AuthorizationException ex) {
                            Dlog.e("Error ->" + ex);
                            activityResultCommunicator.onResult(false);
                        }
                    });
                    break;
            }

        } else {
            // A null action ends the flow with failure at once.
            activityResultCommunicator.onResult(false);
        }
    }

    /**
     * Chains two requests: the channel, which updates self and storage, and then the user profile.
     * true is reported only when both succeed and startLoginDivision has stored LoginInfo.
     */
    public void startSelfModelFromServer(Context context, ActivityResultCommunicator<Boolean> activityResultCommunicator) {
        getSelfModelFromServer(context, new NetworkListener.RetroGenericResopnseListener<ResponseChannel>() {
            @Override
            public void onResponse(ResponseChannel response) {
                super.onResponse(response);
                Dlog.d("Response: " + response);

                AuthClientManager.getRequestUserProfile(context, AccountManager.getInstance().getAuthorizationToken(context), AccountManager.getInstance().getUserIdx(context), new LoginProcessListener<UserInfo, VolleyError>() {
                    @Override
                    public void onResponse(UserInfo response) {
                        startLoginDivision(context, response.getLevel(), response.getEmail(), response.getNickname());
                        activityResultCommunicator.onResult(true);
                    }

                    @Override
                    public void onError(VolleyError error) {

                        activityResultCommunicator.onResult(false);
                    }

                    @Override
                    public void onNetworkResponse(int statusCode) {
                        if (statusCode != HttpURLConnection.HTTP_OK) {
                            activityResultCommunicator.onResult(false);
                        }
                    }
                });
            }
        }, new NetworkListener.RetroErrorListener(){
            @Override
            public void onErrorResponse(int errorCode) {
                super.onErrorResponse(errorCode);
                Dlog.d("ErrorCode: "+errorCode);
                activityResultCommunicator.onResult(false);
            }

        });
    }

    /**
     * Maps the server level to a social type. Example: level 5 gives "kakao" and a social
     * LoginInfo carrying the email in its fifth argument. Level 1 also stores the password flag
     * and email. Unknown levels, such as 0, are treated as non-social with an empty type.
     */
    public void startLoginDivision(Context context, int userLevel, String email, String nickname) {
        String socialType = "";
        boolean isSocial;

        // Login Level에 따른 데이터 구분점
        switch (userLevel) {
            case 1:
                SecuredPreferenceManager.getPreferences(context).edit().putBoolean(context.getString(R.string.secure_pref_key_has_password), true).putString(context.getString(R.string.secure_pref_key_email), email).apply();

                isSocial = false;
                break;
            case 2:
                socialType = "google";

                isSocial = true;
                break;
            case 3:
               socialType = "facebook";
               isSocial = true;
                break;
            case 4:
                socialType = "line";

                isSocial = true;
                break;
            case 5:
                socialType = "kakao";
                isSocial = true;
                break;
            case 6:
                socialType = "naver";

                isSocial = true;
                break;
            case 7:
                socialType = "instagram";
                isSocial = true;
                break;
            case 8:
                socialType = "twitter";
                isSocial = true;
                break;
            case 9:
                socialType = "apple";
                isSocial = true;
                break;
            default:
                isSocial = false;
                break;
        }

        LoginInfoHolder holder;
        if(isSocial) {
            // Social entries leave the first three fields empty and carry the email and type. The
            // current member token is copied in.
            holder = getLoginInfoHolderWithLoginInfoAdded(context, new LoginInfo("", "", "", getAuthorizationToken(context), email, socialType, false));
        } else {
            // Non-social entries put the email and nickname first and leave the email slot empty.
            holder = getLoginInfoHolderWithLoginInfoAdded(context, new LoginInfo(email, nickname, "", getAuthorizationToken(context), "", socialType, false));
        }

        // The holder from getLoginInfoHolderWithLoginInfoAdded is not saved on its own, so this
        // call is needed.
        holder.saveToPreference(context);
    }

    /**
     * Gets an access code for the member. On 401 it refreshes the member token and calls itself
     * again when the refresh succeeded. Any other failure reports an empty string.
     */
    public void startGetAccessCode(Context context, ActivityResultCommunicator<String> activityResultCommunicator) {

        if(getUserIdx(context) == null) {
            activityResultCommunicator.onResult("");
        } else {

            // Both 401 paths, the status callback and the error callback, refresh with the member
            // refresh token and then call this method again. The loop stops when a refresh fails,
            // because that reports an empty code.
            AuthClientManager.getAccessCode(context, getAuthorizationToken(context), getUserIdx(context), new LoginProcessListener<UserInfo, VolleyError>() {
                @Override
                public void onResponse(UserInfo response) {
                    // The guest code field of the response is used as the access code.
                    activityResultCommunicator.onResult(response.getGuestCode());
                }

                @Override
                public void onNetworkResponse(int statusCode) {
                    Dlog.d(AuthClientUtils.getTag(context) + "startGetAccessCode, StatusCode: " + statusCode);
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        if (statusCode == 401) {

                            getInstance().startGetRefreshToken(context, AuthClientManager.getAuthRefreshToken(context), success -> {
                                if (success) {
                                    getInstance().startGetAccessCode(context, activityResultCommunicator);
                                } else {
                                    activityResultCommunicator.onResult("");
                                }
                            },"Auth");
                        } else {
                            activityResultCommunicator.onResult("");
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                    Dlog.d(AuthClientUtils.getTag(context) + "startGetAccessCode, StatusCode: " + statusCode);
                    if (statusCode == 401) {

                        getInstance().startGetRefreshToken(context, AuthClientManager.getAuthRefreshToken(context),success -> {
                            if (success) {
                                getInstance().startGetAccessCode(context, activityResultCommunicator);
                            } else {
                                activityResultCommunicator.onResult("");
                            }
                        },"Auth");
                    } else {
                        activityResultCommunicator.onResult("");
                    }
                }
            });
        }
    }

    /**
     * An empty refresh token reports false without a request. A flag of exactly "Guest" stores the
     * result as guest credentials, and any other value stores it as member credentials. The
     * existing user index is reused in both cases.
     */
    public void startGetRefreshToken(Context context, String refreshToken, ActivityResultCommunicator<Boolean> activityResultCommunicator, String flag) {
        if (refreshToken.equals("")) {
            activityResultCommunicator.onResult(false);
        } else {
            AuthClientManager.getRefreshToken(context, refreshToken, new LoginProcessListener<OAuth2Token, VolleyError>() {
                @Override
                public void onResponse(OAuth2Token response) {

                    // response to store newly returned access token and refresh token.
                    if(flag.equals("Guest")) {
                        AuthClientManager.persistGuestAuthState(context, response.getAccessToken(), response.getRefreshToken());

                        // The index comes from the stored guest index, since a refresh response
                        // carries no user id.
                        ResponseAuthToken authToken = new ResponseAuthToken(AuthClientManager.getGuestAccessToken(context), getInstance().getGuestUserIdx(context));
                        getInstance().setGuestAuthTokenInfo(context, authToken);
                    }
                    else{
                        AuthClientManager.persistAuthState(context, response.getAccessToken(), response.getRefreshToken(), response.getIdToken(), String.valueOf(response.getExpiresIn()));
                        // setAuthTokenInfo runs after persistAuthState, so the member session is
                        // visible and guest info is cleared.
                        ResponseAuthToken authToken = new ResponseAuthToken(AuthClientManager.getAuthAccessToken(context), getInstance().getUserIdx(context));
                        getInstance().setAuthTokenInfo(context, authToken);
                    }

                    activityResultCommunicator.onResult(true);
                }

                @Override
                public void onError(VolleyError error) {

                    activityResultCommunicator.onResult(false);
                }

                @Override
                public void onNetworkResponse(int statusCode) {
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        activityResultCommunicator.onResult(false);
                    }
                }
            });
        }
    }

    /**
     * Turns the three listener outcomes into one Object result: UserInfo, VolleyError, or an
     * Integer status. guestLoginProcess depends on exactly these types.
     */
    public void startCheckTokenExpiration(Context context, String token, ActivityResultCommunicator<Object> activityResultCommunicator) {

        AuthClientManager.getUserInfo(context, token, new LoginProcessListener<UserInfo, VolleyError>() {
            @Override
            public void onResponse(UserInfo response) {
                activityResultCommunicator.onResult(response);
            }

            @Override
            public void onError(VolleyError error) {
                activityResultCommunicator.onResult(error);
            }

            @Override
            public void onNetworkResponse(int statusCode) {
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    activityResultCommunicator.onResult(statusCode);
                }
            }
        });
    }

    /**
     * Same result shape as startCheckTokenExpiration, using the member token and index.
     */
    public void startRequestUserProfileUploadURL(Context context, ActivityResultCommunicator<Object> activityResultCommunicator) {
        AuthClientManager.getRequestUserProfileUploadURL(context, AccountManager.getInstance().getAuthorizationToken(context), AccountManager.getInstance().getUserIdx(context), new LoginProcessListener<UserInfo, VolleyError>() {
            @Override
            public void onResponse(UserInfo response) {
                activityResultCommunicator.onResult(response);
            }

            @Override
            public void onNetworkResponse(int statusCode) {
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    activityResultCommunicator.onResult(statusCode);
                }
            }

            @Override
            public void onError(VolleyError error) {
                activityResultCommunicator.onResult(error);
            }
        });
    }

    /**
     * The context is cast to Activity, so another context type throws ClassCastException. The
     * listeners are activity-scoped and are removed when that activity stops. A 3600-second
     * minimum interval means fetches within an hour reuse cached values.
     */
    public void getFirebaseRemotConfig(Context context, String key, ActivityResultCommunicator<String> communicator) {

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        Task<Boolean>  fetchTask = mFirebaseRemoteConfig.fetchAndActivate();

        fetchTask.addOnCompleteListener((Activity)context, task -> {

            if (task.isSuccessful()) {
                // getResult is true when this call activated newly fetched values, and false when
                // the active values were already current.
                boolean updated = task.getResult();
                Dlog.d("Config params updated: "+updated);
                // Runs only when the fetch succeeded, returning the active or default value for
                // the key. A failure is reported as null by the failure listener.
                communicator.onResult(mFirebaseRemoteConfig.getString(key));
            } else {
                Dlog.d("Fetch failed");
            }
        }).addOnFailureListener((Activity)context, e -> {
            Dlog.d("Config Exception: "+e);
            communicator.onResult(null);
        });
    }

    /**
     * The caller passes the key. The default is "60" when nothing is stored. setMaxAge writes
     * under UrlHelper.getFirebaseMaxAge(), so a read matches only when the caller passes that same
     * key.
     */
    public String getMaxAge (Context context, String maxAge) {
        SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
        return preferences.getString(maxAge, "60");
    }

    public void setMaxAge(Context context, String maxAge) {
        SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
        preferences.edit().putString(UrlHelper.getFirebaseMaxAge(), maxAge).apply();
    }

    /**
     * Same result shape as the other start methods: a String on success, an Integer status, or a
     * VolleyError.
     */
    public void startDeleteUserProfile (Context context, ActivityResultCommunicator<Object> activityResultCommunicator) {
        AuthClientManager.setDeleteUserProfile(context, AccountManager.getInstance().getAuthorizationToken(context), AccountManager.getInstance().getUserIdx(context), new LoginProcessListener<String, VolleyError>() {
            @Override
            public void onResponse(String response) {
                activityResultCommunicator.onResult(response);
            }

            @Override
            public void onNetworkResponse(int statusCode) {
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    activityResultCommunicator.onResult(statusCode);
                }
            }

            @Override
            public void onError(VolleyError error) {
                activityResultCommunicator.onResult(error);
            }
        });
    }

    /**
     * Reduces the registration call to a boolean. The response body is not passed on.
     */
    public void postRegisterValdavo(Context context, String token, ActivityResultCommunicator<Boolean> activityResultCommunicator) {
        MeDAO meDAO = new MeDAO(context);

        meDAO.postRegisterValdavo(token, new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String response)
            {
                super.onResponse(response);
                activityResultCommunicator.onResult(true);
            }
        }, new NetworkListener.RetroErrorListener()
        {
            @Override
            public void onErrorResponse(int errorCode)
            {
                super.onErrorResponse(errorCode);
                activityResultCommunicator.onResult(false);
            }
        });
    }

    public void setFirebaseRemoteConfiginDeviceStorage(Context context, String key, String value){
        SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns null, not an empty string, for a missing key.
     */
    public String getFirebaseRemoteConfiginDeviceStorage(Context context, String key) {
        SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);

        return preferences.getString(key, null);
    }

    /**
     * Each key is removed with its own editor and apply. An empty array does nothing.
     */
    public void clearFirebaseRemoteConfiginDeviceStorage(Context context, String[] keyArray) {
        SharedPreferences preferences = SecuredPreferenceManager.getPreferences(context);
        for (String key : keyArray) {
            preferences.edit().remove(key).apply();
        }
    }

    /**
     * Holds the application context so the listener does not keep the calling screen. The response
     * must be JSON carrying the token and user index.
     */
    private class LoginSuccessListener extends NetworkListener.RetroResponseListener<String> {

        private final Context context;
        private final LoginInfo loginInfo;
        private final NetworkListener.RetroResponseListener<String> responseListener;

        private LoginSuccessListener(Context context, LoginInfo loginInfo, NetworkListener.RetroResponseListener<String> responseListener) {
            this.context = context.getApplicationContext();
            this.loginInfo = loginInfo;
            this.responseListener = responseListener;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);

            // An empty response skips storing but is still forwarded. A JSONException is ignored,
            // so the caller gets the response even when nothing was stored.
            if (!StringHelper.isNullOrEmpty(response)) {
                try {
                    loginSuccess(context, loginInfo, response);
                } catch (JSONException e) {

                }
            }

            if (responseListener != null) {
                responseListener.onResponse(response);
            }
        }

        private void loginSuccess(Context context, LoginInfo loginInfo, String response) throws JSONException {
            JSONObject jsonObject = new JSONObject(response);
            SharedPreferences.Editor editor = SecuredPreferenceManager.getPreferences(context).edit();

            // The index is read from "user_idx" or else "userId". Example:
            // {"userId":"7","token":"t"} sets the index to "7". A missing key throws JSONException
            // before the token is read.
            if (jsonObject.has("user_idx")) {
                userIdx = jsonObject.getString("user_idx");
            } else {
                userIdx = jsonObject.getString("userId");
            }
            authorizationToken = jsonObject.getString("token");

            // 암호를 지우고 저장한다.
            loginInfo.setPassword("");

            // Only the in-memory email is set here. The email preference is written further below
            // when it is non-empty.
            AccountManager.getInstance().setEmail(loginInfo.getEmail());

            // The holder is saved with the blanked password, so no password reaches storage.
            getLoginInfoHolderWithLoginInfoAdded(context, loginInfo).saveToPreference(context);
            editor.putString(context.getString(R.string.secure_pref_key_token), authorizationToken)
                    .putString(context.getString(R.string.secure_pref_key_user_idx), userIdx);
            if (!StringHelper.isNullOrEmpty(loginInfo.getEmail())) {
                editor.putString(context.getString(R.string.secure_pref_key_email), loginInfo.getEmail());
            }

            // 현재 토큰유저와 게스트의 유저Idx가 같다면
            // 게스트를 갖는 객체를 청소한다.
            if(getUserIdx(context).equals(getGuestUserIdx(context))) {
                // The member fields are already set, so getUserIdx uses them without a preference
                // read.
                clearGuestInfo();
            }
            // clearGuestInfo writes guest keys through its own editor. This editor writes only
            // member keys, so the two writes do not overlap.
            editor.apply();
        }
    }

    /**
     * Unlike LoginSuccessListener, it keeps the given context as passed. It stores only the email
     * and LoginInfo, never a token.
     */
    private class NewLoginInfoSuccessListener extends NetworkListener.RetroResponseListener<String> {

        private Context context;
        private LoginInfo loginInfo;
        private NetworkListener.RetroResponseListener<String> responseListener;

        private NewLoginInfoSuccessListener(Context context, LoginInfo loginInfo, NetworkListener.RetroResponseListener<String> responseListener) {
            this.context = context;
            this.loginInfo = loginInfo;
            this.responseListener = responseListener;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);

            if (!StringHelper.isNullOrEmpty(loginInfo.getEmail())) {
                SecuredPreferenceManager.getPreferences(context).edit()
                        .putString(context.getString(R.string.secure_pref_key_email), loginInfo.getEmail())
                        .apply();
            }

            // The entry is merged into the stored holder and saved before the caller hears of
            // success.
            getLoginInfoHolderWithLoginInfoAdded(context, loginInfo).saveToPreference(context);

            if (responseListener != null) {
                responseListener.onResponse(response);
            }
        }
    }

    /**
     * Removes the LoginInfo for the given social type after a successful disconnect.
     */
    private class DisconnectSocialSuccessListener extends NetworkListener.RetroResponseListener<String> {

        private Context context;
        private String socialType;
        private NetworkListener.RetroResponseListener<String> responseListener;

        private DisconnectSocialSuccessListener(Context context, String socialType, NetworkListener.RetroResponseListener<String> responseListener) {
            this.context = context;
            this.socialType = socialType;
            this.responseListener = responseListener;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            // The caller is notified first. The holder entry is removed after that.
            if (responseListener != null) {
                responseListener.onResponse(response);
            }
            LoginInfoHolder loginInfoHolder = getLoginInfoHolder(context);
            loginInfoHolder.removeLoginInfo(socialType);
            loginInfoHolder.saveToPreference(context);
        }
    }

    /**
     * Always returns an empty string. The context is not used.
     */
    public String getRecommendPostId(Context context) {
        String recommendedPostID = "";
        return recommendedPostID;
    }

}
