/*
 * Holds a video encoding percentage value and a status text.
 */
package com.elmevik.anibearar.models.responses

class ResponseVideoEncodeStatus (
    val percentage : Int,
    val status : String
)
