/*
 * Asks for a new OAuth2Token through a form-encoded refresh_token grant. getParams builds the body
 * fields and needs the Context to choose the lang value. The status code goes to the
 * LoginProcessListener before GsonRequest parses the token for the response listener.
 */
package com.valdavo.andauthclientproject

import android.content.Context

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.OAuth2Token
import com.valdavo.andauthclientproject.utils.network.GsonRequest

import java.util.HashMap

class RefreshTokenRequest: GsonRequest<OAuth2Token> {

    var context: Context? = null
    var loginProcessListener: LoginProcessListener<OAuth2Token, *>? = null
    private var url: String? = null
    var refreshToken: String? = null

    constructor(
        refreshToken:String,
        context: Context,
        loginProcessListener: LoginProcessListener<OAuth2Token, *>,
        url: String,
        method: Int,
        requestUrl: String,
        clazz: Class<OAuth2Token>,
        responseListener: Response.Listener<OAuth2Token>,
        errorListener: Response.ErrorListener
    ): super(method, requestUrl, clazz, responseListener,errorListener){
        this.refreshToken = refreshToken
        this.context = context
        this.loginProcessListener =loginProcessListener
        this.url =url
    }


    /**
     * Volley calls this while building the request body, so refreshToken and context must be set
     * by then, or the !! operators throw NullPointerException. grant_type and client_id are fixed
     * values, and refresh_token carries the token given to the constructor.
     */
    override fun getParams(): Map<String, String>? {
        val params = HashMap<String, String>()
        params.put("grant_type","refresh_token")
        params.put("client_id", "YOUR_CLIENT_ID")
        params.put("refresh_token",refreshToken!!)
        // Falls back to Korean when no locale country is available
        val countryName = AuthClientManager.getLocalesCountry(context!!)
        // lang holds the value returned by getLocalesCountry, converted with toString(), whenever
        // that value is not null.
        params.put("lang",
            (if (countryName==null) "ko" else countryName).toString())

        return params
    }


    /**
     * Reports the status code from the worker thread before the token is parsed, so the listener
     * sees it even when parsing later fails.
     */
    override fun parseNetworkResponse(response: NetworkResponse?): Response<OAuth2Token> {
        response?.let { loginProcessListener?.onNetworkResponse(it.statusCode) }
        return super.parseNetworkResponse(response)
    }

    /**
     * This content type matches the key=value pairs joined by & that Volley builds from getParams.
     */
    override fun getBodyContentType(): String {
        return "application/x-www-form-urlencoded";
    }
}
