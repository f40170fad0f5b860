// Stand-in for the LINE SDK's LineApiError (com.linecorp.linesdk). LINE sign-in is not rebuilt.
package com.linecorp.linesdk;

/**
 * Why a LINE call failed.
 */
public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
