/*
 * Binds a nickname edit field and a change button: the field starts filled with the signed-in
 * user's nickname, and focus changes and the widget's usable-text callback switch the button on
 * and off. A click checks the widget's own rules, shows a progress dialog and posts the new
 * nickname through MeDAO. On success the cached User is updated and one of three exits runs,
 * chosen by the deep-link and Unity flags passed to the constructor. The user must be looked up
 * before initEditText runs, because the field is filled from that user.
 */
package com.elmevik.anibearar.viewbinders.settings;

import android.content.Context;
import android.view.View;

import com.elmevik.anibearar.R;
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
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.stringhelper.StringHelper;
import com.unity3d.player.UnityPlayer;

/**
 * Registers itself as click, key-done, focus and usable-text listener, so all of the screen's
 * behaviour runs through this one instance.
 */
public class NicknameSettingViewBinder implements View.OnClickListener, OnKeyDoneListener, AutoLoseFocusEditText.OnFocusChangeListener, InputTextUsableListener {

    /**
     * Only changeNickname's success path reads these flags, and it checks isDeepLink first, so
     * when both are true no Unity message is sent.
     */
    private final boolean isFromUnity;
    private final boolean isDeepLink;
    private final Context context;
    private final View nicknameChangeButton;
    private final InputCheckEditText nicknameEditText;
    private final ActivityCommunicator activityCommunicator;

    /**
     * On deep-link success, a non-null value is copied into LoginHelper.rewardRibbon; a null value
     * sets LoginHelper.isWebLogin instead.
     */
    private final String receiveData;
    private SimpleProgressDialog progressDialog;
    /**
     * Null when ModelManager has no user for the stored index; getUserNickname and the success
     * handler both allow for that.
     */
    private User self;

    /**
     * The Boolean arguments are unboxed into primitive fields, so passing null for either throws a
     * NullPointerException here.
     */
    public NicknameSettingViewBinder(View container, ActivityCommunicator activityCommunicator, Boolean isFromUnity, Boolean isDeepLink, String receiveData) {

        this.isFromUnity = isFromUnity;
        this.isDeepLink = isDeepLink;
        this.context = container.getContext();
        this.activityCommunicator = activityCommunicator;
        this.receiveData = receiveData;

        AccountManager accountManager = AccountManager.getInstance();
        this.self = ModelManager.getInstance().getUser(accountManager.getUserIdx(context));

        nicknameEditText = container.findViewById(R.id.nickname_edit_text);
        initEditText(nicknameEditText);
        nicknameChangeButton = container.findViewById(R.id.nickname_change_button);
        nicknameChangeButton.setOnClickListener(this);

        // The field was just filled with the current nickname, so the two strings match and the
        // button starts disabled; for example, "bear" in both gives false.
        nicknameChangeButton.setEnabled(isInputValid());
    }

    /**
     * Returns early on a null widget; otherwise it hides the hint, fills in the current nickname
     * and asks the widget to show whatever error state it computes for that text.
     */
    private void initEditText(InputCheckEditText inputCheckEditText){
        if(inputCheckEditText == null){
            return;
        }
        inputCheckEditText.addOnKeyDoneListener(this);
        inputCheckEditText.addOnFocusChangeListener(this);
        inputCheckEditText.setInputTextUsableListener(this);
        inputCheckEditText.getHintTextView().setVisibility(View.GONE);
        inputCheckEditText.setText(getUserNickname());
        inputCheckEditText.showErrorMessage();
    }

    /**
     * Returns "" for a missing user or an empty nickname, so comparisons never see null.
     */
    private String getUserNickname(){

        if(self == null || StringHelper.isNullOrEmpty(self.getNickname()))
            return "";

        return this.self.getNickname();
    }

    /**
     * Normalises the field text in the same way, so an empty field and an empty nickname compare
     * equal.
     */
    private String getNicknameEditText(){

        if(nicknameEditText.getText() == null || nicknameEditText.getText().length() == 0)
            return "";

        return nicknameEditText.getText().toString();
    }

    /**
     * True only when the text differs from the stored nickname; format rules are checked
     * separately by nicknameEditText.isValid in changeNickname.
     */
    private boolean isInputValid(){
        return !getUserNickname().equals(getNicknameEditText());
    }

    @Override
    public void onClick(View v) {
        if(v == nicknameChangeButton)
            changeNickname();
    }

    private void changeNickname(){

        // Input that fails the widget's rules only shows its error message, and no request is
        // sent.
        if(nicknameEditText.isValid()) {
            // Read before the asynchronous call, so the success handler stores the value that was
            // actually sent, even if the field changes meanwhile.
            String newNickname = getNicknameEditText();

            nicknameEditText.clearFocus();
            showProgress();

            MeDAO meDAO = new MeDAO(context);
            meDAO.postNicknameInMypage(newNickname, new NetworkListener.RetroResponseListener<String>(){

                @Override
                public void onResponse(String response) {
                    super.onResponse(response);

                    dismissProgress();
                    // The cached model changes only after the server accepts, so the local
                    // nickname never gets ahead of the server.
                    if (self != null)
                        self.setNickname(newNickname);

                    if(isDeepLink){
                        if(receiveData != null){
                            LoginHelper.rewardRibbon = receiveData;
                        }else{
                            LoginHelper.isWebLogin = true;
                        }
                        activityCommunicator.finish(false);
                    }else if(isFromUnity){
                        // Passes the current authorization token to the UnityLoginCallback method
                        // of the NativeBridge object before closing the screen.
                        UnityPlayer.UnitySendMessage("NativeBridge", "UnityLoginCallback", AccountManager.getInstance().getAuthorizationToken(context));
                        activityCommunicator.finish(false);
                    }else{
                        // This is the only exit that does not finish the activity.
                        Utils.startSns(context);
                    }
                }
            }, new NetworkListener.RetroErrorListener(){
                @Override
                public void onErrorResponse(int errorCode) {
                    super.onErrorResponse(errorCode);

                    dismissProgress();
                    // Focus goes back to the field so the user can edit again; gaining focus also
                    // disables the button through onFocusGain.
                    nicknameEditText.requestFocus();
                }
            });
        }else{
            nicknameEditText.showErrorMessage();
        }
    }

    private void showProgress() {
        // Dismissing first means repeated calls never leave an older dialog showing under the new
        // one.
        dismissProgress();

        progressDialog = SimpleProgressDialog.show(context, null);
    }

    private void dismissProgress() {
        // The reference is kept after dismissal, so later calls dismiss the same dialog again.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onKeyDone(View view) {
        // The done key only ends editing; onFocusLose then does the validation display.
        view.clearFocus();
    }

    @Override
    public void onFocusGain(View view) {
        // Any focus gain disables the button; only setNextButton turns it back on.
        nicknameChangeButton.setEnabled(false);
    }

    @Override
    public void onFocusLose(View view) {

        if(view == nicknameEditText) {

            // An empty field is marked straight away with the error background and the
            // username_condition message in the error colour.
            if(getNicknameEditText().length() == 0 && nicknameEditText.getErrorTextView() != null){
                nicknameEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                nicknameEditText.getErrorTextView().setText(context.getString(R.string.username_condition));
                nicknameEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
            }

            if(getNicknameEditText().length() > 0){
                // The show-on-focus-lose flag is set only around showErrorMessage, so the widget
                // shows its error state for non-empty text now and the flag is then turned off
                // again.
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
