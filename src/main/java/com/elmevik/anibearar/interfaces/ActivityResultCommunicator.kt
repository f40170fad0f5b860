/*
 * Generic callback delivering one result of type T.
 */
package com.elmevik.anibearar.interfaces

interface ActivityResultCommunicator<T> {
    fun onResult(result: T)
}
