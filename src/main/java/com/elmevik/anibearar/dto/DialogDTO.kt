/*
 * Plain data holder for a dialog's message, button label and optional click listener.
 */
package com.elmevik.anibearar.dto

import android.view.View

data class DialogDTO (val message: String, val buttonText: String, val onClickListener: View.OnClickListener?)
