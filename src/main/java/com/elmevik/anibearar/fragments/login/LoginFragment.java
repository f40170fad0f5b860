/*
 * Drives the email login screen. Taps on the login, sign-up, password-find and back buttons all
 * arrive in onClick. The login path checks the email field, asks locateListener for a progress
 * dialog, builds a LoginInfo and passes it to AccountManager together with the two listener
 * fields. Those listeners close the dialog. On success they disable the buttons and start the SNS
 * screen. On failure they turn an error code into a dialog posted on the EventBus, or into a move
 * to email verification. The typed email and password are wiped whenever the fragment pauses or
 * any button other than login is tapped.
 */
package com.elmevik.anibearar.fragments.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.dao.DatabaseReferenceDAO;
import com.elmevik.anibearar.databinding.FragmentLoginBinding;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.interfaces.OnSingleClickListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.ui.widgets.edittext.AutoLoseFocusEditText;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.franmontiel.localechanger.LocaleChanger;

import org.greenrobot.eventbus.EventBus;

/**
 * 로그인 화면 Fragment
 */
public class LoginFragment extends AbstractActivityTitleSettingFragment implements
        View.OnClickListener, AutoLoseFocusEditText.OnFocusChangeListener {
    public static final int REQUEST_CODE = 213;
    private FragmentLoginBinding fragmentLoginBinding;
    private DatabaseReferenceDAO databaseReferenceDAO;
    /**
     * Replaced by each login attempt that passes validation. The 450 branch of loginFailListener
     * passes it on, so it always holds the most recently submitted email and password.
     */
    private LoginInfo loginInfo;

    /**
     * 로그인 버튼, 회원가입 화면 진입 버튼, 비밀번호를 잃어버렸을 때 버튼 활성화/비활성화
     * @param enabled - 활성화/비활성화 여부
     */
    private void setAllButtonEnabled(boolean enabled) {
        // The back button is left out, so it stays usable after the other three are disabled.
        fragmentLoginBinding.loginButton.setEnabled(enabled);
        fragmentLoginBinding.toPasswordFindButton.setEnabled(enabled);
        fragmentLoginBinding.toSignupButton.setEnabled(enabled);
    }

    /**
     * 로그인 성공 리스너
     * - 다이얼로그를 닫고 버튼을 비활성화한 뒤 sns로 진입
     */
    private NetworkListener.RetroResponseListener loginSuccessListener = new NetworkListener.RetroResponseListener<String>() {
        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            // Closes the progress dialog opened in login() before the next screen starts.
            locateListener.dismissDialog();
            // Keeps login, sign-up and password-find disabled so no further request or navigation
            // starts while the SNS screen opens.
            setAllButtonEnabled(false);
            // getContext() is null once the fragment is detached, so a response that arrives after
            // that skips navigation.
            if (getContext() != null) {
                Utils.startSns(getContext());
            }
        }
    };

    /**
     * 로그인 실패 리스너
     * - 400, 403 : 비밀번호 오류 안내
     * - 429 : 반복된 비밀번호 오류 안내
     * - 450 : 이메일 인증 화면으로 이동
     */
    private NetworkListener.RetroErrorListener loginFailListener = new NetworkListener.RetroErrorListener() {
        @Override
        public void onErrorResponse(int errorCode) {
            super.onErrorResponse(errorCode);
            // The dialog is closed for every code. Codes the switch does not list then end with no
            // message at all.
            locateListener.dismissDialog();
            switch (errorCode) {
                case 400:
                case 403:
                    if (getContext() != null) {
                        EventBus.getDefault().post(new DialogEvent(
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.incorrect_pwd),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View v) {
                                        // Runs when the user confirms the dialog and marks the
                                        // password box with the error background. onFocusLose or
                                        // clearEditText later puts the normal one back.
                                        fragmentLoginBinding.passwordContainer.setBackground(
                                                getContext().getDrawable(R.drawable.new_membership_login_txtbox_err)
                                        );
                                    }
                                }
                        ));
                    }
                    break;
                case 429:
                    if (getContext() != null) {
                        EventBus.getDefault().post(new DialogEvent(
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.password_wrong_repeat),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                null
                        ));
                    }
                    break;
                case 450:
                    // Code 450 shows no dialog. It moves straight to email verification with the
                    // credentials from the failed attempt.
                    locateListener.locateToEmailVerify(loginInfo, false, false, null);
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears AccountManager's first-registered-user flag each time this screen is created.
        AccountManager.getInstance().setFirstRegisteredUser(false);
        databaseReferenceDAO = new DatabaseReferenceDAO(getContext());
        // fragmentCommunicator may be null here, and then hiding the back button is simply
        // skipped.
        if(fragmentCommunicator != null) {
            fragmentCommunicator.hideBackButton();
        }
    }

    @Override
    protected String getTitle() { return getString(R.string.menu_login_00003); }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to container, then bound. Every other method reads views
        // through fragmentLoginBinding, so none of them may run before onCreateView.
        fragmentLoginBinding = DataBindingUtil.bind(inflater.inflate(R.layout.fragment_login, container, false));
        //화면 생성 시 default로 자동로그인 체크
        fragmentLoginBinding.autoLoginCheckbox.setChecked(true);
        // This fragment receives focus changes from both text fields and clicks from all four
        // buttons, and routes them to onFocusLose and onClick.
        fragmentLoginBinding.loginEmailEditText.addOnFocusChangeListener(this);
        fragmentLoginBinding.loginPasswordEditText.addOnFocusChangeListener(this);
        fragmentLoginBinding.toSignupButton.setOnClickListener(this);
        fragmentLoginBinding.toPasswordFindButton.setOnClickListener(this);
        fragmentLoginBinding.loginButton.setOnClickListener(this);
        fragmentLoginBinding.backButton.setOnClickListener(this);
        return fragmentLoginBinding.getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes this screen only when both the request code and the result code match these
        // values. Any other result is ignored.
        if (requestCode == 124 && resultCode == 297) {
            finish(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Typed credentials and error backgrounds are reset on every pause, so they are not shown
        // again when the user returns.
        clearEditText();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        //여러번 클릭으로 복수회 호출되었을 때 대응
        synchronized (v) {
            // The tapped view is disabled before dispatch, so taps queued behind this one find it
            // disabled.
            v.setEnabled(false);
            //로그인 버튼 클릭시
            if(v == fragmentLoginBinding.loginButton) {
                login();
            } else if(v == fragmentLoginBinding.toSignupButton) {//회원가입 화면으로 이동하는 버튼 클릭시
                // Sign-up starts from an empty LoginInfo rather than the one kept from the last
                // login attempt.
                locateListener.locateToAgreeTerms(new LoginInfo(), false, null);
            } else if(v == fragmentLoginBinding.toPasswordFindButton) {//비밀번호를 잊어버렸을 경우 클릭
                locateListener.locateToPasswordFind(null);
            } else if(v == fragmentLoginBinding.backButton) {
                finish(false);
            }

            // The login button keeps the typed values because login() has just read them. Every
            // other button wipes the fields as the screen changes or closes.
            if(v != fragmentLoginBinding.loginButton) {
                clearEditText();
            }
            //클릭된 객체는 600ms 후에 다시 enable
            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }

    /**
     * 로그인 버튼 클릭시 호출되는 로그인 함수
     * - checkInputValidity()로 입력값의 유효성을 체크 후 적합할 시에 login 호출
     * - 입력값이 유효하지 않을 시에 적합한 alert 제공
     */
    private void login() {
        fragmentLoginBinding.loginEmailEditText.clearFocus();
        fragmentLoginBinding.loginPasswordEditText.clearFocus();
        // Only the email field decides validity. The password is sent whatever it contains.
        if(checkInputValidity()) {
            locateListener.showProgressDialog();

            // The typed email and password go into a new LoginInfo, with the other string fields
            // empty and the flag false. The same object is stored for the 450 case.
            loginInfo = new LoginInfo(fragmentLoginBinding.loginEmailEditText.getText().toString(), "", fragmentLoginBinding.loginPasswordEditText.getText().toString(), "", "","",false);
            AccountManager.getInstance().login(getContext(), loginInfo, loginSuccessListener, loginFailListener);
        } else {
            int stringResId;
            // An empty email selects the missing-email message, and any other invalid text selects
            // the re-enter message. For example, "abc" has length 3, so re_insert_email is chosen.
            if(fragmentLoginBinding.loginEmailEditText.getText().length() == 0) {
                stringResId = R.string.email_missing;
            } else {
                stringResId = R.string.re_insert_email;
            }
            // The dialog's listener compares against this copy of the chosen message id to decide
            // which box to mark.
            int textResId = stringResId;
            EventBus.getDefault().post(new DialogEvent(
                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), stringResId),
                    LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                    new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if(textResId == R.string.email_missing) {
                                fragmentLoginBinding.emailContainer.setBackground(getContext().getDrawable(
                                        R.drawable.new_membership_login_txtbox_err
                                ));
                            } else if(textResId == R.string.re_insert_email){
                                // In the re-enter case, the email is checked again when the dialog
                                // is confirmed. If it has become valid by then, the password box
                                // is marked; otherwise the email box is.
                                if(fragmentLoginBinding.loginEmailEditText.isValid())
                                    fragmentLoginBinding.passwordContainer.setBackground(getContext().getDrawable(
                                            R.drawable.new_membership_login_txtbox_err
                                    ));
                                else
                                    fragmentLoginBinding.emailContainer.setBackground(getContext().getDrawable(
                                            R.drawable.new_membership_login_txtbox_err
                                    ));
                            }
                        }
                    }
            ));
        }
    }

    /**
     * 입력창을 비우고 ui를 초기 상태로 업데이트시킨다.
     */
    private void clearEditText() {
        // Uses ContextCompat with getContext(), so this must only run while the fragment is
        // attached, as it does from onPause and onClick.
        fragmentLoginBinding.loginEmailEditText.setText("");
        fragmentLoginBinding.loginPasswordEditText.setText("");
        fragmentLoginBinding.loginPasswordEditText.clearFocus();
        fragmentLoginBinding.loginEmailEditText.clearFocus();

        fragmentLoginBinding.passwordContainer.setBackground(
                ContextCompat.getDrawable(getContext(), R.drawable.new_membership_login_txtbox_nor)
        );
        fragmentLoginBinding.emailContainer.setBackground(
                ContextCompat.getDrawable(getContext(), R.drawable.new_membership_login_txtbox_nor)
        );
        // Hints are shown again to match the now-empty fields.
        fragmentLoginBinding.loginEmailEditText.getHintTextView().setVisibility(View.VISIBLE);
        fragmentLoginBinding.loginPasswordEditText.getHintTextView().setVisibility(View.VISIBLE);
    }

    /**
     * 로그인 버튼 누를 시에 입력값이 유효한지를 검사
     * @return boolean
     */
    private boolean checkInputValidity() {
        // The password field plays no part in this check.
        return fragmentLoginBinding.loginEmailEditText.isValid();
    }

    /**
     * Gaining focus changes nothing; only losing it resets a box.
     */
    @Override
    public void onFocusGain(View view) {

    }

    @Override
    public void onFocusLose(View view) {
        // Losing focus puts back the normal background for that field's box, removing any error
        // background a dialog set.
        if(view == fragmentLoginBinding.loginEmailEditText) {
            fragmentLoginBinding.emailContainer.setBackground(getContext().getDrawable(
                    R.drawable.new_membership_login_txtbox_nor
            ));
        }
        if(view == fragmentLoginBinding.loginPasswordEditText) {
            fragmentLoginBinding.passwordContainer.setBackground(getContext().getDrawable(
                    R.drawable.new_membership_login_txtbox_nor
            ));
        }
    }
}
