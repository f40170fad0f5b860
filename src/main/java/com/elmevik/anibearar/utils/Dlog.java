/*
 * Wraps android.util.Log level calls so each message is prefixed with the calling file and method
 * name and written only in debug mode; errors use tag eee, debug uses zzz and the rest use dlog.
 */
package com.elmevik.anibearar.utils;

import android.util.Log;

import com.elmevik.anibearar.ValdavoApp;

/**
 * 개발단계에서만 로그를 출력하도록 함
 */
public class Dlog {

  static final String TAG = "dlog";
  static final String TAG_DEBUG = "zzz";
  static final String TAG_ERROR = "eee";

  /**
   * Every level method does nothing unless ValdavoApp.DEBUG is set.
   */
  public static final void e(String msg) {
    if (ValdavoApp.DEBUG) {
      Log.e(TAG_ERROR, buildLogMsg(msg));
    }
  }

  public static final void w(String msg) {
    if (ValdavoApp.DEBUG) {
      Log.w(TAG, buildLogMsg(msg));
    }
  }

  public static final void i(String msg) {
    if (ValdavoApp.DEBUG) {
      Log.i(TAG, buildLogMsg(msg));
    }
  }

  public static final void d(String msg) {
    if (ValdavoApp.DEBUG) {
      Log.d(TAG_DEBUG, buildLogMsg(msg));
    }
  }

  public static final void v(String msg) {
    if (ValdavoApp.DEBUG) {
      Log.v(TAG, buildLogMsg(msg));
    }
  }

  public static String buildLogMsg(final String message) {

    // The frame at index 4 is fixed, so it names the intended caller only at the call depth of the
    // level methods; calling buildLogMsg directly reports a different frame.
    StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

    return "[" + ste.getFileName().replace(".java", "") + "::" +
        ste.getMethodName() + "] " + message;
  }

}
