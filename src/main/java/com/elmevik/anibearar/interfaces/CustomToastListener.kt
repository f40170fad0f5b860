/*
 * Callback on dismissal with a flag for going to login.
 */
package com.elmevik.anibearar.interfaces

interface CustomToastListener {
    fun onDismiss(goLogin: Boolean)
}
