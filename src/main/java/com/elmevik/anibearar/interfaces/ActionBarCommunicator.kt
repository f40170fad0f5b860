/*
 * Receives a map from string keys to click listeners.
 */
package com.elmevik.anibearar.interfaces

import android.view.View
import java.util.HashMap

interface ActionBarCommunicator {
    fun setOnClickListenerHashMap(onClickListenerHashMap: HashMap<String, View.OnClickListener>)
}
