/*
 * Lets the user request a password-reset email. The find button starts disabled and is enabled or
 * disabled on each focus loss, according to the email field's validity. A tap checks the email
 * again, shows a SimpleProgressDialog kept in progressDialog, and calls
 * AuthenticationDAO.passwordReset with the two listener fields. Success posts a dialog whose
 * confirm action finishes this fragment, and a 404 posts an unregistered-email dialog. Both
 * listeners first close the progress dialog.
 */
package com.elmevik.anibearar.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.dao.AuthenticationDAO;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.interfaces.OnKeyDoneListener;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.ui.widgets.edittext.AutoLoseFocusEditText;
import com.elmevik.anibearar.ui.widgets.edittext.InputCheckEditText;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.UIHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.franmontiel.localechanger.LocaleChanger;

import org.greenrobot.eventbus.EventBus;

/**
 * 비밀번호 찾기 화면 Fragment
 */
public class PasswordFindFragment extends AbstractActivityTitleSettingFragment
        implements View.OnClickListener, OnKeyDoneListener, AutoLoseFocusEditText.OnFocusChangeListener {
    private InputCheckEditText emailEditText;
    private TextView emailErrorText;
    private Button findButton;
    /**
     * Holds the latest progress dialog. It is replaced on each request and dismissed by both
     * listeners.
     */
    private SimpleProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View containedView = inflater.inflate(R.layout.fragment_password_find, container, false);
        emailEditText = containedView.findViewById(R.id.password_find_email_edit_text);
        // onFocusLose below shows the success or error text itself.
        emailEditText.setShowErrorOnFocusLose(false);
        emailEditText.addOnKeyDoneListener(this);
        emailEditText.addOnFocusChangeListener(this);
        emailErrorText = containedView.findViewById(R.id.email_error_text);
        findButton = containedView.findViewById(R.id.password_find_button);
        findButton.setOnClickListener(this);
        // Stays disabled until onFocusLose finds a valid email.
        findButton.setEnabled(false);
        return containedView;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.find_pwd);
    }

    @Override
    public void onClick(View v) {
        if (v == findButton) {
            onPasswordFindClick();
        }
    }

    /**
     * 입력된 이메일로 비밀번호 재설정 메일을 요청하는 함수
     * - 아래의 successListener, failListener 적용
     */
    private void onPasswordFindClick() {
        emailEditText.clearFocus();
        if (emailEditText.isValid()) {
            String emailString = emailEditText.getText().toString();
            // Any dialog left over from an earlier request is closed before the reference is
            // replaced, so only one stays open.
            dismissProgressDialog();
            progressDialog = SimpleProgressDialog.show(getContext(), null);
            new AuthenticationDAO(getContext()).passwordReset(emailString, successListener, failListener);
        } else {
            // An empty field gets a toast instead of the field error, and no request is sent.
            if (emailEditText.getText().length() == 0) {
                UIHelper.showToast(getContext(), getString(R.string.email_unregistered));
            } else
                emailEditText.showErrorMessage();
        }
    }

    /**
     * 프로그래스 다이얼로그를 dismiss시키기 위한 함수
     */
    private void dismissProgressDialog() {
        // Null until the first request, so the listeners and onPasswordFindClick can call this at
        // any time.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 리스너로 응답이 왔을 때 동작하는 성공 리스너
     */
    private NetworkListener.RetroResponseListener<String> successListener = new NetworkListener.RetroResponseListener<String>() {
        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            dismissProgressDialog();
            // The dialog is posted only while the fragment is attached to a context.
            if (getContext() != null) {
                EventBus.getDefault().post(new DialogEvent(
                        LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.email_sent_complete),
                        LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                        (v) ->{
                            PasswordFindFragment.this.finish(false);
                        }
                ));
            }
        }
    };

    /**
     * 리스너로 응답이 왔을 때 동작하는 실패 리스너 - 404(등록되지 않은 이메일)만 처리
     */
    private NetworkListener.RetroErrorListener failListener = new NetworkListener.RetroErrorListener() {
        @Override
        public void onErrorResponse(int errorCode) {
            super.onErrorResponse(errorCode);
            dismissProgressDialog();
            // Only 404 gets a message. Any other code just closes the progress dialog.
            switch (errorCode) {
                case 404:// 이메일이 존재하지 않을 경우
                    if (getContext() != null) {
                        EventBus.getDefault().post(new DialogEvent(
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.email_unregistered),
                                LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                                null
                        ));
                    }
                    break;
            }
        }
    };

    private boolean isInputValid() {

        return emailEditText.isValid();
    }

    @Override
    public void onKeyDone(View view) {
        // Done on the keyboard ends editing by clearing focus instead of moving to another field.
        view.clearFocus();
    }

    @Override
    public void onFocusGain(View view) {
        // Any error text is wiped as soon as the field is focused again.
        emailErrorText.setText("");
    }

    @Override
    public void onFocusLose(View view) {
        if(isInputValid()) {
            emailEditText.showSuccessText();
        } else {
            emailEditText.showErrorMessage();
        }
        // The button follows the same validity check every time focus leaves the field, so editing
        // the email can disable it again.
        findButton.setEnabled(isInputValid());
    }
}
