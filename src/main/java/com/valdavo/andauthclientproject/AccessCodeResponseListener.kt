/*
 * Forwards a successfully parsed UserInfo from Volley to the wrapped LoginProcessListener's
 * onResponse, without inspecting or changing it.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.UserInfo

class AccessCodeResponseListener : Response.Listener<UserInfo> {
    /**
     * Set once by the constructor; the safe call in onResponse does nothing if it is null.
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
