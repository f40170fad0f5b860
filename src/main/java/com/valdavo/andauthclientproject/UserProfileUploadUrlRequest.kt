/*
 * A GsonRequest that sends a bearer token header and a form-encoded userId, then parses the reply
 * into UserInfo. Before parsing, it hands the raw status code to the LoginProcessListener. The
 * parsed object or the error then goes to the Volley listeners passed to the constructor.
 */
package com.valdavo.andauthclientproject

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.UserInfo
import com.valdavo.andauthclientproject.utils.network.GsonRequest

import java.util.HashMap

class UserProfileUploadUrlRequest : GsonRequest<UserInfo>{
    var loginProcessListener: LoginProcessListener<UserInfo, *>? = null
    private var url : String? = null
    var accessToken: String? = null
    var userId: String? = null



    constructor(
        accessToken: String,
        userId: String,
        loginProcessListener: LoginProcessListener<UserInfo, *>,
        url: String, method: Int, requestUrl: String, clazz: Class<UserInfo>, responseListener: Response.Listener<UserInfo>,
        errorListener: Response.ErrorListener
    ): super(method, requestUrl, clazz, responseListener, errorListener){
        this.accessToken = accessToken
        this.loginProcessListener = loginProcessListener
        this.url = url
        this.userId = userId
    }

    /**
     * Builds a fresh map on each call; the token "abc" becomes the header Authorization: Bearer
     * abc.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers.put("Authorization", "Bearer "+accessToken)
        return headers
    }

    /**
     * Volley form-encodes this map into the body only for methods that carry one. With userId "7"
     * the body is userId=7; a null field would become the text "null".
     */
    override fun getParams(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params.put("userId", userId.toString())
        return params
    }

    /**
     * Runs on Volley's worker thread, so onNetworkResponse fires before any listener delivery; a
     * null response skips the status report.
     */
    override fun parseNetworkResponse(response: NetworkResponse?): Response<UserInfo> {
        response?.let { loginProcessListener?.onNetworkResponse(it.statusCode) }
        return super.parseNetworkResponse(response)
    }

    /**
     * Adds the charset from paramsEncoding, UTF-8 by default in Volley, so the server decodes the
     * form fields with the same charset used to encode them.
     */
    override fun getBodyContentType(): String {
        return "application/x-www-form-urlencoded; charset=" + paramsEncoding;
    }

}
