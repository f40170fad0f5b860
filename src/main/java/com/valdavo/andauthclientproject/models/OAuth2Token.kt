/*
 * Holds a token response that Gson fills from snake_case JSON keys through SerializedName;
 * implementing Serializable lets it travel through Java serialization.
 */
package com.valdavo.andauthclientproject.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OAuth2Token(
        @SerializedName("access_token") var accessToken: String,
        @SerializedName("token_type") var tokenType: String,
        @SerializedName("expires_in") var expiresIn: Long,
        @SerializedName("refresh_token") var refreshToken: String,
        @SerializedName("id_token") var idToken: String,
        @SerializedName("guest_code") var guestCode: String
): Serializable
