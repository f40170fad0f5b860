// Stand-in for the Kakao SDK v1's Session (com.kakao.auth). Kakao sign-in is not rebuilt: opening the
// session succeeds at once with a new access token.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The signed-in state. open issues a fresh token ("kakao-" followed by a random UUID) and tells
 * the callbacks on the main thread; close forgets the token.
 */
public class Session {
    private static Session currentSession;

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private TokenInfo tokenInfo;

    private Session() {
    }

    static void initialize() {
        if (currentSession == null) {
            currentSession = new Session();
        }
    }

    /**
     * The session, or null before KakaoSDK.init.
     */
    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    public boolean isOpened() {
        return tokenInfo != null;
    }

    public void open(AuthType authType, Activity activity) {
        tokenInfo = new TokenInfo("kakao-" + UUID.randomUUID());
        final List<ISessionCallback> toTell = new ArrayList<>(callbacks);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ISessionCallback callback : toTell) {
                callback.onSessionOpened();
            }
        });
    }

    public void close() {
        tokenInfo = null;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * No Kakao screen is started, so no result belongs to the session.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * The tokens of an open session.
     */
    public static final class TokenInfo {
        private final String accessToken;

        TokenInfo(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }
}
