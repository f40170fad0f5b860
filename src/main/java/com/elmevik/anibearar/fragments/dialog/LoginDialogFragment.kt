/*
 * Shows a full-screen, non-cancelable email and password login dialog and sends the user on
 * according to how it was opened. newInstance stores the isFromUnity and isDeepLink flags as
 * arguments, and onActivityCreated reads them back. A hosting context that implements
 * LoginLocateListener receives the progress and navigation calls. Tapping login validates the
 * email, builds a LoginInfo and passes it to AccountManager.login with loginSuccessListener and
 * loginFailListener. Success refreshes the account model and then goes to Unity, to the deep-link
 * reward flow or to Utils.startSns. Failure posts DialogEvent messages on EventBus.
 */
package com.elmevik.anibearar.fragments.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.elmevik.anibearar.R
import com.elmevik.anibearar.bus.DialogEvent
import com.elmevik.anibearar.databinding.FragmentLoginBinding
import com.elmevik.anibearar.interfaces.LoginLocateListener
import com.elmevik.anibearar.interfaces.OnSingleClickListener
import com.elmevik.anibearar.managers.AccountManager
import com.elmevik.anibearar.managers.ModelManager
import com.elmevik.anibearar.models.LoginInfo
import com.elmevik.anibearar.models.responses.ResponseChannel
import com.elmevik.anibearar.ui.widgets.edittext.AutoLoseFocusEditText
import com.elmevik.anibearar.utils.ArzoneSocialLoginDialog
import com.elmevik.anibearar.utils.LocaleHelper
import com.elmevik.anibearar.utils.Utils
import com.elmevik.anibearar.utils.network.NetworkListener
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.franmontiel.localechanger.LocaleChanger
import com.unity3d.player.UnityPlayer
import java.net.HttpURLConnection
import org.greenrobot.eventbus.EventBus

class LoginDialogFragment : DialogFragment(), View.OnClickListener, AutoLoseFocusEditText.OnFocusChangeListener {
    /**
     * Both flags default to false and are overwritten from the arguments in onActivityCreated, so
     * they only hold real values after that callback.
     */
    var isFromUnity: Boolean = false
    var isDeepLink: Boolean = false
    private lateinit var fragmentLoginBinding: FragmentLoginBinding
    var loginLocateListener: LoginLocateListener? = null
    /**
     * Only login() assigns this, just before the request goes out, so the 450 branch of
     * loginFailListener can pass the same credentials on to email verification.
     */
    private var loginInfo: LoginInfo? = null
    /**
     * Handles a successful login response; the raw response string is the only input it reads
     * directly.
     */
    private val loginSuccessListener = object : NetworkListener.RetroResponseListener<String>() {
        override fun onResponse(response: String) {
            super.onResponse(response)
            // The reward ribbon is taken from the raw response up front, but only the deep-link
            // branch below uses it.
            val rewardRibbon = Utils.getRewardRibbon(response)
            // The self-model fetch is asynchronous, so the dismiss-and-route code below runs
            // without waiting for its result.
            AccountManager.getInstance().getSelfModelFromServer(context, object : NetworkListener.RetroGenericResopnseListener<ResponseChannel>() {
                override fun onResponse(response: ResponseChannel) {
                    super.onResponse(response)
                    // Upload notifications are copied only when ModelManager already holds a list
                    // and it is empty. A null list stays null, and a list with entries is not
                    // overwritten.
                    if (ModelManager.getInstance().uploadNotifications != null && ModelManager.getInstance().uploadNotifications!!.size == 0) {
                        ModelManager.getInstance().putUploadNotifications(AccountManager.getInstance().uploadNotifications)
                    }
                }
            }, object : NetworkListener.RetroErrorListener() {
                 override fun onErrorResponse(errorCode: Int) {
                    super.onErrorResponse(errorCode)
                    // A 401 (Unauthorized) on the follow-up fetch clears the stored login data.
                    // The application context is used, which does not depend on this fragment
                    // still being attached.
                    if (errorCode == 401) {
                        AccountManager.getInstance().clearLoginData(FacebookSdk.getApplicationContext())
                    }
                }
            })
            if (loginLocateListener != null) {
                loginLocateListener!!.dismissDialog()
            }
            // Disables login, password-find and signup so no second action starts while the dialog
            // is being closed or replaced.
            setAllButtonEnabled(false)

            // A null context means the fragment is detached; then none of the three routes runs.
            if (context != null) {
                if (isFromUnity) {
                    // Passes the authorization token string to the Unity object NativeBridge
                    // through its UnityLoginCallback method.
                    UnityPlayer.UnitySendMessage("NativeBridge", "UnityLoginCallback", AccountManager.getInstance().getAuthorizationToken(context))
                    dismiss()
                } else if (isDeepLink) {
                    val logger: AppEventsLogger = AppEventsLogger.newLogger(context)
                    logger.logEvent("Login")
                    dismiss()
                    Utils.notiEventProcessforReward(rewardRibbon, context, false, false)
                } else {
                    // In the plain case this branch does not dismiss the dialog itself.
                    Utils.startSns(context!!)
                }
            }
        }
    }

