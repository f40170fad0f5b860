/*
 * Relays failures of the upload URL request to the wrapped LoginProcessListener's onError, passing
 * the same VolleyError through.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.android.volley.VolleyError
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

class UserProfileUploadUrlErrorListener : Response.ErrorListener{
    /**
     * The star projection accepts any success type, because only the VolleyError side is called.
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
