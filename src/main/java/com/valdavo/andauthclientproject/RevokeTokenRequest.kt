/*
 * Sends an access token for revocation as a form-encoded StringRequest. The form marks the token
 * with token_type_hint access_token and adds a lang field taken from the device locale. The status
 * code goes to the LoginProcessListener, and the plain string reply goes to the response listener.
 */
package com.valdavo.andauthclientproject

import android.content.Context

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener

import java.util.HashMap

class RevokeTokenRequest: StringRequest {
    var loginProcessListener: LoginProcessListener<String, *>? = null
    private var url: String? = null
    var accessToken: String? = null
    var context: Context? = null


    constructor(
        accessToken: String,
        context: Context,
        loginProcessListener: LoginProcessListener<String, *>,
        url: String, method: Int, requestUrl: String, responseListener: Response.Listener<String>,
        errorListener: Response.ErrorListener):super(method, requestUrl, responseListener, errorListener){
        this.accessToken = accessToken
        this.loginProcessListener = loginProcessListener
        this.url = url
        this.context = context
    }


    /**
     * The token travels in the form body, not in an Authorization header. accessToken and context
     * must be non-null when Volley builds the body, or !! throws NullPointerException.
     */
    override fun getParams(): Map<String, String>? {
        val params = HashMap<String, String>()
        params.put("token",accessToken!!)
        params.put("token_type_hint","access_token")
        // Falls back to Korean when no locale country is available
        val countryName = AuthClientManager.getLocalesCountry(context!!)
        // lang is the country from getLocalesCountry, converted with toString(), when that value
        // is present.
        params.put("lang",
            (if (countryName==null) "ko" else countryName).toString())

        return params
    }

    /**
     * Status code is reported on the worker thread before StringRequest decodes the body.
     */
    override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        response?.let { loginProcessListener?.onNetworkResponse(it.statusCode) }
        return super.parseNetworkResponse(response)
    }

    /**
     * Declares the form encoding that Volley applies to the map from getParams.
     */
    override fun getBodyContentType(): String {
        return "application/x-www-form-urlencoded";
    }


}
