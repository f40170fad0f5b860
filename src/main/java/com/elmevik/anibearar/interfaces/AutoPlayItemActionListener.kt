/*
 * Callback reporting a click on the item at a position.
 */
package com.elmevik.anibearar.interfaces

interface AutoPlayItemActionListener {
    fun onClicked(position: Int)
}
