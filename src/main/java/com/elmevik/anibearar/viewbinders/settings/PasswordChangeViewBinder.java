/*
 * Runs a change-password form made of a new-password field, a confirmation field and a submit
 * button. When focus leaves either field, validation runs again, error or success text is painted
 * on the fields and setNextButton recomputes the button; gaining focus disables it. A click
 * requires both entries to match. If the new password equals the one passed in, the server is
 * skipped; otherwise old and new passwords are posted through MeDAO while a progress dialog shows.
 * Outcomes are shown as DialogEvents posted on the EventBus. The success dialog's confirm action
 * sets result 33 on the activity and finishes it.
 */
package com.elmevik.anibearar.viewbinders.settings;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.dao.MeDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.ui.widgets.edittext.AutoLoseFocusEditText;
import com.elmevik.anibearar.ui.widgets.edittext.InputCheckEditText;
import com.elmevik.anibearar.ui.widgets.edittext.PasswordEditText;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.UIHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.franmontiel.localechanger.LocaleChanger;

import org.greenrobot.eventbus.EventBus;

public class PasswordChangeViewBinder implements AutoLoseFocusEditText.OnFocusChangeListener, View.OnClickListener {
    /**
     * Set by showProgress and dismissed by dismissProgress; it is not cleared after dismissal.
     */
    SimpleProgressDialog progressDialog;

    private Context context;
    private final View passwordChangeButton;
    private final InputCheckEditText newPasswordEditText;
    private final InputCheckEditText newPasswordCheckEditText;
    private final ActivityCommunicator activityCommunicator;

    /**
     * Passed in by the caller; it is sent as the old password and compared with the new one to
     * detect an unchanged password.
     */
    private String checkedPassword;

    public PasswordChangeViewBinder(View container, String checkedPassword, ActivityCommunicator activityCommunicator, FragmentCommunicator fragmentCommunicator) {

        this.context = container.getContext();
        this.checkedPassword = checkedPassword;
        this.activityCommunicator = activityCommunicator;

        passwordChangeButton = container.findViewById(R.id.password_change_button);
        newPasswordEditText = container.findViewById(R.id.new_password_edit_text);
        newPasswordCheckEditText = container.findViewById(R.id.new_password_check_edit_text);

        passwordChangeButton.setOnClickListener(this);
        newPasswordEditText.addOnFocusChangeListener(this);
        newPasswordCheckEditText.addOnFocusChangeListener(this);

        // Both fields must pass their rules and match before the button starts enabled.
        passwordChangeButton.setEnabled(isInputValid());

        // Asks the hosting activity to set the title for this screen.
        activityCommunicator.setFragmentTitle();
    }

    /**
     * Both widgets must pass their own rules and the texts must be exactly equal; for example,
     * "Bear2024!" and "Bear2024?" give false even if each is valid alone.
     */
    private boolean isInputValid(){
        return newPasswordEditText.isValid()
                && newPasswordCheckEditText.isValid()
                && newPasswordCheckEditText.getText().toString().equals(newPasswordEditText.getText().toString());
    }

    @Override
    public void onClick(View v) {

        if(v == passwordChangeButton) {
            // Editing on both fields ends before their texts are read.
            newPasswordEditText.clearFocus();
            newPasswordCheckEditText.clearFocus();
            String password = newPasswordEditText.getText().toString();

            // A mismatch only shows a toast; no request is made.
            if(password.equals(newPasswordCheckEditText.getText().toString())){
                // A new password equal to the current one skips the network and shows the same
                // success dialog.
                if(this.checkedPassword.equals(password)){
                    changePasswordSuccess();
                    return;
                }

                showProgress();

                // Both listeners dismiss the progress dialog first, so it never outlives the
                // request.
                NetworkListener.RetroResponseListener<String> responseListener = new NetworkListener.RetroResponseListener<String>(){
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);

                        dismissProgress();
                        changePasswordSuccess();
                    }
                };

                NetworkListener.RetroErrorListener errorListener = new NetworkListener.RetroErrorListener(){
                    @Override
                    public void onErrorResponse(int errorCode) {
                        super.onErrorResponse(errorCode);

                        dismissProgress();

                        // 444: the current password was rejected
                        if(errorCode == 444) {
                            if (context != null) {
                                // The text is looked up in the locale LocaleChanger currently
                                // reports, not through the context's resources.
                                EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.incorrect_pwd),
                                        LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                            }
                        }
                    }
                };

