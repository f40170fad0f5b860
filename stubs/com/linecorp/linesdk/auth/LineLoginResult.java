// Stand-in for the LINE SDK's LineLoginResult (com.linecorp.linesdk.auth). LINE sign-in is not rebuilt;
// whoever plays the login makes the result.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineCredential;

/**
 * The outcome of a LINE login: the credential on success, the error on failure.
 */
public class LineLoginResult {
    private final LineCredential lineCredential;
    private final LineApiError errorData;

    public LineLoginResult(LineCredential lineCredential, LineApiError errorData) {
        this.lineCredential = lineCredential;
        this.errorData = errorData;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    public LineApiError getErrorData() {
        return errorData;
    }
}
