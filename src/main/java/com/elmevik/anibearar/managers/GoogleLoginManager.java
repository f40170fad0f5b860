/*
 * Logs a user into the app's server with a Google OAuth access token, then routes them to nickname
 * setting, the Unity bridge, a deep-link reward flow or the SNS screen. tryLogin launches Google's
 * sign-in activity; the host must pass its onActivityResult here, where the returned account is
 * checked and a worker thread exchanges it for a token and calls AccountManager.login with the two
 * listener fields. UI work caused by that thread's failures is posted back to the main looper. A
 * progress dialog opens with the sign-in screen, and the failure handlers or the final profile
 * response close it.
 */
package com.elmevik.anibearar.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.interfaces.LoginLocateListener;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.utils.ArzoneSocialLoginDialog;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.greenrobot.eventbus.EventBus;

/**
 * 구글 계정 로그인을 지원하는 매니저
 * loginInfo 를 생성해서 로그인을 수행한다.
 */
public class GoogleLoginManager {

    /**
     * Identifies this class's sign-in result in onActivityResult; results with other request codes
     * are ignored.
     */
    private final int REQUEST_GOOGLE_SIGN_IN = 9001; // request 코드 식별자
    /**
     * GoogleAuthUtil format: the oauth2: prefix followed by space-separated scopes asks for an
     * OAuth2 access token covering those scopes.
     */
    private final String scope = "oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.profile";
    private Context context;
    private boolean isFromUnity;
    private boolean isDeepLink;

    private GoogleSignInClient mGoogleSignInClient;
    private LoginLocateListener loginLocateListener;
    private LoginInfo loginInfo;

