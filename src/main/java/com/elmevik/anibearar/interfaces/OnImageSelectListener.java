/*
 * Delivers a chosen image to the listener as an Android Uri.
 */
package com.elmevik.anibearar.interfaces;

import android.net.Uri;

public interface OnImageSelectListener {
    void onImageSelect(Uri uri);
}
