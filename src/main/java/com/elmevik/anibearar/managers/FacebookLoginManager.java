/*
 * Logs a user into the app's server with a Facebook access token, then routes them to the Unity
 * bridge, a deep-link reward flow, the SNS screen or a sign-up step. tryLogin reuses a valid
 * cached token or opens Facebook's login screen, whose result reaches the callback registered in
 * the constructor only if the host activity forwards onActivityResult. Both paths store a
 * LoginInfo in a field, which the error handlers later pass to the terms and email-verification
 * screens, and hand it to AccountManager.login. A progress dialog opens once a token is in hand,
 * and each server response path dismisses it.
 */
package com.elmevik.anibearar.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.interfaces.LoginLocateListener;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.utils.ArzoneSocialLoginDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.franmontiel.localechanger.LocaleChanger;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Facebook 소셜 계정 로그인을 지원하는 매니저
 */
public class FacebookLoginManager {

    private Context context;
    private LoginLocateListener loginLocateListener;
    /**
     * isFromUnity and isDeepLink pick where a returning user goes after login; isFromUnity is
     * tested first, so when both are true the token goes to Unity and the deep-link reward step is
     * skipped.
     */
    private boolean isFromUnity;
    private boolean isDeepLink;
    /**
     * Created per manager and registered with the shared LoginManager singleton; it only receives
     * results that onActivityResult passes in.
     */
    private CallbackManager callbackManager;
    /**
     * Set just before each AccountManager.login call, so the error handlers see the credentials of
     * the attempt that failed.
     */
    private LoginInfo loginInfo;



