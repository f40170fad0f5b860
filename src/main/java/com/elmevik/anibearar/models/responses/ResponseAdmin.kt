/*
 * Response holding only one integer, data, which has no default.
 */
package com.elmevik.anibearar.models.responses

data class ResponseAdmin(
    val data: Int
)