                // The DAO is built from the clicked view's context.
                MeDAO meDAO = new MeDAO(v.getContext());
                // checkedPassword is sent as the current password and the typed value as the new
                // one.
                meDAO.postPassword(checkedPassword, password, responseListener, errorListener);

            } else {
                UIHelper.showToast(context, context.getString(R.string.pwd_unmatch));
            }
        }
    }

    void showProgress(){
        // Dismissing first means a second call replaces the dialog instead of stacking another
        // one.
        dismissProgress();
        progressDialog = SimpleProgressDialog.show(context, null);
    }

    void dismissProgress(){
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * The screen closes only when the user confirms the dialog, through the lambda; result 33 is
     * set only if the context is an Activity.
     */
    private void changePasswordSuccess(){
        if (context != null) {
            EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.change_done),
                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), v -> {
                if(context instanceof Activity) {
                    ((Activity)context).setResult(33);
                }
                activityCommunicator.finish(false);
            }));
        }
    }

    @Override
    public void onFocusGain(View view) {
        // Any focus gain on either field disables the button; setNextButton at the end of each
        // onFocusLose branch is what enables it again.
        passwordChangeButton.setEnabled(false);
    }

    @Override
    public void onFocusLose(View view) {

        // Branch for focus leaving the new-password field; it paints mainly that field and then
        // recomputes the button.
        if(view == newPasswordEditText) {

            // An empty new password is marked straight away with the error background and the
            // pwd_condition text.
            if(newPasswordEditText.getText().length() == 0 && newPasswordEditText.getErrorTextView() != null){
                newPasswordEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                newPasswordEditText.getErrorTextView().setText(context.getString(R.string.pwd_condition));
                newPasswordEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
            }

            // With an empty confirmation, only the new field's own rules matter: valid text gets
            // available_password, invalid text gets the widget's error.
            if(newPasswordCheckEditText.getText().length() == 0){
                if (newPasswordEditText.isValid()) {
                    ((PasswordEditText) newPasswordEditText).setNetworkSuccessText(context.getString(R.string.available_password));
                    newPasswordEditText.showSuccessText();
                } else {
                    // The flag is turned on just for this call, so showErrorMessage shows the
                    // error now, and it is turned off again afterwards.
                    newPasswordEditText.setShowErrorOnFocusLose(true);
                    newPasswordEditText.showErrorMessage();
                    newPasswordEditText.setShowErrorOnFocusLose(false);
                }
            }else{
                // With a confirmation present, a valid new password that differs gets pwd_unmatch
                // on its own field, and a matching one gets available_password.
                if (newPasswordEditText.isValid()) {
                    if(!newPasswordEditText.getText().toString().equals(newPasswordCheckEditText.getText().toString())){
                        if(newPasswordEditText.getErrorTextView() != null){
                            newPasswordEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                            newPasswordEditText.getErrorTextView().setText(context.getString(R.string.pwd_unmatch));
                            newPasswordEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                        }
                    }else{
                        ((PasswordEditText) newPasswordEditText).setNetworkSuccessText(context.getString(R.string.available_password));
                        newPasswordEditText.showSuccessText();
                    }
                } else {
                    newPasswordEditText.setShowErrorOnFocusLose(true);
                    newPasswordEditText.showErrorMessage();
                    newPasswordEditText.setShowErrorOnFocusLose(false);
                }
                // The confirmation field is then checked too: a mismatch marks it with
                // pwd_unmatch. A match with both fields valid turns the success text into
                // pwd_confirmed; for example, "Bear2024!" in both shows available_password and
                // then pwd_confirmed.
                if(newPasswordEditText.getText().length() >= 0 && newPasswordCheckEditText.getText().length() > 0){
                    if(!newPasswordEditText.getText().toString().equals(newPasswordCheckEditText.getText().toString())){
                        if(newPasswordCheckEditText.getErrorTextView() != null){
                            newPasswordCheckEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                            newPasswordCheckEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                            newPasswordCheckEditText.getErrorTextView().setText(context.getString(R.string.pwd_unmatch));
                        }
                    }else{
                        if(newPasswordEditText.isValid() && newPasswordCheckEditText.isValid()) {
                            ((PasswordEditText) newPasswordEditText).setNetworkSuccessText(context.getString(R.string.pwd_confirmed));
                            newPasswordEditText.showSuccessText();
                        }
                    }
                }
            }
            // The button is recomputed from isInputValid after all painting is done.
            setNextButton();
        }

        // Branch for focus leaving the confirmation field.
        if(view == newPasswordCheckEditText) {

            // An empty new password is flagged on the new-password field even though focus left
            // the confirmation field.
            if(newPasswordEditText.getText().length() == 0 && newPasswordCheckEditText.getErrorTextView() != null){
                newPasswordEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                newPasswordEditText.getErrorTextView().setText(context.getString(R.string.pwd_condition));
                newPasswordEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
            }

            // An empty confirmation gets the pwd_condition error on its own field.
            if(newPasswordCheckEditText.getText().length() == 0 && newPasswordCheckEditText.getErrorTextView() != null){
                newPasswordCheckEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                newPasswordCheckEditText.getErrorTextView().setText(context.getString(R.string.pwd_condition));
                newPasswordCheckEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
            }

            // A new password that breaks its rules is painted with pwd_condition again, whichever
            // field lost focus.
            if(!newPasswordEditText.isValid() && newPasswordEditText.getErrorTextView() != null){
                newPasswordEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                newPasswordEditText.getErrorTextView().setText(context.getString(R.string.pwd_condition));
                newPasswordEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
            }

            // Only when the confirmation passes its own rules and both fields have text are they
            // compared: a mismatch marks both with pwd_unmatch, and a match shows success on both
            // with pwd_confirmed on the new field.
            if(newPasswordCheckEditText.isValid()){
                if(newPasswordEditText.getText().length() > 0 && newPasswordCheckEditText.getText().length() > 0){
                    if(!newPasswordEditText.getText().toString().equals(newPasswordCheckEditText.getText().toString())){
                        if(newPasswordEditText.getErrorTextView() != null){
                            newPasswordEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                            newPasswordEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                            newPasswordEditText.getErrorTextView().setText(context.getString(R.string.pwd_unmatch));
                        }

                        if(newPasswordCheckEditText.getErrorTextView() != null){
                            newPasswordCheckEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                            newPasswordCheckEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                            newPasswordCheckEditText.getErrorTextView().setText(context.getString(R.string.pwd_unmatch));
                        }
                    }else{
                        ((PasswordEditText) newPasswordEditText).setNetworkSuccessText(context.getString(R.string.pwd_confirmed));
                        newPasswordEditText.showSuccessText();
                        newPasswordCheckEditText.showSuccessText();
                    }
                }
            }else{
                // An invalid non-empty confirmation shows the widget's own error; the empty case
                // was handled above.
                if(newPasswordCheckEditText.getText().length() > 0){
                    newPasswordCheckEditText.setShowErrorOnFocusLose(true);
                    newPasswordCheckEditText.showErrorMessage();
                    newPasswordCheckEditText.setShowErrorOnFocusLose(false);
                }
            }
            setNextButton();
        }

        // The confirmation-field checks run again on the same inputs. In this pass a mismatch
        // repaints only the confirmation field, so the new-password field keeps what the earlier
        // block painted.
        if(view == newPasswordCheckEditText) {

            if(newPasswordEditText.getText().length() == 0 && newPasswordCheckEditText.getErrorTextView() != null){
                newPasswordEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                newPasswordEditText.getErrorTextView().setText(context.getString(R.string.pwd_condition));
                newPasswordEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
            }

            if(newPasswordCheckEditText.getText().length() == 0 && newPasswordCheckEditText.getErrorTextView() != null){
                newPasswordCheckEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                newPasswordCheckEditText.getErrorTextView().setText(context.getString(R.string.pwd_condition));
                newPasswordCheckEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
            }

            if(!newPasswordEditText.isValid() && newPasswordEditText.getErrorTextView() != null){
                newPasswordEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                newPasswordEditText.getErrorTextView().setText(context.getString(R.string.pwd_condition));
                newPasswordEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
            }

            // Success is painted again only when the confirmation is valid, both texts are
            // non-empty and they are equal.
            if(newPasswordCheckEditText.isValid()){
                if(newPasswordEditText.getText().length() > 0 && newPasswordCheckEditText.getText().length() > 0){
                    if(!newPasswordEditText.getText().toString().equals(newPasswordCheckEditText.getText().toString())){
                        if(newPasswordCheckEditText.getErrorTextView() != null){
                            newPasswordCheckEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                            newPasswordCheckEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                            newPasswordCheckEditText.getErrorTextView().setText(context.getString(R.string.pwd_unmatch));
                        }
                    }else{
                        ((PasswordEditText) newPasswordEditText).setNetworkSuccessText(context.getString(R.string.pwd_confirmed));
                        newPasswordEditText.showSuccessText();
                        newPasswordCheckEditText.showSuccessText();
                    }
                }
            }else{
                // The widget's error is shown only for non-empty invalid text, using the same
                // temporary flag toggle as above.
                if(newPasswordCheckEditText.getText().length() > 0){
                    newPasswordCheckEditText.setShowErrorOnFocusLose(true);
                    newPasswordCheckEditText.showErrorMessage();
                    newPasswordCheckEditText.setShowErrorOnFocusLose(false);
                }
            }
            setNextButton();
        }
    }

    /**
     * Public, so callers outside the focus handlers can also refresh the button; it is enabled
     * only when isInputValid holds.
     */
    public void setNextButton(){
        passwordChangeButton.setEnabled(isInputValid());
    }
}
