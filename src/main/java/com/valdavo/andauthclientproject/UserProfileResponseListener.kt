/*
 * Passes a parsed UserInfo profile from a successful request to the wrapped LoginProcessListener's
 * onResponse, unchanged.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.UserInfo

class UserProfileResponseListener : Response.Listener<UserInfo> {
    /**
     * Set once by the constructor; onResponse uses a safe call, so a null listener means nothing
     * happens.
     */
    private var loginProcessListener: LoginProcessListener<UserInfo, *>? = null
    constructor(
        loginProcessListener: LoginProcessListener<UserInfo, *>
    )
    {
        this.loginProcessListener = loginProcessListener
    }
    override fun onResponse(response: UserInfo) {
        this.loginProcessListener?.onResponse(response)
    }
}
