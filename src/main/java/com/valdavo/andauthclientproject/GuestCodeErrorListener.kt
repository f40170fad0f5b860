/*
 * Volley error callback for the guest code request that passes each failure, unchanged, to the
 * OAuth2Token login listener's onError.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.android.volley.VolleyError
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.OAuth2Token

class GuestCodeErrorListener(private val loginProcessListener: LoginProcessListener<OAuth2Token, VolleyError>) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        loginProcessListener.onError(error)
    }
}
