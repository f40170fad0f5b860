package com.elmevik.anibearar.models

/**
 * Width and height, in pixels, that the screen recording uses.
 */
class RecordSize(val width: Int, val height: Int)
