/*
 * Declares one callback, without arguments, for reselecting the user channel tab.
 */
package com.elmevik.anibearar.interfaces;

public interface OnUserChannelTabListener {
    void onUserChannelReselect();
}
