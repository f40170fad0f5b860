package com.elmevik.anibearar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elmevik.anibearar";
  public static final String BUILD_TYPE = "release";
  public static final String URL_TYPE = "";
  public static final int VERSION_CODE = 150;
  public static final String VERSION_NAME = "1.1.42";
}
