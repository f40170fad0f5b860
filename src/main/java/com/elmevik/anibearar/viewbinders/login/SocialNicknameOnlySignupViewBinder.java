/*
 * Drives a social signup form that asks only for a nickname. signup writes the nickname into
 * loginInfo and hands off to the base class. On success, it logs in with that same loginInfo and
 * moves to the signup-completion screen. While a watched field has focus the signup button is
 * disabled. setNextButton re-enables it based on checkInputValidity, which subclasses may extend.
 * When the nickname loses focus, the binder paints error state for an empty value or one
 * containing a space.
 */
package com.elmevik.anibearar.viewbinders.login;

import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.ui.widgets.edittext.AutoLoseFocusEditText;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.franmontiel.localechanger.LocaleChanger;

import java.security.AccessController;

import org.greenrobot.eventbus.EventBus;

public class SocialNicknameOnlySignupViewBinder extends AbstractSignupViewBinder implements AutoLoseFocusEditText.OnFocusChangeListener {

    public SocialNicknameOnlySignupViewBinder(View container, boolean isFromUnity, boolean isDeepLink,
                                              LocateListener locateListener, FragmentCommunicator fragmentCommunicator) {
        super(container, isFromUnity, isDeepLink, locateListener, fragmentCommunicator);

        // Only the nickname is watched here; subclasses register any extra fields themselves.
        nicknameEditText.addOnFocusChangeListener(this);
    }

    protected void signup() {
        // The nickname is read at submit time, so loginInfo reflects the field's latest text.
        loginInfo.setNickname(getNickname());
        super.signup();
    }

    protected String getNickname() {
        return nicknameEditText.getText().toString();
    }

    @Override
    protected void onSignupSuccess(String result) {
        // A second request follows signup. The progress dialog is dismissed in both the response
        // and error callbacks.
        AccountManager.getInstance().login(context, loginInfo, new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                super.onResponse(result);
                dismissProgressDialog();
                locateListener.locateToCompleteSignup(isFromUnity, isDeepLink, "", null);
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int retrofitErrorCode) {
                super.onErrorResponse(retrofitErrorCode);
                dismissProgressDialog();
                // Error 500 only dismisses the dialog and stops. Any other code posts a
                // DialogEvent on the default EventBus, with strings resolved for the current
                // LocaleChanger locale.
                if (retrofitErrorCode == 500) {
                    return;
                }

                // No dialog event is posted if the context has been cleared.
                if (context != null) {
                    EventBus.getDefault().post(new DialogEvent(
                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.not_verified_yet),
                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                            null
                    ));
                }
            }
        });
    }

    void setEnableButton(){
        // Button state is derived entirely from checkInputValidity, so an override in a subclass
        // changes when the button enables.
        signupButton.setEnabled(checkInputValidity());
    }

    public void onFocusGain(View view) {
        // Any focus gain disables the button unconditionally. It is re-enabled only when
        // setNextButton is called again.
        signupButton.setEnabled(false);
    }

    public void onFocusLose(View view) {
        // An empty nickname gets the condition message. In that case the branch below finds length
        // 0 and shows nothing more.
        if(nicknameEditText.getText().length()==0){
            nicknameEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
            nicknameEditText.getErrorTextView().setText(R.string.username_condition);
            nicknameEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
        }
        // The no-space message overwrites any message set just above. The null check guards the
        // error text view before it is used.
        if (hasSpaceNicknameText()) {
            if(nicknameEditText.getErrorTextView() != null){

                nicknameEditText.getContainer().setBackground(context.getDrawable(R.drawable.membership_txtbox_err));
                nicknameEditText.getErrorTextView().setTextColor(context.getColor(R.color.peach_error_text));
                nicknameEditText.getErrorTextView().setText(context.getString(R.string.home_search_nospace));

            }
        } else {
            if (nicknameEditText.getText().length() > 0) {
                // The flag is switched on only for this call, so the widget's message appears only
                // from this handler.
                nicknameEditText.setShowErrorOnFocusLose(true);
                nicknameEditText.showErrorMessage();
                nicknameEditText.setShowErrorOnFocusLose(false);
            }
        }
    }

    @Override
    public void setNextButton() {
        // The next button follows the same validity rule as setEnableButton.
        setEnableButton();
    }

}
