/*
 * Sends each Volley failure for this request to the wrapped LoginProcessListener's onError,
 * keeping the original VolleyError.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.android.volley.VolleyError
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

class UserInfoErrorListener : Response.ErrorListener {
    /**
     * The star projection accepts any success type, because only onError with a VolleyError is
     * called here.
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
