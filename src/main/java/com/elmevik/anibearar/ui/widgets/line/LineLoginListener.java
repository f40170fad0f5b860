package com.elmevik.anibearar.ui.widgets.line;

import com.linecorp.linesdk.auth.LineLoginResult;

/**
 * Told the outcome of a login started by a {@link LineLoginButton}.
 */
public interface LineLoginListener {

    /**
     * The result carries the LINE credential.
     */
    void onLoginSuccess(LineLoginResult result);

    /**
     * The result carries the error; this includes a login the user cancelled.
     */
    void onLoginFailure(LineLoginResult result);
}
