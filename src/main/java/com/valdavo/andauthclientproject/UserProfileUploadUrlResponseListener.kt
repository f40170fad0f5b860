/*
 * Delivers the UserInfo parsed from a successful upload URL request to the wrapped
 * LoginProcessListener's onResponse, unchanged.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.UserInfo

class UserProfileUploadUrlResponseListener : Response.Listener<UserInfo>{
    /**
     * Set once in the constructor; the safe call in onResponse skips delivery if it is null.
     */
    private var loginProcessListener: LoginProcessListener<UserInfo, *>? = null
    constructor(
        loginProcessListener: LoginProcessListener<UserInfo, *>
    )
    {
        this.loginProcessListener = loginProcessListener
    }

    override fun onResponse(response: UserInfo) {
        loginProcessListener?.onResponse(response)
    }
}
