/*
 * Starts two guest-account calls: a token grant for guest login and a guest code request for an
 * existing user. Each entry point builds its URL from AuthClientManager's base URL and wraps the
 * caller's listener in matching success and error listeners. It then queues the request on one
 * shared Volley queue. Calls return at once, and the OAuth2Token or VolleyError arrives later
 * through the listener.
 */
package com.valdavo.andauthclientproject

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.models.OAuth2Token
import com.valdavo.andauthclientproject.utils.UrlHelper
import com.valdavo.andauthclientproject.utils.network.GsonRequest

class GuestLoginProcess
{
    companion object {
        /**
         * Null until the first call, then created by queue and reused by every later request.
         */
        private var sharedQueue: RequestQueue? = null

        /**
         * Uses the application context so the shared queue does not keep a short-lived caller
         * context such as an Activity. Only the synchronized methods call it, so two threads
         * cannot each create a queue.
         */
        private fun queue(context: Context): RequestQueue {
            return sharedQueue ?: Volley.newRequestQueue(context.applicationContext).also { sharedQueue = it }
        }

        @JvmStatic
        @Synchronized
        fun getProcess(context: Context, loginProcessListener: LoginProcessListener<OAuth2Token, VolleyError>) {
            // One queue is shared by all calls, created on first use.
            val requestQueue = queue(context)

            val url = String.format("%s%s"
                    , AuthClientManager.getBaseUrl(context)
                    , UrlHelper.URL_ACCOUNT_TOKEN.url)
            val request: GsonRequest<OAuth2Token> = GuestProcessRequest(
                    context
                    , url
                    , loginProcessListener
                    , Request.Method.POST
                    , url, OAuth2Token::class.java
                    , GuestProcessResponseListener<OAuth2Token>(loginProcessListener)
                    , GuestProcessErrorListener(loginProcessListener))

            requestQueue.add(request)
        }

        @JvmStatic
        @Synchronized
        fun getGuestCode(
                context: Context,
                accessToken: String,
                userId: String,
                randomPassword: String,
                loginProcessListener: LoginProcessListener<OAuth2Token, VolleyError>) {

            val requestQueue = queue(context)

            // With a user template such as /users/%s and userId 42, the URL becomes the base URL
            // followed by /users/42/guestCode.
            val url = String.format("%s%s"
                    , AuthClientManager.getBaseUrl(context)
                    , String.format(UrlHelper.URL_ACCOUNT_USER.url, userId) + "/guestCode")

            val request: GsonRequest<OAuth2Token> = GuestCodeRequest(
                    accessToken
                    , randomPassword
                    , context
                    , url
                    , loginProcessListener
                    , Request.Method.POST
                    , url, OAuth2Token::class.java
                    , GuestCodeResponseListener<OAuth2Token>(loginProcessListener)
                    , GuestCodeErrorListener(loginProcessListener))

            requestQueue.add(request)
        }
    }
}
