/*
 * Shows a bottom-sheet login menu with seven buttons and forwards each tap to a listener supplied
 * by the caller. Callers set listeners on Builder and call show(); the private constructor's init
 * block then inflates the layout, wires every button to one shared clickListener, and places the
 * view in a dialog from BottomSheetDialogSingle, which it shows at once. clickListener works out
 * which button was tapped, calls the matching listener if one was set, and then dismisses the
 * dialog. The order of property declarations matters: clickListener must be initialised before
 * init runs.
 */
package com.elmevik.anibearar.utils

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import com.elmevik.anibearar.R
import com.elmevik.anibearar.databinding.ViewLoginBottomSheetDialogBinding

/**
 * 登入選單開窗
 */
class LoginBottomSheetDialog private constructor(private val context: Context?,
                                                 private var loginClickListener: View.OnClickListener?,
                                                 private var signupClickListener: View.OnClickListener?,
                                                 private var googleClickListener: View.OnClickListener?,
                                                 private var facebookClickListener: View.OnClickListener?,
                                                 private var lineClickListener: View.OnClickListener?,
                                                 private var lineSimpleClickListener: View.OnClickListener?,
                                                 private var googleSimpleClickListener: View.OnClickListener?) {

    /**
     * Assigned in createBottomSheetDialog and read by clickListener to dismiss the sheet after a
     * tap.
     */
    private var bottomSheetDialog: Dialog? = null

    // 登入選單版面配置
    private var viewLoginBottomSheetDialogBinding: ViewLoginBottomSheetDialogBinding? = null


    private fun createBottomSheetDialog() {
        // Requires a non-null context: with null, the safe call yields null and the cast to the
        // non-null LayoutInflater type throws.
        val layoutInflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflated with no parent and not attached; setContentView below gives the view its
        // parent.
        viewLoginBottomSheetDialogBinding = DataBindingUtil.inflate(layoutInflater,
                R.layout.view_login_bottom_sheet_dialog, null, false)
        // Buttons are wired before the dialog is created, using clickListener, which is already
        // set because its initialiser comes before the init block.
        setViews()
        // The !! throws NullPointerException if getInstance returns null.
        bottomSheetDialog = BottomSheetDialogSingle.getInstance(context, R.style.CustomBottomSheetDialog)!!
        bottomSheetDialog!!.apply {
            viewLoginBottomSheetDialogBinding?.root?.let { view ->
                setContentView(view)
            }
            // Back press and taps outside the sheet close it without calling any listener.
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            show()
        }
    }

    private fun setViews() {
        viewLoginBottomSheetDialogBinding?.apply {
            // All seven buttons share one listener; routing by which view was tapped happens in
            // clickListener.
            loginButton.setOnClickListener(clickListener)
            signupButton.setOnClickListener(clickListener)
            googleLoginButton.setOnClickListener(clickListener)
            facebookLoginButton.setOnClickListener(clickListener)
            lineLoginButton.setOnClickListener(clickListener)
            lineSimpleLoginButton.setOnClickListener(clickListener)
            googleSimpleLoginButton.setOnClickListener(clickListener)
        }
    }

    private val clickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            viewLoginBottomSheetDialogBinding?.apply {
                // when compares the tapped view with each binding field by equality, so only these
                // seven views reach a listener; a listener left unset on Builder is null and that
                // tap only dismisses the sheet.
                when (view) {
                    loginButton -> {
                        // 登入鈕事件
                        loginClickListener?.onClick(view)
                    }
                    signupButton -> {
                        // 註冊鈕事件
                        signupClickListener?.onClick(view)
                    }
                    googleLoginButton -> {
                        // Google 登入鈕事件
                        googleClickListener?.onClick(view)
                    }
                    facebookLoginButton -> {
                        // Facebook 登入鈕事件
                        facebookClickListener?.onClick(view)
                    }
                    lineLoginButton -> {
                        // Line 登入鈕事件
                        lineClickListener?.onClick(view)
                    }
                    lineSimpleLoginButton -> {
                        // Line 簡單登入鈕事件
                        lineSimpleClickListener?.onClick(view)
                    }
                    googleSimpleLoginButton -> {
                        // Google 簡單登入鈕事件
                        googleSimpleClickListener?.onClick(view)
                    }
                }
            }
            // Runs after the when block regardless of which branch matched, including a branch
            // whose listener is null, so the sheet closes after each button tap.
            bottomSheetDialog?.dismiss()
        }
    }

    // 須在 clickListener 初始化之後建立開窗
    init {
        // Because the dialog is built and shown from the constructor, creating an instance is
        // enough to display it.
        createBottomSheetDialog()
    }



    /**
     * Collects the optional listeners; each setter returns the builder for chaining, and any
     * listener left unset reaches the dialog as null.
     */
    class Builder(private val context: Context?) {
        private var loginClickListener: View.OnClickListener? = null

        private var signupClickListener: View.OnClickListener? = null

        private var googleClickListener: View.OnClickListener? = null

        private var facebookClickListener: View.OnClickListener? = null

        private var lineClickListener: View.OnClickListener? = null

        private var lineSimpleClickListener: View.OnClickListener? = null

        private var googleSimpleClickListener: View.OnClickListener? = null


        fun setLoginClickListener(loginClickListener: View.OnClickListener): Builder {
            this.loginClickListener = loginClickListener
            return this
        }

        fun setSignupClickListener(signupClickListener: View.OnClickListener): Builder {
            this.signupClickListener = signupClickListener
            return this
        }

        fun setGoogleClickListener(googleClickListener: View.OnClickListener): Builder {
            this.googleClickListener = googleClickListener
            return this
        }

        fun setFacebookClickListener(facebookClickListener: View.OnClickListener): Builder {
            this.facebookClickListener = facebookClickListener
            return this
        }

        fun setLineClickListener(lineClickListener: View.OnClickListener): Builder {
            this.lineClickListener = lineClickListener
            return this
        }

        fun setLineSimpleClickListener(lineSimpleClickListener: View.OnClickListener): Builder {
            this.lineSimpleClickListener = lineSimpleClickListener
            return this
        }

        fun setGoogleSimpleClickListener(googleSimpleClickListener: View.OnClickListener): Builder {
            this.googleSimpleClickListener = googleSimpleClickListener
            return this
        }

        /**
         * Constructing the dialog is what shows it; the instance is neither kept nor returned, so
         * the caller cannot dismiss it directly.
         */
        fun show() {
            LoginBottomSheetDialog(context, loginClickListener, signupClickListener, googleClickListener,
                    facebookClickListener, lineClickListener, lineSimpleClickListener, googleSimpleClickListener)
        }
    }
}
