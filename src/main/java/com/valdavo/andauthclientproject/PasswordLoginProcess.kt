/*
 * Requests an OAuth2 token with the password grant over Volley. It hands either the parsed
 * OAuth2Token or the VolleyError to the caller's listener. One request queue is created on the
 * first call and reused by later calls. Each call adds a POST to the token endpoint whose form
 * fields come from getParams.
 */
package com.valdavo.andauthclientproject

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.OAuth2Token
import com.valdavo.andauthclientproject.utils.UrlHelper
import com.valdavo.andauthclientproject.utils.network.GsonRequest

class PasswordLoginProcess {

    companion object {

        private var requestQueue: RequestQueue? = null

        @JvmStatic
        @Synchronized
        fun getProcess(context: Context, userName: String, password: String, passwordLoginProcessListener: LoginProcessListener<OAuth2Token, VolleyError>) {

            // The application context keeps the shared queue from holding on to a caller's
            // activity. @Synchronized makes sure only one queue is ever created.
            val queue = requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { requestQueue = it }

            val url = "${AuthClientManager.getBaseUrl(context)}${UrlHelper.URL_ACCOUNT_TOKEN.url}"

            val tokenRequest = object: GsonRequest<OAuth2Token> (
                Request.Method.POST,
                url,
                OAuth2Token::class.java,
                listener = Response.Listener{ response ->
                    passwordLoginProcessListener.onResponse(response)
                },
                errorListener = Response.ErrorListener {
                    passwordLoginProcessListener.onError(it)
                }
            ) {

                // The fields are built when the request asks for its parameters, so lang reflects
                // the locale at that moment rather than at the call.
                override fun getParams(): MutableMap<String, String> {

                    val mparam: MutableMap<String, String> = HashMap()

                    mparam["grant_type"] = "password"
                    mparam["client_id"] = "YOUR_CLIENT_ID"
                    mparam["client_secret"] = "YOUR_CLIENT_SECRET"
                    mparam["username"] = userName
                    mparam["password"] = password
                    mparam["os"] = "1"
                    mparam["lang"] = AuthClientManager.getLocalesCountry(context) ?: "ko"

                    return mparam
                }

                // Declares the body as a URL-encoded form, matching the key-value fields from
                // getParams.
                override fun getBodyContentType(): String {
                    return "application/x-www-form-urlencoded"
                }
            }

            queue.add(tokenRequest)
        }
    }
}
