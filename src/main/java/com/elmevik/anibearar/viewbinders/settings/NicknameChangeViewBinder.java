/*
 * Drives a nickname edit form. The constructor fetches the current User from ModelManager by
 * AccountManager's index, prefills the field with that nickname and enables the button according
 * to the field's validity. Gaining focus disables the button, losing focus shows error styling,
 * and setNextButton re-enables the button. A tap on the button sends a valid nickname through
 * MeDAO. On success it posts a dialog whose confirm finishes the activity and stores the new
 * nickname on the cached User; on failure it returns focus to the field.
 */
package com.elmevik.anibearar.viewbinders.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.dao.MeDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.InputTextUsableListener;
import com.elmevik.anibearar.interfaces.OnKeyDoneListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.ui.widgets.edittext.AutoLoseFocusEditText;
import com.elmevik.anibearar.ui.widgets.edittext.InputCheckEditText;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.franmontiel.localechanger.LocaleChanger;

import org.greenrobot.eventbus.EventBus;

public class NicknameChangeViewBinder implements View.OnClickListener, OnKeyDoneListener, AutoLoseFocusEditText.OnFocusChangeListener, InputTextUsableListener {
    private final Context context;
    private final View nicknameChangeButton;
    private final InputCheckEditText nicknameEditText;
    private final TextView nicknameErrorText;
    private final ActivityCommunicator activityCommunicator;
    private SimpleProgressDialog progressDialog;
    private User self;

    public NicknameChangeViewBinder(View itemLayout, ActivityCommunicator activityCommunicator) {
        this.context = itemLayout.getContext();
        this.activityCommunicator = activityCommunicator;

        nicknameChangeButton = itemLayout.findViewById(R.id.nickname_change_button);
        nicknameEditText = (InputCheckEditText) itemLayout.findViewById(R.id.nickname_edit_text);
        nicknameErrorText = (TextView) itemLayout.findViewById(R.id.nickname_error_text);
        nicknameEditText.addOnKeyDoneListener(this);
        nicknameChangeButton.setOnClickListener(this);

        nicknameEditText.setInputTextUsableListener(this);
        nicknameEditText.addOnFocusChangeListener(this);

        // The User is looked up once here and kept in self, so the success handler updates this
        // same object.
        self = ModelManager.getInstance().getUser(AccountManager.getInstance().getUserIdx(context));
        nicknameEditText.setText(self.getNickname());
        // The hint is hidden because the field starts already filled.
        nicknameEditText.getHintTextView().setVisibility(View.GONE);
        nicknameChangeButton.setEnabled(isInputValid());
    }

    private boolean isInputValid() {
        return nicknameEditText.isValid();
    }

    private java.lang.String getNicknameEditText() {
        // Returns "" for null or empty text, so callers can take the length without a null check.
        return nicknameEditText.getText() == null || nicknameEditText.getText().length() == 0 ? "" : nicknameEditText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (v == nicknameChangeButton) {
            changeNickname();
        }
    }

    private void changeNickname() {
        // Validity is checked again at tap time. Invalid input shows the field's error message and
        // sends nothing.
        if (nicknameEditText.isValid()) {
            // Captured as final so the success handler stores the value that was sent, not later
            // edits.
            final java.lang.String newNickname = nicknameEditText.getText().toString();
            nicknameEditText.clearFocus();
            showProgress();
            new MeDAO(context).postNicknameInMypage(
                    newNickname,
                    new NetworkListener.RetroResponseListener<java.lang.String>() {
                        @Override
                        public void onResponse(java.lang.String response) {
                            super.onResponse(response);
                            dismissProgress();
                            // The dialog is posted on EventBus. Its confirm action closes the
                            // activity through finish(false).
                            EventBus.getDefault().post(
                                    new DialogEvent(
                                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.change_done),
                                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                            (view) -> {
                                                activityCommunicator.finish(false);
                                            }));
                            // Runs after the dialog is posted and updates the User object taken
                            // from ModelManager.
                            self.setNickname(newNickname);
                        }
                    },
                    new NetworkListener.RetroErrorListener() {
                        @Override
                        public void onErrorResponse(int errorCode) {
                            super.onErrorResponse(errorCode);
                            dismissProgress();
                            // No message is shown here on failure; only the progress dialog closes
                            // and focus returns to the field.
                            nicknameEditText.requestFocus();
                        }
                    });
        } else {
            nicknameEditText.showErrorMessage();
        }
    }

    /**
     * Dismisses any open dialog first so only one progress dialog is tracked.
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
        view.clearFocus();
    }

    @Override
    public void onFocusGain(View view) {
        // Any focus gain disables the button. It is enabled again only through setNextButton.
        nicknameChangeButton.setEnabled(false);
    }

    @Override
    public void onFocusLose(View view) {
        if (view == nicknameEditText) {
            // An empty field on focus loss gets the error border, the nickname condition text and
            // the error color. The check for a null error view avoids writing to a view that does
            // not exist.
            if (getNicknameEditText().length() == 0 && nicknameEditText.getErrorTextView() != null) {
                nicknameEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                nicknameEditText.getErrorTextView().setText(context.getString(R.string.username_condition));
                nicknameEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
            }

            if (getNicknameEditText().length() > 0) {
                // The show-on-focus-lose flag is turned on only for the duration of this
                // showErrorMessage call, then turned off again.
                nicknameEditText.setShowErrorOnFocusLose(true);
                nicknameEditText.showErrorMessage();
                nicknameEditText.setShowErrorOnFocusLose(false);
            }
        }

    }

    @Override
    public void setNextButton() {
        nicknameChangeButton.setEnabled(true);
    }
}
