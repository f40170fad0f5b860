/*
 * Passes the plain string body of a successful request to the wrapped LoginProcessListener's
 * onResponse, without any parsing.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

class RevokeTokenResponseListener : Response.Listener<String> {
    /**
     * Set once by the constructor; the error type is left open because only onResponse is used.
     */
    private var loginProcessListener: LoginProcessListener<String, *>? = null

    constructor(
        loginProcessListener: LoginProcessListener<String, *>
    ){
        this.loginProcessListener = loginProcessListener
    }


    override fun onResponse(response: String) {
        this.loginProcessListener?.onResponse(response)
    }
}
