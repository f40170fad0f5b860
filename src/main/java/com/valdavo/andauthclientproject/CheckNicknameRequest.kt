/*
 * Sends an authenticated Volley string request that puts the access token in a bearer header. It
 * reports each parsed response's HTTP status code to the login listener, then lets StringRequest
 * decode the body.
 */
package com.valdavo.andauthclientproject

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

class CheckNicknameRequest(
        val accessToken: String,
        private val loginProcessListener: LoginProcessListener<String, VolleyError>,
        private val url: String,
        method: Int,
        superUrl: String?,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener?) : StringRequest(method, superUrl, listener, errorListener) {

    /**
     * Returns a fresh map holding only the Authorization header, so a token abc gives Bearer abc.
     */
    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params["Authorization"] = "Bearer $accessToken"
        return params
    }

    /**
     * Volley runs this on a worker thread only for responses it did not turn into errors, so
     * onNetworkResponse fires before the success listener.
     */
    override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        if(response != null)
            loginProcessListener.onNetworkResponse(response.statusCode)

        return super.parseNetworkResponse(response)
    }

}
