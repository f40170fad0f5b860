/*
 * Builds a full-screen, non-cancelable dialog holding a progress bar and lets callers move that
 * bar. The constructor creates the dialog and its binding at once, so getBulider returns a ready
 * dialog that callers must show and dismiss themselves. updatePlayProgress then parses a numeric
 * string into the bar's progress.
 */
package com.elmevik.anibearar.utils

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.elmevik.anibearar.R
import com.elmevik.anibearar.databinding.ProgressDialogLayoutBinding

class ArzoneSaveVideoDialog (private val mContext: Context) {
    private val TAG = this.javaClass.simpleName
    private var dialog: Dialog? = null
    private var viewProgressDialogLayoutBinding: ProgressDialogLayoutBinding? = null

    fun getBulider(): Dialog? = dialog

    init {
        createProgressDialog()
    }

    private fun createProgressDialog() {
        dialog = Dialog(
            mContext,
            R.style.Theme_AppTheme_TranslucentStatusBar
        )

        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        viewProgressDialogLayoutBinding = DataBindingUtil.inflate(
            inflater, R.layout.progress_dialog_layout, null, false
        )

        setViews()

        // With both cancel flags off, neither back presses nor outside touches close the dialog,
        // so it stays until code holding it dismisses it.
        dialog?.setContentView(viewProgressDialogLayoutBinding!!.root)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(
                mContext.resources.getColor(R.color.dim_popup, null)
            )
        )
        dialog?.window?.setDimAmount(0.3f)
    }

    private fun setViews() {
        viewProgressDialogLayoutBinding!!.progressMain.progress = 0

    }

    fun updatePlayProgress(count: String) {
        if(viewProgressDialogLayoutBinding != null) {
            // Integer.parseInt throws NumberFormatException on input such as "" or "12.5". For
            // example, "42" sets progress to 42.
            viewProgressDialogLayoutBinding!!.progressMain.progress = Integer.parseInt(count)
        }
    }

    fun playStart() {
    }

    fun playStop() {
    }
}
