/*
 * Plain data holder for five token fields: three strings and two longs.
 */
package com.elmevik.anibearar.dto

data class TokenInfo(
        val sub: String,
        val exp: Long,
        val userId: String,
        val iat: Long,
        val jti: String)
