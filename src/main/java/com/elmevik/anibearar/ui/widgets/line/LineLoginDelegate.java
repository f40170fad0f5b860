package com.elmevik.anibearar.ui.widgets.line;

import android.content.Intent;

/**
 * Carries a LINE login from the {@link LineLoginButton} that started it to the activity result
 * that ends it. The screen that owns the delegate passes every activity result to
 * {@link #onActivityResult(int, int, Intent)}; only the delegate that started a login acts on it.
 *
 * The login itself is done by whatever answers {@link #ACTION_LINE_LOGIN} (the LINE app or a
 * stand-in for it): it returns RESULT_OK with the access token in {@link #EXTRA_ACCESS_TOKEN}, or
 * any other result, optionally with {@link #EXTRA_ERROR_MESSAGE}.
 */
public interface LineLoginDelegate {

    String ACTION_LINE_LOGIN = "com.elmevik.anibearar.action.LINE_LOGIN";
    String EXTRA_ACCESS_TOKEN = "line_access_token";
    String EXTRA_ERROR_MESSAGE = "line_error_message";

    /**
     * The request code of the login activity; results with other codes are left alone.
     */
    int REQUEST_CODE_LINE_LOGIN = 0x4C31;

    /**
     * @return true when the result was the end of a login started through this delegate
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static LineLoginDelegate create() {
            return new LineLoginDelegateImpl();
        }
    }
}
