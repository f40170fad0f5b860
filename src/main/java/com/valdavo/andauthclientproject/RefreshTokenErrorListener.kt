/*
 * Turns a Volley failure into a call to the wrapped LoginProcessListener's onError, passing the
 * same VolleyError object through.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.android.volley.VolleyError
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

class RefreshTokenErrorListener: Response.ErrorListener {
    /**
     * Accepts a listener with any success type; only the error side, typed VolleyError, is reached
     * from here.
     */
    private var loginProcessListener: LoginProcessListener<*, VolleyError>? = null

    constructor(
        loginProcessListener: LoginProcessListener<*, VolleyError>
    ){
        this.loginProcessListener = loginProcessListener
    }
    override fun onErrorResponse(error: VolleyError) {
        loginProcessListener?.onError(error)
    }

}
