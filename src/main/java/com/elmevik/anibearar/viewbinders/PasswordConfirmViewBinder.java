/*
 * Drives the current-password check step. The user types into an InputCheckEditText and presses
 * the check button, which sends the password to the server through MeDAO. On success the field is
 * reset and the LocateListener moves to password change with the checked password. On failure the
 * field is reset too, and error code 444 posts an incorrect-password DialogEvent on EventBus.
 * Focus callbacks keep the button's enabled state in step with the input, and a
 * SimpleProgressDialog covers the request.
 */
package com.elmevik.anibearar.viewbinders;

import android.content.Context;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.dao.MeDAO;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnKeyDoneListener;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.ui.widgets.edittext.AutoLoseFocusEditText;
import com.elmevik.anibearar.ui.widgets.edittext.InputCheckEditText;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.franmontiel.localechanger.LocaleChanger;

import org.greenrobot.eventbus.EventBus;

public class PasswordConfirmViewBinder implements AutoLoseFocusEditText.OnFocusChangeListener, OnKeyDoneListener, View.OnClickListener {

    protected final View passwordCheckButton;
    protected final InputCheckEditText currentPasswordCheckEditText;
    private final View firstStepContainer;
    Context context;
    SimpleProgressDialog progressDialog;
    private FragmentCommunicator fragmentCommunicator;
    private LocateListener locateListener;

    public PasswordConfirmViewBinder(View rootView, LocateListener locateListener, FragmentCommunicator fragmentCommunicator) {

        context = rootView.getContext();

        this.fragmentCommunicator = fragmentCommunicator;
        this.locateListener = locateListener;

        firstStepContainer = rootView.findViewById(R.id.password_check_container);
        passwordCheckButton = rootView.findViewById(R.id.current_password_check_button);
        currentPasswordCheckEditText = rootView.findViewById(R.id.current_password_check_edit_text);
        currentPasswordCheckEditText.addOnKeyDoneListener(this);
        currentPasswordCheckEditText.addOnFocusChangeListener(this);

        passwordCheckButton.setOnClickListener(this);
        // Enabled only when the field already holds at least one character.
        passwordCheckButton.setEnabled(currentPasswordCheckEditText.getText().length() > 0);
    }

    /**
     * Checks length only, so any text of one or more characters passes.
     */
    protected boolean checkInputValidity() {
        return currentPasswordCheckEditText.getText().length() > 0;
    }

    @Override
    public void onClick(View view) {

        // Focus is cleared for whichever view was clicked, before the button check.
        currentPasswordCheckEditText.clearFocus();

        if (view == passwordCheckButton) {
            // Captured once, so the navigation on success carries exactly the text that was sent.
            final String passwordToCheck = currentPasswordCheckEditText.getText().toString();
            showProgress();

            MeDAO meDAO = new MeDAO(view.getContext());
            meDAO.passwordCheck(passwordToCheck, new NetworkListener.RetroResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    // Setting null empties the field, so the enabled check that follows always
                    // disables the button; the hint is shown again for the empty field.
                    currentPasswordCheckEditText.setText(null);
                    currentPasswordCheckEditText.getHintTextView().setVisibility(View.VISIBLE);
                    passwordCheckButton.setEnabled(currentPasswordCheckEditText.getText().length() > 0);
                    locateListener.locateToPasswordChange(passwordToCheck, null);
                }
            }, new NetworkListener.RetroErrorListener() {
                @Override
                public void onErrorResponse(int errorCode) {
                    // The base error handling runs first, then the field and button are reset just
                    // as on success.
                    super.onErrorResponse(errorCode);
                    currentPasswordCheckEditText.setText(null);
                    currentPasswordCheckEditText.getHintTextView().setVisibility(View.VISIBLE);
                    passwordCheckButton.setEnabled(currentPasswordCheckEditText.getText().length() > 0);
                    dismissProgress();

                    // Only code 444 gets the incorrect-password dialog; other codes get no dialog
                    // here.
                    if (errorCode == 444 && context != null) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.incorrect_pwd),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                null));
                    }
                }
            });
        }
    }

    void showProgress() {
        // Any earlier dialog is dismissed first, so repeated presses do not stack dialogs.
        dismissProgress();
        progressDialog = SimpleProgressDialog.show(context, null);
    }

    void dismissProgress() {
        // Null until the first showProgress, and dismissProgress can be called before that.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onFocusGain(View view) {
        // The button stays off while the field has focus; it is evaluated again when focus leaves.
        passwordCheckButton.setEnabled(false);
    }

    @Override
    public void onFocusLose(View view) {

        if (view == currentPasswordCheckEditText) {
            // For non-empty text, show-error-on-lose is switched on only around showErrorMessage,
            // so the field shows its own error once and then goes back to not doing so.
            if (currentPasswordCheckEditText.getText().length() > 0) {
                currentPasswordCheckEditText.setShowErrorOnFocusLose(true);
                currentPasswordCheckEditText.showErrorMessage();
                currentPasswordCheckEditText.setShowErrorOnFocusLose(false);
                passwordCheckButton.setEnabled(checkInputValidity());
            } else {
                // For an empty field, the error background, the password-condition text and the
                // error color are set directly.
                currentPasswordCheckEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                currentPasswordCheckEditText.getErrorTextView().setText(context.getString(R.string.pwd_condition));
                currentPasswordCheckEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
            }
        }
        // Runs for any view and replaces the enabled state set above with the field's own
        // isValid() result.
        passwordCheckButton.setEnabled(currentPasswordCheckEditText.isValid());
    }

    @Override
    public void onKeyDone(View view) {
        // The done key only drops focus; it does not press the check button.
        view.clearFocus();
    }
}
