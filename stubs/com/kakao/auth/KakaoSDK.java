// Stand-in for the Kakao SDK v1's KakaoSDK (com.kakao.auth): Kakao sign-in is not rebuilt; init sets up
// the session that hands back tokens.
package com.kakao.auth;

public final class KakaoSDK {

    private KakaoSDK() {
    }

    /**
     * Creates the current Session. The adapter's configuration is not needed without Kakao's
     * servers.
     */
    public static void init(KakaoAdapter kakaoAdapter) {
        Session.initialize();
    }
}
