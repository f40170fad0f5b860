/*
 * Pairs a token with a user id, both non-null strings.
 */
package com.elmevik.anibearar.models.responses

data class ResponseAuthToken (
    val token : String,
    val userId : String
)
