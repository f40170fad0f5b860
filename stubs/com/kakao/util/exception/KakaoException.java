// Stand-in for the Kakao SDK v1's KakaoException (com.kakao.util.exception).
package com.kakao.util.exception;

/**
 * A Kakao SDK failure.
 */
public class KakaoException extends RuntimeException {

    public KakaoException(String message) {
        super(message);
    }
}
