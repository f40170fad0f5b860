/*
 * Runs the first step of a two-step settings change, where the user confirms the current password
 * before a second part of the layout appears. A tap on the check button sends the typed text
 * through MeDAO.passwordCheck while a progress dialog is shown. On success the checked text is
 * kept in checkedPassword, the first container is hidden, the second container is shown and the
 * activity title changes. On error code 444 a localized dialog is requested over EventBus. The
 * class is abstract, and its fields are package-private or protected so extending binders can
 * reach them.
 */
package com.elmevik.anibearar.viewbinders.settings;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.dao.MeDAO;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.interfaces.OnKeyDoneListener;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.ui.widgets.edittext.AutoLoseFocusEditText;
import com.elmevik.anibearar.ui.widgets.edittext.InputCheckEditText;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.UIHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.franmontiel.localechanger.LocaleChanger;

import org.greenrobot.eventbus.EventBus;

abstract public class AbstractTwoStepChangeViewBinder implements ViewBinder<User>, View.OnClickListener, OnKeyDoneListener, AutoLoseFocusEditText.OnFocusChangeListener {
    Context context;
    protected final InputCheckEditText currentPasswordCheckEditText;
    protected final View passwordCheckButton;
    /**
     * Set only after the server accepts the check. It holds exactly the text that was sent, so
     * later edits to the field do not change it.
     */
    java.lang.String checkedPassword;

    /**
     * Any dialog already open is dismissed first, so repeated calls leave only the newest dialog
     * in progressDialog.
     */
    void showProgress() {
        dismissProgress();
        progressDialog = SimpleProgressDialog.show(context, null);
    }

    /**
     * The null check covers calls made before the first showProgress. The reference is not cleared
     * afterwards, so later calls dismiss the same dialog object again.
     */
    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private final View firstStepContainer;
    private final View secondStepContainer;
    SimpleProgressDialog progressDialog;
    private FragmentCommunicator fragmentCommunicator;

    /**
     * Every view id looked up here must exist in itemLayout; a missing one gives null and fails at
     * the first listener call. The button starts enabled only when the field already has text, so
     * an empty field means a disabled button.
     */
    AbstractTwoStepChangeViewBinder(View itemLayout, FragmentCommunicator fragmentCommunicator) {
        context = itemLayout.getContext();
        this.fragmentCommunicator = fragmentCommunicator;

        firstStepContainer = itemLayout.findViewById(R.id.password_check_container);
        secondStepContainer = itemLayout.findViewById(R.id.second_step_container);

        passwordCheckButton = itemLayout.findViewById(R.id.current_password_check_button);
        currentPasswordCheckEditText = (InputCheckEditText) itemLayout.findViewById(R.id.current_password_check_edit_text);

        currentPasswordCheckEditText.addOnKeyDoneListener(this);
        currentPasswordCheckEditText.addOnFocusChangeListener(this);
        passwordCheckButton.setOnClickListener(this);
        passwordCheckButton.setEnabled(currentPasswordCheckEditText.getText().length() > 0);
    }

    @Override
    public void onClick(View v) {
        synchronized (v) {
            v.setEnabled(false);
            currentPasswordCheckEditText.clearFocus();
            if (v == passwordCheckButton) {
                // Copied into a final local so the success callback stores the value that was
                // actually checked.
                final java.lang.String passwordToCheck = currentPasswordCheckEditText.getText().toString();
                showProgress();
                new MeDAO(v.getContext()).passwordCheck(passwordToCheck, new NetworkListener.RetroResponseListener<java.lang.String>() {
                    @Override
                    public void onResponse(java.lang.String s) {
                        dismissProgress();
                        checkedPassword = passwordToCheck;

                        // The containers are swapped one way only; nothing in this binder shows
                        // the first step again.
                        UIHelper.setVisibilityUIThread(firstStepContainer, View.GONE);
                        UIHelper.setVisibilityUIThread(secondStepContainer, View.VISIBLE);
                        fragmentCommunicator.setActivityTitle(context.getString(R.string.change_pwd));
                    }
                }, new NetworkListener.RetroErrorListener() {
                    @Override
                    public void onErrorResponse(int errorCode) {
                        super.onErrorResponse(errorCode);
                        dismissProgress();
                        // Only code 444 produces a dialog. Other codes just close the progress
                        // dialog after the base handling.
                        if (errorCode == 444) {
                            if (context == null) return;

                            // The dialog texts are resolved in the current LocaleChanger locale
                            // and posted on EventBus, which leaves showing the dialog to a
                            // subscriber.
                            EventBus.getDefault().post(
                                    new DialogEvent(
                                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.incorrect_pwd),
                                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                            null));
                        }
                    }
                });
            }
            // Runs on every click after the request has started. The view is re-enabled after 600
            // ms whether or not the server has answered, which drops rapid double taps.
            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }

    /**
     * The Done key only clears focus; it does not start the password check.
     */
    @Override
    public void onKeyDone(View view) {
        view.clearFocus();
    }

    /**
     * No per-item data is bound; the layout is prepared entirely in the constructor.
     */
    @Override
    public void bindData(User user, int position) {

    }

    @Override
    public void onFocusGain(View view) {

    }

    @Override
    public void onFocusLose(View view) {

    }

    /**
     * True for any non-empty text; there is no check on length or format beyond that.
     */
    protected boolean checkInputValidity() {
        return currentPasswordCheckEditText.getText().length() > 0;
    }
}
