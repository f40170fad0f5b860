package com.valdavo.andauthclientproject.utils

/**
 * API Url 리스트.
 */
enum class UrlHelper(val url: String) {
    /**
     * Each path starts with "/".
     */
    URL_ACCOUNT_AUTH("/oauth2/v1/auth"), // oauth 인증을 하기 위한 URL 처리.
    URL_ACCOUNT_JSON_WEB_KEY("/.well-known/jwks.json"), // jwks 키값을 받기 위한 url.
    URL_ACCOUNT_OPEN_ID_CONFIGURATION("/.well-known/openid-configuration"), // openid configuration info를 받기 위한 url.
    URL_ACCOUNT_TOKEN("/oauth2/v1/token"), // 액션을 위한 토큰 발행 url.
    URL_ACCOUNT_REVOKE("/oauth2/v1/revoke"), // 액션을 위한 토큰 제거 url.
    /**
     * %1$s is filled by String.format with one argument. The dollar sign is escaped so Kotlin does
     * not treat it as a string template. The same applies to the password and code URLs.
     */
    URL_ACCOUNT_USER("/users/v1/%1\$s"), // 회원을 관리하기 위한 url 처리.
    URL_POST_ACCOUNT_CHECK_PASSWORD("/users/v1/%1\$s/password"), // 사용자 비밀번호 인증 url.
    URL_GET_ACCOUNT_CHANGE_PASSWORD_PAGE("/page/v1/user/password"), // 회원 비밀번호 변경 페이지 url.
    URL_ACCOUNT_RESIGN("/page/v1/user/resign"), // 회원 탈퇴 페이지 url.
    URL_GET_ACCOUNT_USER_INFORMATION("/oauth2/v1/userinfo"), // 회원 정보 페이지 url.
    URL_GET_ACCOUNT_CONNECT("/oauth2/v1/guest/connect"), // 회원 게스트 계정 연동 url.
    URL_GET_ACCOUNT_CHECK_NICKNAME("/users/v1/nickname"), // 회원 닉네임 중복 체크 처리.
    URL_GET_ACCOUNT_CHANGE_NICKNAME_PAGE("/page/v1/user/nickname"), // 회원 닉네임 변경 페이지 처리.
    URL_GET_ACCOUNT_USER_BLOCK_LIST("/users/v1/me/block"), // 회원 블록 상황 확인.
    URL_GET_ACCOUNT_PASSWORD_RESET("/email/send/passwordReset"), // 패스워드 변경 메일을 전송하기 위한 url.
    URL_GET_ACCOUNT_USER_ACCESS_CODE("/users/v1/%1\$s/code");
}
