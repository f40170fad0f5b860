/*
 * Handles key events for the social login dialog. On back, it finishes the hosting
 * FullscreenDeepLinkActivity through its finish(Boolean, DialogInterface) overload. Because it
 * returns true, every key is consumed.
 */
package com.elmevik.anibearar.utils

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import com.elmevik.anibearar.FullscreenDeepLinkActivity

internal class ArzoneSocialLoginDialogKeyListener
/**
 * ArzoneSocialLoginDialog의 key(back button) event interceptor
 *
 * @param dialog Dialog
 */(private val dialog: Dialog) : DialogInterface.OnKeyListener {
    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Requires the dialog context to be a ContextThemeWrapper around an Activity,
            // otherwise the casts throw.
            if (((dialog.context as ContextThemeWrapper).baseContext as Activity) is FullscreenDeepLinkActivity) {
                (((dialog.context as ContextThemeWrapper).baseContext as Activity) as FullscreenDeepLinkActivity).finish(true, dialogInterface)
            }
        }
        return true
    }
}
