/*
 * Builds an authenticated Volley string request that carries the user id as a form parameter. It
 * reports the status code of each parsed response to the login listener.
 */
package com.valdavo.andauthclientproject

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

class DeleteUserProfileRequest(
        val accessToken: String,
        val userId: String,
        private val loginProcessListener: LoginProcessListener<String, VolleyError>,
        private val url: String,
        method: Int,
        superUrl: String?,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener?) : StringRequest(method, superUrl, listener, errorListener) {

    /**
     * Only the bearer Authorization header is set here, so token abc gives Bearer abc; the content
     * type comes from getBodyContentType instead.
     */
    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params["Authorization"] = "Bearer $accessToken"
        return params
    }

    /**
     * Volley's default getBody form-encodes this map, so userId 42 becomes userId=42 in the body
     * when the method sends one.
     */
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params["userId"] = userId
        return params
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        if(response != null)
            loginProcessListener.onNetworkResponse(response.statusCode)

        return super.parseNetworkResponse(response)
    }
}
