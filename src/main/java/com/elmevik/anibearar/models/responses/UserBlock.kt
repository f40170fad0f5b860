/*
 * Holds total and max counts together with a list of ResponseDate entries.
 */
package com.elmevik.anibearar.models.responses

data class UserBlock (
    val total : Int,
    val max : Int,
    val data : List<ResponseDate>
)
