/*
 * Shows a bottom-sheet login chooser with four provider buttons and terms and privacy links; the
 * Builder collects optional listeners and its show() constructs the dialog, whose init inflates
 * the layout, wires the views and displays the sheet. A tap on a provider button forwards to that
 * provider's caller-supplied listener, if one was set, and then dismisses the sheet. Link taps go
 * to LoginLocateListener with "AGREEMENT" or "PRIVACY". When isFromUnity is true, dismissal
 * reapplies fullscreen mode to the dialog window.
 */
package com.elmevik.anibearar.utils

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.elmevik.anibearar.R
import com.elmevik.anibearar.databinding.NewLoginBottomSheetDialogBinding
import com.elmevik.anibearar.interfaces.LoginLocateListener
import com.klinker.android.link_builder.applyLinks
import com.klinker.android.link_builder.Link

class NewLoginBottomSheetDialog private constructor(
    private val context: Context,
    private val isFromUnity: Boolean,
    private val loginLocateListener: LoginLocateListener,
    private var googleClickListener: View.OnClickListener?,
    private var facebookClickListener: View.OnClickListener?,
    private var lineClickListener: View.OnClickListener?,
    private var valdavoClickListener: View.OnClickListener?
) {
    /**
     * Null until createBottomSheetDialog inflates the layout; clickListener reads it at tap time
     * to tell which button was pressed.
     */
    private var viewLoginBottomSheetDialogBinding: NewLoginBottomSheetDialogBinding? = null
    private var bottomSheetDialog: Dialog? = null

    private fun createBottomSheetDialog() {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent and not attached, so the root view enters the dialog only
        // through setContentView below.
        viewLoginBottomSheetDialogBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.new_login_bottom_sheet_dialog,
            null,
            false
        )
        // Runs before bottomSheetDialog is assigned; that is fine because the click listeners read
        // bottomSheetDialog only when tapped, after show().
        setViews()
        bottomSheetDialog =
            BottomSheetDialogSingle.getInstance(context, R.style.CustomBottomSheetDialog)!!
        viewLoginBottomSheetDialogBinding?.let { binding ->
            binding.root?.let { bottomSheetDialog?.setContentView(it) }
        }
        bottomSheetDialog?.setCancelable(true)
        bottomSheetDialog?.setCanceledOnTouchOutside(true)
        // Fullscreen is reapplied only for Unity callers, using the same dialog's window as it
        // closes.
        bottomSheetDialog?.setOnDismissListener {
            if (isFromUnity) {
                UIHelper.setFullscreenMode(bottomSheetDialog?.window)
            }
        }
        bottomSheetDialog?.show()
    }

    private fun setViews() {
        viewLoginBottomSheetDialogBinding?.apply {
            googleLoginButton.setOnClickListener(clickListener)
            facebookLoginButton.setOnClickListener(clickListener)
            lineLoginButton.setOnClickListener(clickListener)
            valdavoLoginButton.setOnClickListener(clickListener)
            bottomText.applyLinks(links)
        }
    }

    /**
     * The getter builds a new list on each read, resolving strings and colors from context;
     * setViews reads it once.
     */
    private val links: List<Link>
        get() = listOf(
            Link(context.getString(R.string.text_terms))
                .setUnderlined(false)
                .setTextColor(ContextCompat.getColor(context, R.color.point_color))
                .setOnClickListener {
                    openTerms()
                },
            Link(context.getString(R.string.text_privacy))
                .setUnderlined(false)
                .setTextColor(ContextCompat.getColor(context, R.color.point_color))
                .setOnClickListener {
                    openPrivacy()
                }
        )

    /**
     * Buttons are matched by reference identity against the binding's views. A button whose
     * listener was never set only dismisses the sheet, and an unmatched view falls through to the
     * dismiss as well.
     */
    private val clickListener = View.OnClickListener { v ->
        viewLoginBottomSheetDialogBinding?.let {
            when {
                v === it.googleLoginButton -> {
                    googleClickListener?.onClick(v)
                }
                v === it.facebookLoginButton -> {
                    facebookClickListener?.onClick(v)
                }
                v === it.lineLoginButton -> {
                    lineClickListener?.onClick(v)
                }
                v === it.valdavoLoginButton -> {
                    valdavoClickListener?.onClick(v)
                }
            }
        }
        // Dismissal follows the forwarded callback, so the provider listener runs while the sheet
        // is still showing.
        bottomSheetDialog?.dismiss()
    }

    // Runs after clickListener is initialized, since setViews() uses it
    init {
        createBottomSheetDialog()
    }

    private fun openTerms() {
        loginLocateListener.locateToWebTerms("AGREEMENT", isFromUnity,null)
    }

    private fun openPrivacy() {
        loginLocateListener.locateToWebTerms("PRIVACY", isFromUnity,null)
    }

    /**
     * Provider listeners are optional; any setter not called leaves its listener null, and that
     * button then just closes the sheet.
     */
    class Builder(
        private val context: Context,
        private val isFromUnity: Boolean,
        private val loginLocateListener: LoginLocateListener,
    ) {
        private var googleClickListener: View.OnClickListener? = null
        private var facebookClickListener: View.OnClickListener? = null
        private var lineClickListener: View.OnClickListener? = null
        private var valdavoClickListener: View.OnClickListener? = null

        fun setGoogleClickListener(googleClickListener: View.OnClickListener) =
            apply { this.googleClickListener = googleClickListener }

        fun setFacebookClickListener(facebookClickListener: View.OnClickListener) =
            apply { this.facebookClickListener = facebookClickListener }

        fun setLineClickListener(lineClickListener: View.OnClickListener) =
            apply { this.lineClickListener = lineClickListener }

        fun setValdavoClickListener(valdavoClickListener: View.OnClickListener) =
            apply { this.valdavoClickListener = valdavoClickListener }

        /**
         * Each call constructs and shows a new dialog; the instance is not returned, so callers
         * cannot dismiss it directly.
         */
        fun show() {
            NewLoginBottomSheetDialog(
                context,
                isFromUnity,
                loginLocateListener,
                googleClickListener,
                facebookClickListener,
                lineClickListener,
                valdavoClickListener
            )
        }
    }
}
