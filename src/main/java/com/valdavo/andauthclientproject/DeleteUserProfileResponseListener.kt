/*
 * Success callback for profile deletion that forwards the server's response string, as received,
 * to the login listener's onResponse.
 */
package com.valdavo.andauthclientproject

import com.android.volley.Response
import com.android.volley.VolleyError
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

class DeleteUserProfileResponseListener<T>(private val loginProcessListener: LoginProcessListener<String, VolleyError>) : Response.Listener<String> {

    override fun onResponse(response: String) {
        loginProcessListener.onResponse(response)
    }
}
