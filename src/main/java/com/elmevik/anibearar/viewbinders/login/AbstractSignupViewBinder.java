/*
 * Base for signup forms built around a nickname field and a signup button. bindData stores the
 * LoginInfo model and enables the button from checkInputValidity, which subclasses extend with
 * their own fields. A click on the button runs signup, which shows a progress dialog and calls
 * performSignup. That passes loginInfo to AccountManager.transformUser with the two listener
 * fields, whose callbacks lead to onSignupSuccess or onSignupFailed; both dismiss the dialog.
 * Concrete subclasses must supply setEnableButton and the InputTextUsableListener methods.
 */
package com.elmevik.anibearar.viewbinders.login;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.ToastEvent;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.interfaces.InputTextUsableListener;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.ui.widgets.edittext.NicknameEditText;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.franmontiel.localechanger.LocaleChanger;

import org.greenrobot.eventbus.EventBus;

public abstract class AbstractSignupViewBinder implements ViewBinder<LoginInfo>, View.OnClickListener, InputTextUsableListener {
    protected Context context;

    // 로그인 회원가입에 필요한 views
    protected final NicknameEditText nicknameEditText;
    protected final Button signupButton;

    // locate interface
    protected final LocateListener locateListener;

    // fragment communicator interface
    protected final FragmentCommunicator fragmentCommunicator;

    // model
    protected LoginInfo loginInfo;

    /**
     * Each signup call sets this, and it is null before the first one, which is why
     * dismissProgressDialog checks for null.
     */
    protected SimpleProgressDialog progressDialog;

    protected boolean isFromUnity;
    protected boolean isDeepLink;

    public AbstractSignupViewBinder(View view, boolean isFromUnity, boolean isDeepLink, LocateListener locateListener, FragmentCommunicator fragmentCommunicator) {
        this.isFromUnity = isFromUnity;
        this.isDeepLink = isDeepLink;

        // receive locateListener and fragmentCommunicator
        this.locateListener = locateListener;
        this.fragmentCommunicator = fragmentCommunicator;

        context = view.getContext();

        nicknameEditText = view.findViewById(R.id.signup_nickname_edit_text);
        // This class is abstract and does not implement the InputTextUsableListener methods
        // itself, so a concrete subclass supplies the callback registered here.
        nicknameEditText.setInputTextUsableListener(this);

        signupButton = view.findViewById(R.id.signup_button);
        signupButton.setOnClickListener(this);
    }

    @Override
    public void bindData(LoginInfo loginInfo, int position) {
        // Runs on every bind, so the button's state matches the fields as they are now. An empty
        // nickname leaves it disabled because checkInputValidity needs a non-empty nickname.
        this.loginInfo = loginInfo;

        //기능 View가 배치되고 생명주기가 시작되는 시점에서 호출해준다.
        signupButton.setEnabled(checkInputValidity());
    }

    /**
     * Called on success signup process
     *
     * @param jsonString jsonString from server
     */
    protected void onSignupSuccess(String jsonString) {
        dismissProgressDialog();
    }

    /**
     * Called on fail signup process
     *
     * @param errorCode error code from server
     */
    protected void onSignupFailed(int errorCode) {
        dismissProgressDialog();

        // A zero result means this code has no message, so no toast is posted. For 446 the lookup
        // also moves focus to the nickname field as a side effect.
        int errorTextResId = getSignupFailTextResId(errorCode);

        if (errorTextResId != 0 && context != null) {
            // The text is resolved through LocaleHelper for the locale LocaleChanger reports, then
            // posted as a ToastEvent on the default EventBus.
            EventBus.getDefault().post(new ToastEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), errorTextResId)));
        }
    }

    /**
     * Called from onSignupFailed
     *
     * @param errorCode error code from server
     * @return resource id of text that will be showed by Toast
     */
    protected int getSignupFailTextResId(int errorCode) {
        int textResId = 0;

        // Only 446 maps to a text; every other code returns 0. Subclasses can override this method
        // to handle more codes.
        switch (errorCode) {
            // nickname already taken
            case 446:
                textResId = R.string.nickname_taken;

                nicknameEditText.requestFocus();
                break;

            default:
                break;
        }

        return textResId;
    }

    protected boolean checkInputValidity() {
        // All four tests must pass. "bear cub" fails the space test even if the widget's own
        // isValid accepts it, and an empty field fails the length test.
        return nicknameEditText.isValid() && !hasSpaceNicknameText() && nicknameEditText.getText().length() > 0 && nicknameEditText.isUsableInputText();
    }

    protected boolean hasSpaceNicknameText() {
        // Finds spaces by comparing lengths with and without them: "ab c" gives 4 against 3, so
        // the result is true. Only the plain space character is removed, so tabs and other
        // whitespace do not count.
        return nicknameEditText.getText().toString().length() != nicknameEditText.getText().toString().replaceAll(" ", "").length();
    }

    @Override
    public void onClick(View view) {
        // Because of the identity check, clicks from any other view that shares this listener do
        // not start a signup.
        if (view == signupButton) {
            signup();
        }
    }

    protected void signup() {
        nicknameEditText.clearFocus();

        // Any dialog from an earlier attempt is dismissed before the reference is replaced.
        // Otherwise the old dialog would stay on screen with nothing left to close it.
        dismissProgressDialog();

        progressDialog = SimpleProgressDialog.show(context, null);

        // Subclasses fill loginInfo before they call super.signup, so the request sent here
        // carries the values the user entered.
        performSignup();
    }

    protected void performSignup() {
        AccountManager.getInstance().transformUser(context, loginInfo, signupSuccessListener, signupErrorListener);
    }

    /**
     * Field initialisers run before the constructor body, so both listeners exist before any click
     * can reach performSignup. Each callback runs the base listener's method before it hands off
     * to this class.
     */
    protected NetworkListener.RetroResponseListener<String> signupSuccessListener =
            new NetworkListener.RetroResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    super.onResponse(response);

                    onSignupSuccess(response);
                }
            };

    protected NetworkListener.RetroErrorListener signupErrorListener =
            new NetworkListener.RetroErrorListener() {
                @Override
                public void onErrorResponse(int errorCode) {
                    super.onErrorResponse(errorCode);

                    onSignupFailed(errorCode);
                }
            };

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    abstract void setEnableButton();
}
