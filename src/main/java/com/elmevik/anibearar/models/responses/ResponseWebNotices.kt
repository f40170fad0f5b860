/*
 * Pairs a notice list with a count passed in separately from the list.
 */
package com.elmevik.anibearar.models.responses

data class ResponseWebNotices (
    val notices : ArrayList<ResponseWebNotice>,
    val count : Int
)
