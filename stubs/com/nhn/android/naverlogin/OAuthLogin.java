// Stand-in for Naver login's OAuthLogin (com.nhn.android.naverlogin). Naver sign-in is not rebuilt: a
// login succeeds at once with a new access token.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import java.util.UUID;

/**
 * startOauthLoginActivity issues a fresh token ("naver-" followed by a random UUID) and reports
 * success to the handler; logout forgets the token.
 */
public class OAuthLogin {
    private static OAuthLogin instance;

    private String accessToken;

    private OAuthLogin() {
    }

    public static synchronized OAuthLogin getInstance() {
        if (instance == null) {
            instance = new OAuthLogin();
        }
        return instance;
    }

    /**
     * Naver's developer log has nothing to show here.
     */
    public void showDevelopersLog(boolean show) {
    }

    /**
     * The client id, secret and name identify the app to Naver's servers, which are not used.
     */
    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        accessToken = "naver-" + UUID.randomUUID();
        handler.sendEmptyMessage(OAuthLoginHandler.RESULT_SUCCESS);
    }

    /**
     * The token of the last login, or null when logged out.
     */
    public String getAccessToken(Context context) {
        return accessToken;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return OAuthErrorCode.NONE;
    }

    public String getLastErrorDesc(Context context) {
        return "";
    }

    public void logout(Context context) {
        accessToken = null;
    }
}
