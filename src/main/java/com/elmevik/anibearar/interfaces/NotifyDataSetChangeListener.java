/*
 * Declares one callback, without arguments, signalling that a data set changed.
 */
package com.elmevik.anibearar.interfaces;

public interface NotifyDataSetChangeListener {
    void notifyDataSetChange();
}
