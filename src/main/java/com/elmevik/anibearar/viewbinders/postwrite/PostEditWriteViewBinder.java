/*
 * Binder for the post edit screen; it only passes the view and listener through to
 * PostWriteViewBinder.
 */
package com.elmevik.anibearar.viewbinders.postwrite;

import android.view.View;

import com.elmevik.anibearar.interfaces.LocateListener;

public class PostEditWriteViewBinder extends PostWriteViewBinder {
    public PostEditWriteViewBinder(View postWriteView, LocateListener locateListener) {
        super(postWriteView, locateListener);
    }
}
