/*
 * Declares one callback, without arguments, signalled when post writing is done.
 */
package com.elmevik.anibearar.interfaces;

public interface OnPostWriteDoneListener {
    void onPostWriteDone();
}
