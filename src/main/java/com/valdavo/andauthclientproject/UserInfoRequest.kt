/*
 * Fetches UserInfo using only a bearer token header. Unlike the profile requests, it overrides
 * neither getParams nor getBodyContentType, so it adds no form fields of its own. The status code
 * reaches the LoginProcessListener before GsonRequest parses the body.
 */
package com.valdavo.andauthclientproject

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.UserInfo
import com.valdavo.andauthclientproject.utils.network.GsonRequest

import java.util.HashMap

class UserInfoRequest : GsonRequest<UserInfo> {

    var loginProcessListener: LoginProcessListener<UserInfo, *>? = null
    private var url: String? = null
    var accessToken: String? = null

    constructor(
        accessToken: String,
        loginProcessListener: LoginProcessListener<UserInfo, *>,
        url: String,
        method: Int,
        requestUrl: String,
        clazz: Class<UserInfo>,
        responseListener: Response.Listener<UserInfo>,
        errorListener: Response.ErrorListener
    ) : super(method, requestUrl, clazz, responseListener, errorListener) {
        this.accessToken = accessToken
        this.loginProcessListener = loginProcessListener
        this.url = url
    }

    /**
     * Returns a new map on each call with just Authorization; the token "abc" is sent as "Bearer
     * abc".
     */
    override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers.put("Authorization", "Bearer "+accessToken)
        return headers
    }

    /**
     * Called on Volley's worker thread, ahead of delivery to the response or error listener; a
     * null response skips the report.
     */
    override fun parseNetworkResponse(response: NetworkResponse?): Response<UserInfo> {
        response?.let { loginProcessListener?.onNetworkResponse(it.statusCode) }
        return super.parseNetworkResponse(response)
    }

}
