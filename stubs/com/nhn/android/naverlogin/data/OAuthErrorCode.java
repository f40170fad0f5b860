// Stand-in for Naver login's OAuthErrorCode (com.nhn.android.naverlogin.data): the last login error.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
