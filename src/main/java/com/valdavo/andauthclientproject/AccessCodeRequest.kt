/*
 * A GsonRequest for UserInfo that authenticates with a bearer access token. It reports the raw
 * HTTP status code to a LoginProcessListener, then lets GsonRequest parse the body. Success and
 * failure then reach the separate Volley listeners passed to the constructor.
 */
package com.valdavo.andauthclientproject

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.UserInfo
import com.valdavo.andauthclientproject.utils.network.GsonRequest

import java.util.HashMap

class AccessCodeRequest: GsonRequest<UserInfo> {


    var loginProcessListener: LoginProcessListener<UserInfo, *>? = null
    private var url: String? = null
    var accessToken:String? = null

    constructor(
        accessToken: String,
        loginProcessListener:LoginProcessListener<UserInfo, *>,
        url: String,
        method: Int,
        requestUrl: String,
        clazz: Class<UserInfo>,
        responseListener: Response.Listener<UserInfo>,
        errorListener: Response.ErrorListener
    ): super(method, requestUrl, clazz, responseListener,errorListener){
        this.accessToken = accessToken
        this.loginProcessListener = loginProcessListener
        this.url = url
    }


    /**
     * Builds a fresh map on each call holding only the Authorization header; for the token "abc"
     * the header is "Bearer abc".
     */
    override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers.put("Authorization", "Bearer "+accessToken)
        return headers
    }

    /**
     * Volley runs this on a worker thread, so onNetworkResponse fires there, before the response
     * or error is delivered to the listeners. A null response skips the status report.
     */
    override fun parseNetworkResponse(response: NetworkResponse?): Response<UserInfo> {
        response?.let { loginProcessListener?.onNetworkResponse(it.statusCode) }
        return super.parseNetworkResponse(response)
    }

    override fun getBodyContentType(): String {
        return "application/json";
    }
}
