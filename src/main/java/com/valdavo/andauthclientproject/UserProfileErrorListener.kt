/*
 * Forwards each Volley error for the profile request to the wrapped LoginProcessListener's
 * onError, without wrapping or filtering it.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.android.volley.VolleyError
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

class UserProfileErrorListener : Response.ErrorListener {
    /**
     * The star projection allows any success type, because this class only calls the VolleyError
     * side.
     */
    private var loginProcessListener: LoginProcessListener<*, VolleyError>? = null
    constructor(
        loginProcessListener: LoginProcessListener<*, VolleyError>
    )
    {
        this.loginProcessListener = loginProcessListener
    }
    override fun onErrorResponse(error: VolleyError) {
        loginProcessListener?.onError(error)
    }
}
