// Stand-in for the LINE SDK's LineCredential (com.linecorp.linesdk). LINE sign-in is not rebuilt.
package com.linecorp.linesdk;

/**
 * What a LINE login hands back: its access token.
 */
public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
