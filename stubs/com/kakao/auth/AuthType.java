// Stand-in for the Kakao SDK v1's AuthType (com.kakao.auth): which way a session is opened.
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK
}
