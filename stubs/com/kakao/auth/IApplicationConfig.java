// Stand-in for the Kakao SDK v1's IApplicationConfig (com.kakao.auth).
package com.kakao.auth;

import android.content.Context;

/**
 * Gives the SDK the application's context.
 */
public interface IApplicationConfig {

    Context getApplicationContext();
}
