/*
 * Declares one callback, without arguments, for reselecting the like tab.
 */
package com.elmevik.anibearar.interfaces;

public interface OnLikeTabListener {
    void onLikeTabReselect();
}
