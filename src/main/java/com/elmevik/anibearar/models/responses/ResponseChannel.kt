/*
 * Wraps a ResponseUser as channel, a reassignable var property.
 */
package com.elmevik.anibearar.models.responses

data class ResponseChannel(
    var channel: ResponseUser
)
