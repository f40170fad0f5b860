/*
 * Callbacks for a deep-link event with page, category and a version flag, a status, or a failure.
 */
package com.elmevik.anibearar.interfaces

interface DynamicLinkListener {
    fun onReceivedEventFromDeepLink(tooLowVersion: Boolean, pageName: String, category: String)
    fun onStatusFromDeepLink(status: Boolean)
    fun onFailureFromDeepLink(e: Exception)
}
