/*
 * Callback receiving the view clicked in a dialog.
 */
package com.elmevik.anibearar.interfaces

import android.view.View

interface SocialLoginDialogClickListener {
    fun onClick(v: View)
}
