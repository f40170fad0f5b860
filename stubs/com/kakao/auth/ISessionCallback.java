// Stand-in for the Kakao SDK v1's ISessionCallback (com.kakao.auth).
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

/**
 * Told when the session opens, or fails to open.
 */
public interface ISessionCallback {

    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
