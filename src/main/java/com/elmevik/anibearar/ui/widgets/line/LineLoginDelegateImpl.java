/*
 * Starts the login activity for a button and turns the matching activity result into a success or
 * failure for that button's listeners. startLogin must run before onActivityResult, since
 * pendingButton links the two.
 */
package com.elmevik.anibearar.ui.widgets.line;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.auth.LineLoginResult;

/**
 * Remembers the button whose login is running and hands it the result.
 */
class LineLoginDelegateImpl implements LineLoginDelegate {

    /**
     * The button whose login is running; null when none is.
     */
    private LineLoginButton pendingButton;

    void startLogin(Activity activity, LineLoginButton button) {
        try {
            activity.startActivityForResult(new Intent(ACTION_LINE_LOGIN), REQUEST_CODE_LINE_LOGIN);
            // Set only after the launch succeeds, so a failed launch leaves nothing pending.
            pendingButton = button;
        } catch (ActivityNotFoundException e) {
            // Nothing on the device can log in with LINE.
            button.dispatchLoginResult(false, new LineLoginResult(null, new LineApiError(e.getMessage())));
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_LINE_LOGIN || pendingButton == null) {
            return false;
        }
        LineLoginButton button = pendingButton;
        // Cleared before dispatching, so each login ends once and a listener may start a new one.
        pendingButton = null;

        String accessToken = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
        // RESULT_OK without a non-empty token still fails.
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(accessToken)) {
            button.dispatchLoginResult(true, new LineLoginResult(new LineCredential(new LineAccessToken(accessToken)), null));
        } else {
            String message = data != null ? data.getStringExtra(EXTRA_ERROR_MESSAGE) : null;
            if (message == null) {
                // For example, the user backs out with no data: RESULT_CANCELED gives "cancelled".
                message = resultCode == Activity.RESULT_CANCELED ? "cancelled" : "no access token";
            }
            button.dispatchLoginResult(false, new LineLoginResult(null, new LineApiError(message)));
        }
        return true;
    }
}
