/*
 * Volley error callback for the nickname check that passes each failure straight to the login
 * listener's onError, unchanged.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.android.volley.VolleyError
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

class NicknameErrorListener(val loginProcessListener: LoginProcessListener<String, VolleyError>) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        loginProcessListener.onError(error)
    }
}
