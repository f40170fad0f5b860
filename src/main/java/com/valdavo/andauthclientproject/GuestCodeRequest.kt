/*
 * Posts a JSON body holding a random password, with a bearer token in the headers, for a reply
 * typed as OAuth2Token that reaches the registered listener. It also supplies a lang parameter
 * taken from the device locale.
 */
package com.valdavo.andauthclientproject

import android.content.Context
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.OAuth2Token
import com.valdavo.andauthclientproject.utils.network.GsonRequest
import org.json.JSONObject

class GuestCodeRequest(
        val accessToken: String,
        val randomPassword: String,
        private val context: Context,
        private val url: String,
        private val loginProcessListener: LoginProcessListener<OAuth2Token, VolleyError>,
        method: Int,
        superUrl: String?,
        clazz: Class<OAuth2Token>,
        listener: Response.Listener<OAuth2Token>,
        errorListener: Response.ErrorListener?) : GsonRequest<OAuth2Token>(method, superUrl, clazz, listener, errorListener) {

    /**
     * Returns a new map holding just the bearer token, so token abc gives Bearer abc.
     */
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String>? {
        val params: MutableMap<String, String> = HashMap()
        params["Authorization"] = "Bearer $accessToken"
        return params
    }

    override fun getBodyContentType(): String {
        return "application/json"
    }

    /**
     * A password xY7 yields the body {\n\t"password": "xY7"\n} in UTF-8.
     */
    override fun getBody(): ByteArray {
        // The password is quoted and escaped so it stays a valid JSON string
        return ("{\n\t\"password\": " + JSONObject.quote(randomPassword) + "\n}").toByteArray(Charsets.UTF_8)
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        val localesCountry = AuthClientManager.getLocalesCountry(context)
        // When AuthClientManager returns no country, lang falls back to ko.
        params["lang"] = localesCountry ?: "ko"
        return params
    }
}
