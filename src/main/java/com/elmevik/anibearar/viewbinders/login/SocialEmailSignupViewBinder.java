/*
 * Adds an email field to the nickname-only social signup flow. The email must pass its own checks
 * before the signup button enables, and it is written into loginInfo before the inherited signup
 * runs. On success, control goes to email verification instead of logging in. Fail code 445
 * focuses the email field and supplies an email-taken message. Fail code 451 opens a dialog that
 * either resends the signup with the current email or sends the user back to edit it. Field errors
 * are shown only from onFocusLose, which turns the widgets' show-on-focus-lose flag on just for
 * the moment it shows a message.
 */
package com.elmevik.anibearar.viewbinders.login;

import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.ui.widgets.edittext.InputCheckEditText;
import com.elmevik.anibearar.utils.CustomAlertDialog;

public class SocialEmailSignupViewBinder extends SocialNicknameOnlySignupViewBinder {

    protected final InputCheckEditText emailEditText;

    public SocialEmailSignupViewBinder(View container, boolean isFromUnity,
                                       boolean isDeepLink, LocateListener locateListener,
                                       FragmentCommunicator fragmentCommunicator) {
        super(container, isFromUnity, isDeepLink, locateListener, fragmentCommunicator);

        // The binder listens to both focus changes and input-usability changes on the email field,
        // as it does for the nickname field.
        emailEditText = container.findViewById(R.id.signup_email_edit_text);
        emailEditText.addOnFocusChangeListener(this);

        emailEditText.setInputTextUsableListener(this);

        // Both fields start with automatic focus-loss errors off, so an error only appears when
        // onFocusLose switches the flag on for one showErrorMessage call.
        emailEditText.setShowErrorOnFocusLose(false);
        nicknameEditText.setShowErrorOnFocusLose(false);
    }

    /**
     * Besides picking the message, code 445 moves focus to the email field as a side effect. Every
     * other code falls through to the parent's mapping.
     */
    protected int getSignupFailTextResId(int socialLoginFailCode) {
        if (socialLoginFailCode == 445) {
            emailEditText.requestFocus();
            return R.string.email_taken;
        }
        return super.getSignupFailTextResId(socialLoginFailCode);
    }

    protected void onSignupFailed(int socialLoginFailCode) {
        dismissProgressDialog();
        // Code 451 leaves the progress dialog dismissed until the user picks "continue", which
        // shows it again. Every other code gets the parent's failure handling.
        if (socialLoginFailCode == 451) {
            new CustomAlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.registered_email_continue))
                    .setPositiveButtonText(context.getString(R.string.continue_email))
                    .setNegativeButtonText(context.getString(R.string.reenter))
                    .setCloseOnPositiveClick(true)
                    .setCloseOnNegativeClick(true)
                    .setPositiveOnClickListener(view -> {
                        // The email is read again at click time, so edits made before confirming
                        // are sent. The request reuses the same loginInfo and the same listener
                        // fields.
                        progressDialog.show();
                        loginInfo.setEmail(getEmail());
                        AccountManager.getInstance().socialSignupRequestAuth(context, loginInfo,
                                signupSuccessListener, signupErrorListener);
                    })
                    .setNegativeOnClickListener(view -> emailEditText.requestFocus())
                    .show();
        } else {
            super.onSignupFailed(socialLoginFailCode);
        }
    }

    @Override
    protected boolean checkInputValidity() {
        // The parent's checks run first and short-circuit. The email must be both valid and
        // reported usable for the button to enable.
        return super.checkInputValidity()
                && emailEditText.isValid() && emailEditText.isUsableInputText();
    }

    /**
     * This only delegates. The parent's setNextButton calls checkInputValidity, which dispatches
     * to the override above, so the email checks still apply.
     */
    public void setNextButton() {
        super.setNextButton();
    }

    @Override
    protected void signup() {
        // The email is set before super.signup, which then adds the nickname. By the base signup
        // call, loginInfo carries both.
        loginInfo.setEmail(getEmail());
        super.signup();
    }

    /**
     * This replaces the parent's handler entirely without calling it, so nickname handling is
     * repeated below for the case where the nickname field lost focus.
     */
    public void onFocusLose(View v) {
        if (v == emailEditText) {
            // An empty email gets the error colour, text and background set directly, bypassing
            // the widget's own validation message.
            if(emailEditText.getText().length()==0){
                emailEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                emailEditText.getErrorTextView().setText(R.string.re_insert_email);
                emailEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
            }else {
                emailEditText.setShowErrorOnFocusLose(true);
                emailEditText.showErrorMessage();
                emailEditText.setShowErrorOnFocusLose(false);
            }
        }

        if (v == nicknameEditText) {

            // Leaving the nickname field also flags an empty email, so both errors can show at
            // once.
            if(emailEditText.getText().length()==0){
                emailEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                emailEditText.getErrorTextView().setText(R.string.re_insert_email);
                emailEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
            }

            if(nicknameEditText.getText().length()==0){
                nicknameEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                nicknameEditText.getErrorTextView().setText(R.string.username_condition);
                nicknameEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
            }

            // The space rule takes precedence. When the nickname contains a space, the widget's
            // own error message is never shown.
            if (hasSpaceNicknameText()) {
                if(nicknameEditText.getErrorTextView() != null) {
                    nicknameEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                    nicknameEditText.getErrorTextView().setText(context.getResources().getString(R.string.home_search_nospace));
                    nicknameEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                }
            } else {
                if (nicknameEditText.getText().length() > 0) {
                    nicknameEditText.setShowErrorOnFocusLose(true);
                    nicknameEditText.showErrorMessage();
                    nicknameEditText.setShowErrorOnFocusLose(false);
                }
            }
        }
    }

    @Override
    protected void onSignupSuccess(String result) {
        dismissProgressDialog();
        // Unlike the parent, this does not log in after signup; it goes straight to email
        // verification with the same loginInfo.
        locateListener.locateToEmailVerify(loginInfo, isFromUnity, isDeepLink, null);
    }

    /**
     * The raw field text is returned without trimming.
     */
    private String getEmail() {
        return emailEditText.getText().toString();
    }
}
