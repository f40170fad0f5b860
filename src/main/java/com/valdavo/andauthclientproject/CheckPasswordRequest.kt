/*
 * Sends the password to check as a JSON body on an authenticated Volley string request. It reports
 * the status code of each parsed response to the login listener before the body is decoded as a
 * string.
 */
package com.valdavo.andauthclientproject

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import org.json.JSONObject

class CheckPasswordRequest(
        val checkPassword: String,
        val accessToken: String,
        private val loginProcessListener: LoginProcessListener<String, VolleyError>,
        private val url: String,
        method: Int,
        superUrl: String?,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener?) : StringRequest(method, superUrl, listener, errorListener) {

    /**
     * A password a"b gives the body {\r\n"password":"a\"b"\r\n}, sent as UTF-8 bytes.
     */
    override fun getBody(): ByteArray {
        // The password is quoted and escaped so it stays a valid JSON string
        return ("{\r\n\"password\":" + JSONObject.quote(checkPassword) + "\r\n}").toByteArray(Charsets.UTF_8)
    }

    /**
     * Plain JSON type with no charset parameter, even though getBody always encodes as UTF-8.
     */
    override fun getBodyContentType(): String {
        return "application/json"
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params["Authorization"] = "Bearer $accessToken"
        return params
    }

    /**
     * With a null response the status callback is skipped, but the response is still handed to
     * StringRequest for parsing.
     */
    override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        if(response != null)
            loginProcessListener.onNetworkResponse(response.statusCode)

        return super.parseNetworkResponse(response)
    }

}
