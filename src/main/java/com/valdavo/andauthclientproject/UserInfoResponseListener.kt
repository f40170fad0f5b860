/*
 * Delivers a parsed UserInfo from a successful request to the wrapped LoginProcessListener's
 * onResponse, passing the object through unchanged.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.UserInfo

class UserInfoResponseListener : Response.Listener<UserInfo> {
    /**
     * Set once in the constructor; the safe call in onResponse does nothing if it is null.
     */
    private var loginProcessListener: LoginProcessListener<UserInfo, *>? = null

    constructor(
        loginProcessListener: LoginProcessListener<UserInfo, *>
    ){
        this.loginProcessListener = loginProcessListener
    }


    override fun onResponse(response: UserInfo) {
        this.loginProcessListener?.onResponse(response)

    }
}
