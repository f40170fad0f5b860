/*
 * Declares one callback, onKeyDone, receiving the View involved.
 */
package com.elmevik.anibearar.interfaces;

import android.view.View;

public interface OnKeyDoneListener {
    void onKeyDone(View v);
}
