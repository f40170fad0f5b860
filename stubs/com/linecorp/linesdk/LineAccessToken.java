// Stand-in for the LINE SDK's LineAccessToken (com.linecorp.linesdk). LINE sign-in is not rebuilt.
package com.linecorp.linesdk;

/**
 * An access token issued by a LINE login.
 */
public class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
