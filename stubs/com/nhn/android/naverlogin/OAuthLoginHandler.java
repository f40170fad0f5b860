// Stand-in for Naver login's OAuthLoginHandler (com.nhn.android.naverlogin): receives the login result on
// the main thread.
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A message with what == 1 means success; run is called with the result.
 */
public abstract class OAuthLoginHandler extends Handler {
    static final int RESULT_SUCCESS = 1;

    public OAuthLoginHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        run(msg.what == RESULT_SUCCESS);
    }

    public abstract void run(boolean success);
}
