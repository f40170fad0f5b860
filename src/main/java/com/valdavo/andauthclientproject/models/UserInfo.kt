/*
 * Gson-mapped model of user and token claims; most properties match their JSON keys by name, and
 * only guest_code and expires_in are renamed.
 */
package com.valdavo.andauthclientproject.models

import com.google.gson.annotations.SerializedName

/**
 * Unlike OAuth2Token, this class does not implement Serializable, so it cannot be passed where
 * java.io.Serializable is required.
 */
data class UserInfo(
    var at_hash: String,
    var sub: String,
    var aud: String,
    var level: Int,
    var scope: List<String>,
    var iss: String,
    var nickname: String,
    var rid: String,
    var exp: Long,
    var iat: Long,
    var jti: String,
    var email: String,
    var userId: String,
    var url: String,
    var expireAt: String,
    var lang: String,
    var authorized: Int,
    var regDate: Long,
    @SerializedName("guest_code") var guestCode: String,
    @SerializedName("expires_in")var expiresIn: Long,
)
