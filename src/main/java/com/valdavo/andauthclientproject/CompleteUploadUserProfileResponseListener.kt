/*
 * Hands the raw string body of a successful Volley request to the wrapped LoginProcessListener's
 * onResponse, without parsing or checking it.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

class CompleteUploadUserProfileResponseListener: Response.Listener<String> {

    /**
     * The star projection leaves the listener's error type open, because only onResponse is
     * called.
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
