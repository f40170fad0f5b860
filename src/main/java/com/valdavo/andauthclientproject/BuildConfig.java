package com.valdavo.andauthclientproject;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.valdavo.andauthclientproject";
  public static final String BUILD_TYPE = "release";
  public static final String CLIENT_ID = "test";
  public static final String OS_ANDROID = "1";
  public static final String GRANT_TYPE = "authorization_code";
  public static final String SUBJECT_TYPE = "public";
  public static final String[] ID_TOKEN_SIGNNNG_ALG_VALUES = {"plain","S256"};
  public static final String LOGIN_REDIRECT_URL = "com.elmevik.authentication://login";
  public static final String UNITY_LOGIN_REDIRECT_URL = "com.elmevik.authentication://unitylogin";
  public static final String RESIGN_REDIRECT_URL = "com.elmevik.authentication://resign";
  public static final String USERINFO_REDIRECT_URL = "com.elmevik.authentication://userinfo";
  public static final String GUEST_CODE = "guest_code";
  public static final String CODE = "code";
  public static final String DEVICE_OS = "os";
  public static final String LANGUAGE = "lang";
  public static final String PROJECT_XR_CLIENT_ID = "YOUR_PROJECT_XR_CLIENT_ID";
  public static final String PROJECT_XR_CLIENT_SECRET = "YOUR_PROJECT_XR_CLIENT_SECRET";
  public static final String VALDAVO_CLIENT_ID = "YOUR_VALDAVO_CLIENT_ID";
  public static final String VALDAVO_CLIENT_SECRET = "YOUR_VALDAVO_CLIENT_SECRET";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
