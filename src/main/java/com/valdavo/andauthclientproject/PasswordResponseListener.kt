/*
 * Success callback for the password check that forwards the response string, as received, to the
 * login listener's onResponse.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.android.volley.VolleyError
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

class PasswordResponseListener<T>(private val loginProcessListener: LoginProcessListener<String, VolleyError>) : Response.Listener<String> {

    override fun onResponse(response: String) {
        loginProcessListener.onResponse(response)
    }
}
