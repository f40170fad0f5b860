/*
 * Event describing a dialog; @JvmOverloads lets Java callers omit isMustShow, which defaults to
 * false.
 */
package com.elmevik.anibearar.bus

import android.view.View

class DialogEvent @JvmOverloads constructor(
    val message: String,
    val buttonText:String,
    val onClickListener: View.OnClickListener?,
    var isMustShow:Boolean = false
)
