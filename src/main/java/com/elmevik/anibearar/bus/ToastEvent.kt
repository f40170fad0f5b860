package com.elmevik.anibearar.bus

/**
 * Event that asks the current activity to show a toast with this text.
 */
class ToastEvent(val content: String)
