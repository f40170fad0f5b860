/*
 * Delivers a parsed OAuth2Token from a successful Volley request to the wrapped
 * LoginProcessListener's onResponse, unchanged.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.OAuth2Token

class RefreshTokenResponseListener: Response.Listener<OAuth2Token> {
    /**
     * Set once in the constructor; the safe call in onResponse skips delivery if it is null.
     */
    private var loginProcessListener: LoginProcessListener<OAuth2Token, *>? = null

    constructor(
        loginProcessListener: LoginProcessListener<OAuth2Token, *>
    ){
        this.loginProcessListener = loginProcessListener
    }

    override fun onResponse(response: OAuth2Token) {
        loginProcessListener?.onResponse(response)

    }
}
