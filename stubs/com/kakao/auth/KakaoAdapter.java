// Stand-in for the Kakao SDK v1's KakaoAdapter (com.kakao.auth): the app's configuration for the SDK.
package com.kakao.auth;

public abstract class KakaoAdapter {

    public abstract IApplicationConfig getApplicationConfig();
}
