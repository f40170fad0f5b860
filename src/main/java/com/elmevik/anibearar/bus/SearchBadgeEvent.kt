/*
 * Event pairing a position with a flag saying whether it has data.
 */
package com.elmevik.anibearar.bus

class SearchBadgeEvent(
    val position: Int,
    val hasData:Boolean
)