    public FacebookLoginManager(Context context, boolean isFromUnity, boolean isDeepLink, LoginLocateListener loginLocateListener) {
        this.context = context;
        this.loginLocateListener = loginLocateListener;
        this.isFromUnity = isFromUnity;
        this.isDeepLink = isDeepLink;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The progress dialog first appears here, after Facebook accepts the
                        // login, because a Graph request and the server login still follow.
                        loginLocateListener.showProgressDialog();

                        GraphRequest graphRequest = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // optString yields an empty string for a missing key, so a
                                        // response without email still produces a LoginInfo, just
                                        // with an empty email.
                                        String userID = object.optString("id");
                                        String userEmail = object.optString("email");
                                        loginInfo = new LoginInfo(userEmail, "", "",
                                                loginResult.getAccessToken().getToken(), userID, "facebook", false);
                                        // login() reads the loginInfo field assigned just above,
                                        // so the assignment has to come first.
                                        login();

                                    }
                                });

                        Bundle bundle = new Bundle();
                        // The /me request does not return email unless it is listed in fields.
                        bundle.putString("fields", "id,name,email");
                        graphRequest.setParameters(bundle);
                        graphRequest.executeAsync();
                    }

                    @Override
                    public void onCancel() {

                        // A cancelled Facebook login only shows the social login dialog to
                        // deep-link callers; other callers get no feedback, and no progress dialog
                        // is open yet to close.
                        if(isDeepLink){
                                boolean status = Utils.getArzonePostPageStatus(context);
                                new ArzoneSocialLoginDialog.Builder(context, status).show();
                        }

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if(isDeepLink){
                            boolean status = Utils.getArzonePostPageStatus(context);
                            new ArzoneSocialLoginDialog.Builder(context, status).show();
                            // Errors also show the SDK's message as a long toast, again only for
                            // deep-link callers.
                            Toast toast = Toast.makeText(context, exception.getMessage(), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult; otherwise the callback
        // registered in the constructor never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 시작 트리거
     * 자동 로그인 수행
     */
    public void tryLogin() {
        // With no token, or an expired one, any stale session is cleared and the login screen
        // opens asking only for the email permission; context is cast to Activity, so this path
        // needs an Activity context.
        if (AccessToken.getCurrentAccessToken() == null) {
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("email"));
        } else if(AccessToken.getCurrentAccessToken() != null) {
            if(AccessToken.getCurrentAccessToken().isExpired()) {
                LoginManager.getInstance().logOut();
                LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("email"));
            } else {
                // A live token skips the Facebook screen and goes straight to the server login.
                getLoginInfo();
            }

        }
    }

    public void logout() {
        // Clears only the Facebook SDK session; loginInfo keeps its last value.
        LoginManager.getInstance().logOut();
    }

    /**
     * 페이스북 계정 정보를 가졌다면 로그인을 수행
     */
    private void getLoginInfo() {
        loginLocateListener.showProgressDialog();
        GraphRequest graphRequest = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        // The Graph response is not read: only the current token and the provider
                        // name go to the server, with email and user ID left empty, and the
                        // replies go to the two listener fields below.
                        loginInfo = new LoginInfo("", "", "",
                                AccessToken.getCurrentAccessToken().getToken(), "", "facebook", false);
                        AccountManager.getInstance().login(context, loginInfo, loginSuccessListener, facebookLoginFailListener);
                    }
                });

        Bundle bundle = new Bundle();
        graphRequest.setParameters(bundle);
        graphRequest.executeAsync();
    }

    /**
     * Handles the server login on the cached-token path only; unlike login(), it neither checks
     * for a new user nor fetches the profile, and routes straight to Unity, the deep-link reward
     * flow or the SNS screen.
     */
    private NetworkListener.RetroResponseListener<String> loginSuccessListener = new NetworkListener.RetroResponseListener<String>(){
        @Override
        public void onResponse(String response) {
            super.onResponse(response);

            String rewaredRibbon = Utils.getRewardRibbon(response);
            Utils.getArZoneCode(response);
            loginLocateListener.dismissDialog(); // popup 닫기
            if(isFromUnity) {
                // Unity receives the app's authorization token through the UnityLoginCallback
                // method of the NativeBridge object.
                UnityPlayer.UnitySendMessage("NativeBridge", "UnityLoginCallback", AccountManager.getInstance().getAuthorizationToken(context));
            }else if(isDeepLink) {
                if (context != null) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(context);
                    logger.logEvent("Login");
                    // Deep-link callers log a Login app event and pass the reward ribbon from the
                    // response on to the reward notification.
                    Utils.notiEventProcessforReward(rewaredRibbon,context,false,false);
                }
            }else{ // 일반 로그인 플랫폼에서 로그인 했을때
                Utils.startSns(context);
            }

        }
    };

    /**
     * Shows the deep-link dialog before anything else, then closes the progress dialog and picks a
     * follow-up by error code; codes other than 403, 404, 450 and 429 get nothing more.
     */
    private NetworkListener.RetroErrorListener facebookLoginFailListener = new NetworkListener.RetroErrorListener(){
        @Override
        public void onErrorResponse(int errorType) {

            if(isDeepLink) {
                boolean status = Utils.getArzonePostPageStatus(context);
                new ArzoneSocialLoginDialog.Builder(context, status).show();
            }

            super.onErrorResponse(errorType);
            loginLocateListener.dismissDialog(); // popup 닫기
            switch (errorType) {
                case 403:
                    if (context != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.incorrect_pwd),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                    }
                    break;

                case 404:
                    // 404 and 450 hand the stored loginInfo, together with isFromUnity, to the
                    // terms and email-verification screens.
                    loginLocateListener.locateToAgreeTerms(loginInfo, isFromUnity, null);
                    break;

                case 450:
                    loginLocateListener.locateToEmailVerify(loginInfo, isFromUnity, false, null);
                    break;

                case 429: // 너무 많은 요청

                    if (context != null){
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.password_wrong_repeat),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                    }

                    break;
            }
        }
    };

    /**
     * Server login for the fresh-login path. On success it reads the new-user flag and reward
     * ribbon from the login response, then fetches the user's profile, and only when that arrives
     * closes the progress dialog and routes the user.
     */
    private void login() {

        AccountManager.getInstance().login(context,
                loginInfo,
                new NetworkListener.RetroResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        boolean isNewUser = Utils.getIsNewUser(response);
                        String rewaredRibbon = Utils.getRewardRibbon(response);
                        Utils.getArZoneCode(response);

                        // 서버로부터 profile 획득

                        AccountManager.getInstance().getSelfModelFromServer(context,
                            new NetworkListener.RetroGenericResopnseListener<ResponseChannel>(){

                                @Override
                                public void onResponse(ResponseChannel response) {
                                    super.onResponse(response);
                                    loginLocateListener.dismissDialog(); // popup 닫기
                                    // New users always go to nickname setting; deep-link ones also
                                    // log a Login event and carry the ribbon, while others pass
                                    // isDeepLink as false and no ribbon.
                                    if(isNewUser){
                                        if(isDeepLink) {
                                            AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                            logger.logEvent("Login");
                                            loginLocateListener.locateToNicknameSetting(isFromUnity, isDeepLink, rewaredRibbon, null);
                                        }else {
                                            loginLocateListener.locateToNicknameSetting(isFromUnity, false, null, null);
                                        }
                                    }else{
                                            // Returning users are routed as in
                                            // loginSuccessListener: Unity first, then the
                                            // deep-link reward flow, else the SNS screen.
                                            if(isFromUnity) {
                                                UnityPlayer.UnitySendMessage("NativeBridge", "UnityLoginCallback",
                                                        AccountManager.getInstance().getAuthorizationToken(context));
                                            }else if(isDeepLink) {
                                                if (context != null) {
                                                    AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                                    logger.logEvent("Login");
                                                    Utils.notiEventProcessforReward(rewaredRibbon,context,false,false);
                                                }
                                            }else{ // 일반 로그인 플랫폼에서 로그인 했을때
                                                Utils.startSns(context);
                                            }
                                    }
                                }

                        }, new NetworkListener.RetroErrorListener(){
                            @Override
                            public void onErrorResponse(int errorType) {

                                // A failed profile fetch only shows the deep-link dialog and
                                // closes the progress dialog; the user is not routed anywhere.
                                if(isDeepLink) {
                                    boolean status = Utils.getArzonePostPageStatus(context);
                                    new ArzoneSocialLoginDialog.Builder(context, status).show();
                                }

                                super.onErrorResponse(errorType);
                                loginLocateListener.dismissDialog(); // popup 닫기
                            }
                           }
                        );
                    }
                }, new NetworkListener.RetroErrorListener() {
                    // Login errors here differ from facebookLoginFailListener: 403, 429 and 450
                    // have no case of their own, so they fall into default and open email
                    // verification.
                    @Override
                    public void onErrorResponse(int errorType) {

                        if(isDeepLink) {
                            boolean status = Utils.getArzonePostPageStatus(context);
                            new ArzoneSocialLoginDialog.Builder(context, status).show();
                        }

                        super.onErrorResponse(errorType);
                        loginLocateListener.dismissDialog(); // popup 닫기
                        switch (errorType) {
                            case 404:
                                loginLocateListener.locateToAgreeTerms(loginInfo, isFromUnity, null);
                                break;
                            case 500: // 서버에서 알 수 없는 에러.
                                if(context != null) {
                                    EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.exception_00001),
                                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                                    // For 500, a non-deep-link host activity is finished after the
                                    // error dialog is posted.
                                    if(!isDeepLink){
                                        ((AppCompatActivity) context).finish();
                                    }
                                }
                                break;

                            default:
                                if(context != null) {
                                    loginLocateListener.locateToEmailVerify(loginInfo, isFromUnity, false, null);
                                    if (!isDeepLink) {
                                        ((AppCompatActivity) context).finish();
                                    }
                                }

                        }

                        // Runs after every branch, so with errorType 404 and no deep link the
                        // terms screen is requested and the host activity is then finished as
                        // well.
                        if(context != null){
                            if (!isDeepLink) {
                                ((AppCompatActivity) context).finish();
                            }
                        }

                    }
                }
        );
    }

}
