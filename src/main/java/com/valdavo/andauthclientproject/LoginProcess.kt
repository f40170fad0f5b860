/*
 * Starts an OAuth authorization-code login in a Custom Tab and later exchanges the returned code
 * for tokens. getProcess builds the request against the auth and token endpoints under the base
 * URL. It asks for the result to be delivered to an activity of this app through a PendingIntent
 * carrying the given action. handleAuthorizationResponse must then be called with that delivered
 * intent: it updates the AuthState, runs the token exchange and reports to the listener.
 */
package com.valdavo.andauthclientproject

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener
import com.valdavo.andauthclientproject.utils.UrlHelper
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenResponse

class LoginProcess {

    companion object {

        @JvmStatic
        @Synchronized
        fun getProcess(
            context: Context,
            guestCode: String,
            color: Int,
            intentAction: String,
            authorizationService: AuthorizationService
        ) {

            // Both endpoints are built from the same base URL, which is read once for each
            // endpoint.
            val serviceConfiguration = AuthorizationServiceConfiguration(
                Uri.parse("${AuthClientManager.getBaseUrl(context)}${UrlHelper.URL_ACCOUNT_AUTH.url}"),
                Uri.parse("${AuthClientManager.getBaseUrl(context)}${UrlHelper.URL_ACCOUNT_TOKEN.url}")
            )

            val redirectUri = Uri.parse("com.elmevik.authentication://login")

            val authRequestBuilder = AuthorizationRequest.Builder(
                serviceConfiguration,
                "YOUR_CLIENT_ID",
                "code",
                redirectUri
            )

            authRequestBuilder.setScopes("profile")

            val additionalParams = HashMap<String, String>()
            additionalParams["guest_code"] = guestCode
            // Falls back to "ko" when the locale helper returns null.
            additionalParams["lang"] = AuthClientManager.getLocalesCountry(context) ?: "ko"
            additionalParams["os"] = "1"
            authRequestBuilder.setAdditionalParameters(additionalParams)

            val authRequest = authRequestBuilder.build()
            val intent = Intent(intentAction).setPackage(context.packageName)

            // The request's hash is used as the request code so that different requests get
            // separate PendingIntents rather than reusing one. The intent is mutable so that the
            // response extras can be filled into it when it is sent.
            val authPendingIntent = PendingIntent.getActivity(context, authRequest.hashCode(), intent,  PendingIntent.FLAG_MUTABLE)

            val builder = CustomTabsIntent.Builder()
            // color is a color resource id and is resolved here, not a packed ARGB value.
            builder.setToolbarColor(context.getColor(color))
            builder.setShowTitle(false)
            builder.enableUrlBarHiding()

            val customTabsIntent = builder.build()
            authorizationService.performAuthorizationRequest(
                authRequest,
                authPendingIntent,
                customTabsIntent
            )
        }

        @JvmStatic
        @Synchronized
        fun handleAuthorizationResponse(intent: Intent, context: Context, authorizationService: AuthorizationService, authState: AuthState, loginProcessListener: LoginProcessListener<TokenResponse, AuthorizationException>) {
            val response = AuthorizationResponse.fromIntent(intent)
            val error = AuthorizationException.fromIntent(intent)
            // apply updates the caller's AuthState in place, so state and authState are the same
            // object.
            val state = authState.apply { update(response, error) }

            // No token request is made when the intent carries no authorization response, for
            // example after a cancel or an error; such an error is passed to the listener.
            error?.let { loginProcessListener.onError(it) }
            response?.let {
                // The callback runs after the network exchange, outside the synchronized lock. If
                // both the response and the exception are null, the listener is never called.
                authorizationService.performTokenRequest(response.createTokenExchangeRequest()) { tokenResponse, tokenEx ->
                    if (tokenEx != null) {
                        // 인증 토큰 교환 요청 에러
                        loginProcessListener.onError(tokenEx)
                    } else if (tokenResponse != null) {
                        // The state is updated before the listener is notified, so the listener
                        // already sees the new tokens in authState.
                        state.update(tokenResponse, tokenEx)
                        loginProcessListener.onResponse(tokenResponse)
                    }
                }
            }
        }


        /**
         * An action passed to getProcess becomes the action of the completion intent. That intent
         * is limited to this app's package, so an activity here needs a filter that matches the
         * action.
         */
        const val HANDLE_USERINFO_RESPONSE = "com.valdavo.andauthclientproject.HANDLE_USERINFO_RESPONSE"
        const val HANDLE_LOGIN_RESPONSE = "com.valdavo.andauthclientproject.HANDLE_LOGIN_RESPONSE"
        const val HANDLE_CUSTOM_LOGIN_RESPONSE = "com.valdavo.andauthclientproject.HANDLE_CUSTOM_LOGIN_RESPONSE"
        const val HANDLE_UNITY_LOGIN_RESPONSE = "com.valdavo.andauthclientproject.HANDLE_UNITY_LOGIN_RESPONSE"
        const val HANDLE_RESIGN_RESPONSE = "com.valdavo.andauthclientproject.HANDLE_RESIGN_RESPONSE"
    }
}
