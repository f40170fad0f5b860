/*
 * Runs a login through the Naver OAuth SDK and then through this app's server. tryLogin starts the
 * SDK's login activity. The handler passes the returned access token to AccountManager.login. The
 * success listener then fetches the user's own profile before it routes anywhere. The failure
 * listeners turn server error codes into dialogs or navigation. The isFromUnity and isDeepLink
 * flags come from the constructor and choose each route. loginInfo is set by the handler and read
 * again by the failure listener.
 */
package com.elmevik.anibearar.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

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
import com.facebook.appevents.AppEventsLogger;
import com.franmontiel.localechanger.LocaleChanger;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.unity3d.player.UnityPlayer;

import org.greenrobot.eventbus.EventBus;

public class NaverLoginManager {

    /**
     * Used both to start the login activity, where it must be an Activity, and for every later
     * resource, token, dialog and analytics call.
     */
    private Context context;
    private LoginLocateListener loginLocateListener;
    /**
     * Built in the OAuth handler on success and read again by loginFailListener for the 404 and
     * 450 routes, so those routes get the latest token.
     */
    private LoginInfo loginInfo;
    /**
     * Fixed at construction; together with the new-user flag they pick which branch runs after the
     * server answers.
     */
    private boolean isFromUnity;
    private boolean isDeepLink;

    /**
     * The SDK calls this when its login activity finishes. On success it hands the token to the
     * server login. On failure it closes the progress dialog and logs the SDK's last error code
     * and description.
     */
    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            Dlog.d("success " + success);
            if (success) {
                String accessToken = OAuthLogin.getInstance().getAccessToken(context);
                loginInfo = new LoginInfo("", "", "", accessToken, "", "naver", false);
                AccountManager.getInstance().login(context, loginInfo, loginSuccessListener, loginFailListener);
            } else {
                // Deep-link flows reopen the social login dialog so the user can try again from
                // there.
                if(isDeepLink) {
                    new ArzoneSocialLoginDialog.Builder(context, Utils.getArzonePostPageStatus(context)).show();
                }
                loginLocateListener.dismissDialog();
                String errorCode = OAuthLogin.getInstance().getLastErrorCode(context).getCode();
                String errorDesc = OAuthLogin.getInstance().getLastErrorDesc(context);
                Dlog.e("errorCode: " + errorCode + " errorDesc: " + errorDesc);
            }
        }

        @Override
        public String getMessageName(Message msg) {
            return super.getMessageName(msg);
        }
    };

    /**
     * Shows progress first, so that every later dismissDialog call has a dialog to close. It then
     * sets up the SDK singleton with the client id and secret from resources and the app name, and
     * starts its login activity. The (Activity) cast throws ClassCastException if the context is
     * not an Activity.
     */
    public void tryLogin() {
        loginLocateListener.showProgressDialog();
        OAuthLogin mOAuthLoginInstance = OAuthLogin.getInstance();
        mOAuthLoginInstance.showDevelopersLog(false);
        mOAuthLoginInstance.init(context
                , context.getString(R.string.naver_client_id)
                , context.getString(R.string.naver_client_secret)
                , Utils.getAppName()
        );
        mOAuthLoginInstance.startOauthLoginActivity((Activity) context, mOAuthLoginHandler);
    }

    /**
     * Clears only the SDK's session; nothing here calls AccountManager.
     */
    public void logout() {
        OAuthLogin.getInstance().logout(context);
    }

    /**
     * Runs after the server accepts the token. It reads the new-user flag and the reward value
     * from the raw response, then requests the user's own profile. All routing waits until that
     * profile call returns.
     */
    private NetworkListener.RetroResponseListener loginSuccessListener = new NetworkListener.RetroResponseListener<String>() {
        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            final boolean isNewUser = Utils.getIsNewUser(response);
            final String rewardRiboon = Utils.getRewardRibbon(response);
            Utils.getArZoneCode(response);
            AccountManager.getInstance().getSelfModelFromServer(
                    context,
                    new NetworkListener.RetroGenericResopnseListener<ResponseChannel>() {
                        @Override
                        public void onResponse(ResponseChannel response) {
                            super.onResponse(response);

                            // Closed before any routing, so the progress dialog does not stay over
                            // the next screen.
                            loginLocateListener.dismissDialog();

                            // Branch order matters: a new user always goes to nickname setting,
                            // even when started from Unity or a deep link. Only the deep-link case
                            // passes the reward value on; the other passes null.
                            if (isNewUser) {
                                if(isDeepLink) {
                                    AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                    logger.logEvent("Login");
                                    loginLocateListener.locateToNicknameSetting(isFromUnity, isDeepLink, rewardRiboon, null);
                                } else {
                                    loginLocateListener.locateToNicknameSetting(isFromUnity, false, null, null);
                                }
                            } else if (isFromUnity) {
                                // A returning user started from Unity gets the authorization token
                                // sent to the NativeBridge object's UnityLoginCallback instead of
                                // a native screen.
                                UnityPlayer.UnitySendMessage("NativeBridge", "UnityLoginCallback"
                                        , AccountManager.getInstance().getAuthorizationToken(context));
                            } else if (isDeepLink) {
                                if(context != null) {
                                    AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                    logger.logEvent("Login");
                                    Utils.notiEventProcessforReward(rewardRiboon, context, false, false);
                                }
                            } else {
                                // A plain login by a returning user ends with Utils.startSns.
                                Utils.startSns(context);
                            }
                        }
                    },
                    new NetworkListener.RetroErrorListener() {
                        @Override
                        public void onErrorResponse(int errorCode) {
                            // Same recovery as a failed login: reopen the deep-link dialog, then
                            // close the progress dialog.
                            if(isDeepLink) {
                                new ArzoneSocialLoginDialog.Builder(context, Utils.getArzonePostPageStatus(context)).show();
                            }
                            super.onErrorResponse(errorCode);
                            loginLocateListener.dismissDialog();
                        }
                    }
            );
        }
    };

    /**
     * Handles the server rejecting the token. It closes progress for every code. Then 403 and 429
     * post localized dialogs on the EventBus, 404 opens terms agreement and 450 opens email
     * verification with the stored loginInfo. Any other code gets no further action.
     */
    private NetworkListener.RetroErrorListener loginFailListener = new NetworkListener.RetroErrorListener() {
        @Override
        public void onErrorResponse(int errorCode) {
            if (isDeepLink) {
                new ArzoneSocialLoginDialog.Builder(context, Utils.getArzonePostPageStatus(context)).show();
            }
            super.onErrorResponse(errorCode);
            Dlog.e("errorCode = " + errorCode);
            loginLocateListener.dismissDialog();
            switch (errorCode) {
                case 403 :
                    // The dialog text is looked up with the LocaleChanger locale, not the
                    // context's own resources.
                    if (context != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.incorrect_pwd), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                    }
                    break;
                case 404:
                    loginLocateListener.locateToAgreeTerms(loginInfo, isFromUnity, null);
                    break;
                case 429 :
                    if (context != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.password_wrong_repeat), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                    }
                    break;
                case 450:
                    loginLocateListener.locateToEmailVerify(loginInfo, isFromUnity, false, null);
                    break;
            }
        }
    };

    /**
     * Only stores the arguments; the SDK is set up later, in tryLogin.
     */
    public NaverLoginManager(Context context, boolean isFromUnity, boolean isDeepLink, LoginLocateListener loginLocateListener) {
        this.context = context;
        this.isFromUnity = isFromUnity;
        this.isDeepLink = isDeepLink;
        this.loginLocateListener = loginLocateListener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
