/*
 * Success callback for the guest code request that hands the OAuth2Token delivered by Volley,
 * unchanged, to the login listener's onResponse.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.android.volley.VolleyError
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.OAuth2Token

class GuestCodeResponseListener<T>(private val loginProcessListener: LoginProcessListener<OAuth2Token, VolleyError>) : Response.Listener<OAuth2Token> {

    override fun onResponse(response: OAuth2Token) {
        loginProcessListener.onResponse(response)
    }
}