    public GoogleLoginManager(Context context, boolean isFromUnity, boolean isDeepLink ,LoginLocateListener loginLocateListener) {
        this.context = context;
        this.isFromUnity = isFromUnity;
        this.isDeepLink = isDeepLink;
        this.loginLocateListener = loginLocateListener;

        // DEFAULT_SIGN_IN plus requestEmail asks for basic profile and email; no ID token or
        // server auth code is requested, so the server gets an access token fetched separately.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // GoogleSignInClient 생성 및 속성 획득
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * 시작 트리거
     * 자동 로그인 수행
     */
    public void tryLogin() {
        // 로그인 수행
        if (context instanceof Activity){
            ((Activity)context).startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
            // Shown only once the sign-in screen has been launched; with a non-Activity context
            // tryLogin does nothing at all.
            loginLocateListener.showProgressDialog(); // 로딩바 표시
        }

    }

    public void logout() {
        if(mGoogleSignInClient != null) {
            // Signs out of the Google client only; the returned Task is not awaited.
            mGoogleSignInClient.signOut();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * 로그인 결과를 처리한다.
     *
     * @param completedTask 로그인 정보
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which jumps to
            // the catch below.
            final GoogleSignInAccount googleSignInAccount = completedTask.getResult(ApiException.class);
            // getToken needs the android Account, so nothing further happens unless both the
            // sign-in account and its Account are present.
            if (googleSignInAccount != null && googleSignInAccount.getAccount() != null) {
                    // GoogleAuthUtil.getToken blocks on the network and may not be called on the
                    // main thread, hence a plain worker thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String socialAccessToken = "";
                            try {
                                // The application context comes from the Facebook SDK, which must
                                // already be initialized; if it is not, the call throws and ends
                                // in the catch below.
                                socialAccessToken = GoogleAuthUtil.getToken(FacebookSdk.getApplicationContext(), googleSignInAccount.getAccount(), scope);
                                Dlog.i(" [Google] socialAccessToken received");

                                // Only the token and provider name are sent; the field is written
                                // on this worker thread and read later by loginFailListener for
                                // 404 and 450.
                                loginInfo = new LoginInfo("", "", "", socialAccessToken, "", "google", false);
                                AccountManager.getInstance().login(context, loginInfo,
                                        loginSuccessListener,
                                        loginFailListener);

                            } catch (final Exception e) {

                                // Any failure while fetching the token lands here. A consent
                                // request opens the consent screen, otherwise deep-link callers
                                // see the dialog, and all callers get the progress dialog closed.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (e instanceof UserRecoverableAuthException) {
                                            context.startActivity(((UserRecoverableAuthException) e).getIntent());
                                        } else if(isDeepLink) {
                                            boolean status = Utils.getArzonePostPageStatus(context);
                                            new ArzoneSocialLoginDialog.Builder(context, status).show();
                                        }

                                        loginLocateListener.dismissDialog();
                                    }
                                });
                                Dlog.e(" [Google] Social Login Failure : " + e.getLocalizedMessage());
                            }
                        }
                    }).start();
            }
        } catch (ApiException e) {

            // Same handling as a token failure, but this already runs on the main thread inside
            // onActivityResult, so no Handler is needed.
            if(isDeepLink) {
                boolean status = Utils.getArzonePostPageStatus(context);
                new ArzoneSocialLoginDialog.Builder(context, status).show();
            }

            loginLocateListener.dismissDialog();
            Dlog.e(" [Google] Social Login Failure : " + e.getLocalizedMessage());
        }

    }

    /**
     * Gets the new-user flag and reward ribbon from the login response, then fetches the profile;
     * the progress dialog closes and routing happens only once that second response arrives.
     */
    private NetworkListener.RetroResponseListener<String> loginSuccessListener = new NetworkListener.RetroResponseListener<String>(){
        @Override
        public void onResponse(String response) {

            super.onResponse(response);
            boolean isNewUser = Utils.getIsNewUser(response);
            String rewaredRibbon = Utils.getRewardRibbon(response);
            Utils.getArZoneCode(response);

            // 서버로부터 profile 획득

            AccountManager.getInstance().getSelfModelFromServer(context, new NetworkListener.RetroGenericResopnseListener<ResponseChannel>() {

            @Override
            public void onResponse(ResponseChannel response) {
                super.onResponse(response);
                loginLocateListener.dismissDialog(); // popup 닫기
                // New users go to nickname setting, with the deep-link flag and ribbon only for
                // deep-link callers; returning users go to Unity first, then the deep-link reward
                // flow, else the SNS screen.
                if (isNewUser) {
                    if (isDeepLink) {
                        AppEventsLogger logger = AppEventsLogger.newLogger(context);
                        logger.logEvent("Login");
                        loginLocateListener.locateToNicknameSetting(isFromUnity, isDeepLink, rewaredRibbon, null);
                    } else {
                        loginLocateListener.locateToNicknameSetting(isFromUnity, false, null, null);
                    }
                } else {
                    if (isFromUnity) {
                        UnityPlayer.UnitySendMessage("NativeBridge", "UnityLoginCallback",
                               AccountManager.getInstance().getAuthorizationToken(context));
                    } else if (isDeepLink) {
                        if (context != null) {
                            AppEventsLogger logger = AppEventsLogger.newLogger(context);
                            logger.logEvent("Login");
                            Utils.notiEventProcessforReward(rewaredRibbon, context, false, false);
                        }
                    } else { // 일반 로그인 플랫폼에서 로그인 했을때
                        Utils.startSns(context);
                    }
                }
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorType) {

                // A failed profile fetch shows the deep-link dialog and closes the progress dialog
                // without routing the user anywhere.
                if(isDeepLink) {
                    boolean status = Utils.getArzonePostPageStatus(context);
                    new ArzoneSocialLoginDialog.Builder(context, status).show();
                }

                super.onErrorResponse(errorType);
                loginLocateListener.dismissDialog(); // popup 닫기
            }
        });
        }
    };

    /**
     * After the deep-link dialog and closing the progress dialog, 403 and 429 post localized
     * dialogs through EventBus, 404 and 450 pass the stored loginInfo to the terms or
     * email-verification screen, and other codes add nothing.
     */
    private NetworkListener.RetroErrorListener loginFailListener = new NetworkListener.RetroErrorListener(){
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
                    loginLocateListener.locateToAgreeTerms(loginInfo, isFromUnity, null);
                    break;

                case 450:
                    loginLocateListener.locateToEmailVerify(loginInfo, isFromUnity, false, null);
                    break;

                case 429:
                    if (context != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.password_wrong_repeat),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                    }
                    break;

            }
        }
    };
}
