/*
 * Event that carries a video path string to bus subscribers.
 */
package com.elmevik.anibearar.bus

class VideoPathEvent(val videoPath: String)
