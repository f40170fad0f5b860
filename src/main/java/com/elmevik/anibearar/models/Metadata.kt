/*
 * Wraps a read-only list of ArZone entries; equality compares list contents.
 */
package com.elmevik.anibearar.models

data class Metadata(
    val arZone: List<ArZone>
)
