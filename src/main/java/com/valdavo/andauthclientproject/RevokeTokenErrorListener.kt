/*
 * Relays a failed Volley request to the wrapped LoginProcessListener by calling onError with the
 * original VolleyError.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.android.volley.VolleyError
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

class RevokeTokenErrorListener : Response.ErrorListener {
    /**
     * The star projection lets a listener of any success type be used; only the VolleyError side
     * is called.
     */
    private var loginProcessListener: LoginProcessListener<*, VolleyError>? = null

    constructor(
        loginProcessListener: LoginProcessListener<*, VolleyError>
    ){
        this.loginProcessListener = loginProcessListener
    }


    override fun onErrorResponse(error: VolleyError) {
        this.loginProcessListener?.onError(error)
    }
}
