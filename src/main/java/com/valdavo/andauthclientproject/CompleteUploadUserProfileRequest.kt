/*
 * A Volley StringRequest that sends a bearer access token header and a userId form parameter.
 * During parsing it gives the raw status code to the LoginProcessListener, and the plain string
 * body then reaches the response listener.
 */
package com.valdavo.andauthclientproject

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

import java.util.HashMap

class CompleteUploadUserProfileRequest: StringRequest {

    var loginProcessListener: LoginProcessListener<String, *>? = null
    private var url: String? = null
    var accessToken: String? = null
    var userId: String? = null


    constructor(
        accessToken: String,
        userId:String,
        loginProcessListener:LoginProcessListener<String, *> ,
        url: String,
        method: Int,
        requestUrl: String,
        responseListener: Response.Listener<String>,
        errorListener: Response.ErrorListener): super(method, requestUrl, responseListener, errorListener){
        this.accessToken = accessToken
        this.loginProcessListener = loginProcessListener
        this.url = url
        this.userId = userId
    }

    override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers.put("Authorization", "Bearer "+accessToken)
        return headers
    }

    /**
     * Volley reads these params only for methods that carry a body, such as POST or PUT, and
     * form-encodes them. userId.toString() turns a null field into the text "null".
     */
    override fun getParams(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params.put("userId", userId.toString())
        return params
    }

    /**
     * Reports the status code on the worker thread, then lets StringRequest decode the body with
     * the charset named in the response headers.
     */
    override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        response?.let { loginProcessListener?.onNetworkResponse(it.statusCode) }
        return super.parseNetworkResponse(response)
    }


}
