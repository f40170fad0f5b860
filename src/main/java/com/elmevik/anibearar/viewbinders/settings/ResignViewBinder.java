/*
 * Runs the account-removal screen, which has a password field and a resign button. The button
 * starts disabled and is recomputed from the field's validity when the field loses focus. Tapping
 * it opens a yes/no confirmation. Confirming chains two MeDAO calls: a password check, then, only
 * if that succeeds, the resign request, after which the user is logged out. The progressDialog
 * field is shared by the chain; it is shown before the first request and dismissed on every
 * response or error path.
 */
package com.elmevik.anibearar.viewbinders.settings;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.dao.MeDAO;
import com.elmevik.anibearar.interfaces.OnKeyDoneListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.ui.widgets.edittext.AutoLoseFocusEditText;
import com.elmevik.anibearar.ui.widgets.edittext.PasswordEditText;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.stringhelper.StringHelper;
import com.franmontiel.localechanger.LocaleChanger;

import org.greenrobot.eventbus.EventBus;

public class ResignViewBinder implements View.OnClickListener, OnKeyDoneListener,
        AutoLoseFocusEditText.OnFocusChangeListener {

    /**
     * Taken from the root view and reused for system services, dialogs, DAOs and logout.
     */
    private Context context;

    private Button resignButton;

    private PasswordEditText currentPasswordCheckEditText;

    /**
     * At most one dialog is held here, because showProgress dismisses the previous one before
     * replacing it.
     */
    private SimpleProgressDialog progressDialog;

    public ResignViewBinder(View rootView) {
        context = rootView.getContext();

        resignButton = rootView.findViewById(R.id.resign_button);
        resignButton.setOnClickListener(this);

        currentPasswordCheckEditText = rootView.findViewById(R.id.current_password_check_edit_text);
        currentPasswordCheckEditText.addOnKeyDoneListener(this);
        currentPasswordCheckEditText.addOnFocusChangeListener(this);


        // The button stays disabled until onFocusLose finds the field valid; onFocusGain turns it
        // off again.
        resignButton.setEnabled(false);

    }

    /**
     * Only a valid field gets past the first check; an invalid one just gets the delayed re-enable
     * at the end.
     */
    @Override
    public void onClick(View v) {

        synchronized (v) {
            // The view is disabled at once so repeated taps do nothing until the re-enable posted
            // 600 ms later.
            v.setEnabled(false);

            if (currentPasswordCheckEditText.isValid()) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(currentPasswordCheckEditText.getWindowToken(), 0);
                }

                // An empty field shows an alert asking for the password.
                if (StringHelper.isNullOrEmpty(currentPasswordCheckEditText.getText().toString())) {
                    new CustomAlertDialog.Builder(context).setMessage(R.string.insert_pwd).setPositiveButtonText(R.string.confirm).show();
                    // Returning here skips the delayed re-enable below, so the button's state is
                    // next set by the focus callbacks.
                    return;
                }
                currentPasswordCheckEditText.clearFocus();

                // Nothing is sent unless the user picks yes; no does nothing beyond closing the
                // dialog.
                new CustomAlertDialog.Builder(context)
                        .setMessage(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_unregister_confirm))
                        .setPositiveButtonText(context.getString(R.string.yes))
                        .setNegativeButtonText(context.getString(R.string.no))
                        .setPositiveOnClickListener(view -> {
                            // The password is read when yes is tapped, and that same value is
                            // passed to both requests.
                            String passwordToCheck = currentPasswordCheckEditText.getText().toString();

                            showProgress();

                            new MeDAO(context)
                                    .passwordCheck(passwordToCheck,
                                            new NetworkListener.RetroResponseListener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    // The check's response body is not read; any success
                                                    // callback moves on to the resign request.
                                                    new MeDAO(context)
                                                            .resign(passwordToCheck,
                                                                    new NetworkListener.RetroResponseListener<String>() {
                                                                        @Override
                                                                        public void onResponse(String response) {
                                                                            // The progress dialog stays up from the check
                                                                            // through to the end of this second request.
                                                                            super.onResponse(response);
                                                                            dismissProgress();
                                                                            // Logout follows only a successful resign; a failure
                                                                            // just dismisses the progress dialog.
                                                                            AccountManager.getInstance().logout(context);
                                                                        }
                                                                    },
                                                                    new NetworkListener.RetroErrorListener() {
                                                                        @Override
                                                                        public void onErrorResponse(int errorCode) {
                                                                            super.onErrorResponse(errorCode);
                                                                            dismissProgress();
                                                                        }
                                                                    });

                                                }
                                            }, new NetworkListener.RetroErrorListener() {
                                        @Override
                                        public void onErrorResponse(int errorCode) {
                                            super.onErrorResponse(errorCode);
                                            dismissProgress();

                                            // Only error code 444 posts a dialog here, using the
                                            // incorrect_pwd text with a confirm label and no click
                                            // action; other codes get only the superclass
                                            // handling.
                                            if (errorCode == 444) {
                                                if (context != null) {
                                                    // 팝업 띄우기
                                                    EventBus.getDefault().post(new DialogEvent(
                                                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.incorrect_pwd),
                                                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                                            null));
                                                }

                                            }
                                        }
                                    });
                        }).show();
            }

            // The Handler is created on the calling thread, so the re-enable runs there after 600
            // ms, whether or not the dialog was shown.
            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }

    /**
     * Dismissing first keeps the field from losing a still-visible dialog when the method is
     * called again.
     */
    void showProgress() {
        dismissProgress();
        progressDialog = SimpleProgressDialog.show(context, null);
    }

    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onKeyDone(View view) {
        // The done key only clears focus; it never submits, so the button remains the only way to
        // start resigning.
        view.clearFocus();
    }

    @Override
    public void onFocusGain(View view) {
        // Disabling on focus gain means edits take effect only after the field is left and
        // revalidated.
        resignButton.setEnabled(false);
    }

    @Override
    public void onFocusLose(View view) {

        // Only the password field gets the error handling; any other view falls through to the
        // final validity check.
        if (view == currentPasswordCheckEditText) {

            if (currentPasswordCheckEditText.getText().length() > 0) {
                // The flag is switched on just long enough for showErrorMessage to show the
                // widget's error, then switched back off.
                currentPasswordCheckEditText.setShowErrorOnFocusLose(true);
                currentPasswordCheckEditText.showErrorMessage();
                currentPasswordCheckEditText.setShowErrorOnFocusLose(false);

                resignButton.setEnabled(checkInputValidity());
            } else {
                // Show Error
                currentPasswordCheckEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                // An empty field gets the error box background, the pwd_condition text and the
                // error colour.
                currentPasswordCheckEditText.getErrorTextView().setText(context.getString(R.string.pwd_condition));
                currentPasswordCheckEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
            }
        }

        // This runs for every focus loss, so an empty or invalid field always leaves the button
        // disabled.
        resignButton.setEnabled(checkInputValidity());
    }

    /**
     * Validity comes entirely from the widget's isValid.
     */
    private boolean checkInputValidity() {
        return currentPasswordCheckEditText.isValid();
    }

}
