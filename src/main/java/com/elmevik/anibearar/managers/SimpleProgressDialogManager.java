/*
 * Holds one progress dialog for the whole process, plus a flag. show stores a new dialog and sets
 * the flag. dismiss must come after a show, because it dismisses the stored dialog and then clears
 * it.
 */
package com.elmevik.anibearar.managers;

import android.content.Context;

import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;

public class SimpleProgressDialogManager {
    private SimpleProgressDialog simpleProgressDialog;
    /**
     * Changed only by show and dismiss, so it does not follow the dialog closing by other means.
     */
    boolean isShowing = false;
    static private SimpleProgressDialogManager instance;

    static synchronized public SimpleProgressDialogManager getInstance() {
        if (instance == null) {
            instance = new SimpleProgressDialogManager();
        }
        return instance;
    }

    private SimpleProgressDialogManager() {

    }

    public void show(Context context) {
        simpleProgressDialog = SimpleProgressDialog.show(context, null);
        isShowing = true;
    }

    public void dismiss() {
        simpleProgressDialog.dismiss();
        simpleProgressDialog = null;
        isShowing = false;
    }

    public boolean isShowing() {
        return isShowing;
    }
}