    /**
     * Handles a failed login by the error code the request returned.
     */
    private val loginFailListener = object : NetworkListener.RetroErrorListener() {
        override fun onErrorResponse(errorCode: Int) {
            super.onErrorResponse(errorCode)

            // The progress dialog is hidden first, whatever the error code is.
            if (loginLocateListener != null) {
                loginLocateListener!!.dismissDialog()
            }
            // Only 403 and 400 return early. 429, 450 and every other code fall through to
            // dismiss().
            when (errorCode) {
                HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_BAD_REQUEST -> {
                    if (context != null) {
                        EventBus.getDefault().post(
                                DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.incorrect_pwd),
                                        LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                        object : OnSingleClickListener() {
                                            override fun onSingleClick(view: View) {
                                                // The password box is marked with the error
                                                // background only after the user confirms the
                                                // message.
                                                fragmentLoginBinding.passwordContainer.background = context!!.getDrawable(R.drawable.new_membership_login_txtbox_err)
                                            }
                                        }))
                    }
                    // The dialog stays open so the password can be entered again
                    return
                }
                // 429 (Too Many Requests) shows the repeated-wrong-password message, and the
                // dialog then closes.
                429 -> {
                    if (context != null) {
                        EventBus.getDefault().post(
                                DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.password_wrong_repeat),
                                        LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                        null))
                    }
                }
                450 -> if (loginLocateListener != null) {
                    //呼叫驗證Email
                    loginLocateListener!!.locateToEmailVerify(loginInfo!!, isFromUnity, false, null)
                }
            }
            // Codes with no branch above, such as 500, close the dialog without showing any
            // message.
            dismiss()
        }
    }

    /**
     * The back button is left out, so the user can still leave while the others are disabled.
     */
    private fun setAllButtonEnabled(enabled: Boolean) {
        fragmentLoginBinding!!.loginButton.isEnabled = enabled
        fragmentLoginBinding!!.toPasswordFindButton.isEnabled = enabled
        fragmentLoginBinding!!.toSignupButton.isEnabled = enabled
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginLocateListener) {
            loginLocateListener = context
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! requires the fragment to be attached when the dialog is built.
        val dialog = Dialog(context!!, R.style.Theme_AppTheme_TranslucentStatusBar)
        if (dialog.window != null) {
            dialog.window!!.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }

        // The window gets a dim colored background and a 0.3 dim behind it.
        dialog.window?.setBackgroundDrawable(ColorDrawable(context!!.resources.getColor(R.color.black_dim_89, null)))
        dialog.window?.setDimAmount(0.3f)
        // With cancel off, the back key and outside touches do not close the dialog; only the back
        // button or one of the flows does.
        isCancelable = false
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // arguments!! throws unless the fragment was created through newInstance or given
        // arguments some other way.
        isFromUnity = arguments!!.getBoolean(IS_FROM_UNITY)
        isDeepLink = arguments!!.getBoolean(IS_DEEP_Link)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The !! throws if the inflated layout has no data binding.
        fragmentLoginBinding = DataBindingUtil.bind(inflater.inflate(R.layout.fragment_login, container, false))!!

        fragmentLoginBinding.apply {
            autoLoginCheckbox.isChecked = true
            loginEmailEditText.addOnFocusChangeListener(this@LoginDialogFragment)
            loginPasswordEditText.addOnFocusChangeListener(this@LoginDialogFragment)
            toSignupButton.setOnClickListener(this@LoginDialogFragment)
            toPasswordFindButton.setOnClickListener(this@LoginDialogFragment)
            loginButton.setOnClickListener(this@LoginDialogFragment)
            backButton.setOnClickListener(this@LoginDialogFragment)
        }
        return fragmentLoginBinding!!.root
    }

    fun showDialog(fm: FragmentManager, tag: String) {
        try {
            show(fm, tag)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        // The tapped view is disabled at once and re-enabled 600 ms later, which stops double taps
        // from starting the same action twice.
        synchronized(v) {
            v.isEnabled = false
            if (v == fragmentLoginBinding.loginButton) {
                login()
            } else if (v == fragmentLoginBinding.toSignupButton) {
                if (loginLocateListener != null) {
                    loginLocateListener!!.locateToSignup(LoginInfo(), isFromUnity, isDeepLink, null)
                }
                // Signup closes this dialog only for the Unity or deep-link entry; otherwise the
                // dialog stays open beneath the signup screen.
                if (isFromUnity || isDeepLink) {
                    dismiss()
                }
            } else if (v == fragmentLoginBinding.toPasswordFindButton) {
                if (loginLocateListener != null) {
                    loginLocateListener!!.locateToPasswordFind(null)
                }
                if (isDeepLink) {
                    dismiss()
                }
            } else if (v == fragmentLoginBinding.backButton) {
                if (isDeepLink) {
                    // Leaving from a deep link reopens the social login dialog, built with the
                    // current post page status.
                    ArzoneSocialLoginDialog.Builder(context, Utils.getArzonePostPageStatus(context)).show()
                }
                dismiss()
            }
            // Every button except login clears the fields, so credentials typed here are not kept
            // after navigating away.
            if (v !== fragmentLoginBinding.loginButton) {
                clearEditText()
            }
            Handler().postDelayed({ v.isEnabled = true }, 600)
        }
    }

    /**
     * Clearing focus first triggers onFocusLose, which resets both boxes to the normal background
     * before validation may mark one as an error.
     */
    private fun login() {
        fragmentLoginBinding.loginEmailEditText.clearFocus()
        fragmentLoginBinding.loginPasswordEditText.clearFocus()
        if (checkInputValidity()) {
            if (loginLocateListener != null) {
                loginLocateListener!!.showProgressDialog()
            }

            val email = fragmentLoginBinding!!.loginEmailEditText.text.toString()
            val password = fragmentLoginBinding!!.loginPasswordEditText.text.toString()
            // Only the email and password are filled; the other string fields are empty and the
            // flag is false.
            loginInfo = LoginInfo(email, "", password, "", "", "", false)

            AccountManager.getInstance().login(context!!, loginInfo!!, loginSuccessListener, loginFailListener)
        } else {
            // An empty email picks email_missing; a non-empty but invalid one, such as "abc",
            // picks re_insert_email.
            val textResId: Int = if (fragmentLoginBinding.loginEmailEditText.text!!.isEmpty()) R.string.email_missing else R.string.re_insert_email
            EventBus.getDefault().post(DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), textResId),
                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                    object : OnSingleClickListener() {
                        override fun onSingleClick(view: View) {
                            if (textResId == R.string.email_missing) {
                                fragmentLoginBinding.emailContainer.background = context!!.getDrawable(R.drawable.new_membership_login_txtbox_err)
                            } else if (textResId == R.string.re_insert_email) {
                                // Validity is read again when the message is confirmed: a valid
                                // email marks the password box, an invalid one marks the email
                                // box.
                                if (fragmentLoginBinding.loginEmailEditText.isValid) {
                                    fragmentLoginBinding.passwordContainer.background = context!!.getDrawable(R.drawable.new_membership_login_txtbox_err)
                                } else {
                                    fragmentLoginBinding.emailContainer.background =
                                            context!!.getDrawable(R.drawable.new_membership_login_txtbox_err)
                                }
                            }
                        }
                    }))
        }
    }

    /**
     * Only the email field is checked locally, so an empty password still goes to the server, and
     * the server's error decides the outcome.
     */
    private fun checkInputValidity(): Boolean {
        return fragmentLoginBinding.loginEmailEditText.isValid
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this exact request and result code pair closes the dialog; any other result is
        // ignored here.
        if (requestCode == 124 && resultCode == 297) {
            dismiss()
        }
    }

    /**
     * Losing focus restores the normal background, which removes any error highlight set earlier
     * on that box.
     */
    override fun onFocusLose(v: View) {
        when (v) {
            fragmentLoginBinding.loginEmailEditText -> {
                fragmentLoginBinding.emailContainer.background = context!!.getDrawable(R.drawable.new_membership_login_txtbox_nor)
            }
            fragmentLoginBinding.loginPasswordEditText -> {
                fragmentLoginBinding.passwordContainer.background = context!!.getDrawable(R.drawable.new_membership_login_txtbox_nor)
            }
        }
    }

    override fun onFocusGain(v: View) {}

    /**
     * Clears the fields whenever the fragment pauses, so credentials are not left on screen when
     * the app goes to the background.
     */
    override fun onPause() {
        super.onPause()
        clearEditText()
    }

    private fun clearEditText() {
        fragmentLoginBinding.loginEmailEditText.setText("")
        fragmentLoginBinding.loginPasswordEditText.setText("")
        fragmentLoginBinding.loginPasswordEditText.clearFocus()
        fragmentLoginBinding.loginEmailEditText.clearFocus()

        // Both boxes go back to the normal background, which drops any error marks.
        fragmentLoginBinding.passwordContainer.background = ContextCompat.getDrawable(context!!, R.drawable.new_membership_login_txtbox_nor)
        fragmentLoginBinding.emailContainer.background = ContextCompat.getDrawable(context!!, R.drawable.new_membership_login_txtbox_nor)

        // The hints are shown again because both fields are now empty; hintTextView!! requires the
        // widget to have one.
        fragmentLoginBinding.loginEmailEditText.hintTextView!!.visibility = View.VISIBLE
        fragmentLoginBinding.loginPasswordEditText.hintTextView!!.visibility = View.VISIBLE
    }

    /**
     * The listener is dropped here, and every callback above checks for null before using it, so
     * none of them call a host that is gone.
     */
    override fun onDetach() {
        super.onDetach()
        loginLocateListener = null
    }

    companion object {
        const val IS_FROM_UNITY = "IS_FROM_UNITY"
        const val IS_DEEP_Link = "IS_DEEP_LINK"
        const val REQUEST_CODE = 213

        /**
         * Builds the fragment with both flags in its arguments, which onActivityCreated requires.
         */
        @JvmStatic
        fun newInstance(isFromUnity: Boolean, isDeepLink: Boolean): LoginDialogFragment {
            val args = Bundle()
            args.putBoolean(IS_FROM_UNITY, isFromUnity)
            args.putBoolean(IS_DEEP_Link, isDeepLink)
            val fragment = LoginDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
