/*
 * Declares one callback, without arguments, signalled after a refresh completes.
 */
package com.elmevik.anibearar.interfaces;

public interface OnRefreshDoneListener {
    void onRefreshDone();
}
