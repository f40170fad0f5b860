/*
 * Posts a form-style guest grant built from device values held by AuthClientManager. The reply is
 * typed as OAuth2Token and goes to the registered listener.
 */
package com.valdavo.andauthclientproject

import android.content.Context
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.OAuth2Token
import com.valdavo.andauthclientproject.utils.network.GsonRequest

class GuestProcessRequest(
        private val context: Context,
        private val url: String,
        private val loginProcessListener: LoginProcessListener<OAuth2Token, VolleyError>,
        method: Int,
        superUrl: String?,
        clazz: Class<OAuth2Token>, listener: Response.Listener<OAuth2Token>,
        errorListener: Response.ErrorListener?
) : GsonRequest<OAuth2Token>(method, superUrl, clazz, listener, errorListener) {

    /**
     * Declares a URL-encoded form body to match the key-value pairs built by getParams.
     */
    override fun getBodyContentType(): String {
        return "application/x-www-form-urlencoded"
    }

    /**
     * Each call reads fresh device id, password and nonce values from AuthClientManager. The os
     * value is fixed at 1, and lang falls back to ko when no locale country is found.
     */
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params["grant_type"] = "guest"
        params["client_id"] = "valdavo"
        params["device_id"] = AuthClientManager.getUniqueID(context)
        params["password"] = AuthClientManager.getRandomPassword(context)
        params["nonce"] = AuthClientManager.getNonceForReplayAttacks(context)
        params["os"] = "1"
        val localesCountry = AuthClientManager.getLocalesCountry(context)
        params["lang"] = localesCountry ?: "ko"
        return params
    }
}
