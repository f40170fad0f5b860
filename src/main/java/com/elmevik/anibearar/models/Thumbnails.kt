/*
 * Holds one string for each of four formats; equality compares all four.
 */
package com.elmevik.anibearar.models

data class Thumbnails(
    val jpg: String,
    val mp4: String,
    val gif: String,
    val webp: String
)
