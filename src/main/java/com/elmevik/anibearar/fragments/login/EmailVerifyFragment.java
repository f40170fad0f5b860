/*
 * Email verification step of signup. onCreate stores the pending login info, and then two buttons
 * drive the step. Resend calls transformUser, and verify tries a login with the same credentials
 * and moves on to the completion screen on success. Each request shows a progress dialog that its
 * response dismisses. Failures are reported by posting a DialogEvent to EventBus while the
 * fragment is still attached.
 */
package com.elmevik.anibearar.fragments.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.SecondDepthActivity;
import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.models.LoginInfoHolder;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.franmontiel.localechanger.LocaleChanger;

import org.greenrobot.eventbus.EventBus;

public class EmailVerifyFragment extends AbstractActivityTitleSettingFragment implements View.OnClickListener {
    public static final String KEY_IS_FROM_UNITY = "KEY_IS_FROM_UNITY";
    public static final String KEY_IS_DEEP_LINK = "KEY_IS_DEEP_LINK";
    public static final String KEY_LOGIN_INFO = "LOGIN_INFO";
    private LoginInfo loginInfo;
    private boolean isFromUnity;
    private boolean isDeepLink;
    protected SimpleProgressDialog progressDialog;

    public static EmailVerifyFragment newInstance(LoginInfo loginInfo, Boolean isFromUnity, Boolean isDeepLink) {
        EmailVerifyFragment fragment = new EmailVerifyFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_LOGIN_INFO, loginInfo);
        args.putBoolean(KEY_IS_FROM_UNITY, isFromUnity);
        args.putBoolean(KEY_IS_DEEP_LINK, isDeepLink);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments carry the login info and both flags, and they are read back here so that
        // recreation keeps them.
        this.loginInfo = getArguments().getParcelable(KEY_LOGIN_INFO);
        this.isFromUnity = getArguments().getBoolean(KEY_IS_FROM_UNITY);
        this.isDeepLink = getArguments().getBoolean(KEY_IS_DEEP_LINK);

        // Removing any entry of the same social type before adding keeps one stored login info per
        // type, and saving writes it to preferences.
        LoginInfoHolder loginInfoHolder = AccountManager.getInstance().getLoginInfoHolder(getContext());
        loginInfoHolder.removeLoginInfo(loginInfo.getSocialType());
        loginInfoHolder.addLoginInfo(loginInfo);
        loginInfoHolder.saveToPreference(getContext());

        // When the host is a SecondDepthActivity, its force-finish flag is set to true for this
        // step.
        if(getActivity() instanceof SecondDepthActivity) {
            ((SecondDepthActivity) getActivity()).setForceFinish(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_email_verify, container, false);
        view.findViewById(R.id.email_resend_button).setOnClickListener(this);
        view.findViewById(R.id.email_verify_button).setOnClickListener(this);
        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.verify_email);
    }

    @Override
    public void onClick(View v) {
        // The tapped button stays disabled for 600 ms to absorb double taps.
        synchronized (v) {
            v.setEnabled(false);
            switch (v.getId()) {
                case R.id.email_resend_button:
                    showProgreeDialog();
                    // Resend uses the shared responseListener and errorResponseListener fields
                    // declared below.
                    AccountManager.getInstance().transformUser(getContext(), loginInfo, responseListener, errorResponseListener);
                    break;
                case R.id.email_verify_button:
                    showProgreeDialog();
                    // Builds a fresh LoginInfo from the stored fields, with null as the fourth
                    // constructor argument; this local shadows the loginInfo field.
                    LoginInfo loginInfo = new LoginInfo(this.loginInfo.getEmail(), this.loginInfo.getNickname(), this.loginInfo.getPassword(), null, this.loginInfo.getSocialId(), this.loginInfo.getSocialType(), this.loginInfo.getMarketingAgree());
                    AccountManager.getInstance().login(getContext(), loginInfo, new NetworkListener.RetroResponseListener<String>() {
                        @Override
                        public void onResponse(String model) {
                            super.onResponse(model);

                            dismissProgressDialog();
                            // The login response string is handed on, with both flags, to the
                            // completion step.
                            locateListener.locateToCompleteSignup(isFromUnity, isDeepLink, model, null);
                        }
                    }, new NetworkListener.RetroErrorListener() {
                        @Override
                        public void onErrorResponse(int errorCode) {
                            super.onErrorResponse(errorCode);
                            dismissProgressDialog();
                            // A 500 error only dismisses the progress dialog; any other code shows
                            // the not-verified-yet message.
                            if(errorCode == 500) {
                                return;
                            }
                            // The null check skips the dialog when the fragment was detached
                            // before the reply arrived.
                            if (getContext() != null) {
                                EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.not_verified_yet), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                            }
                        }
                    });
                    break;
            }
            // The re-enable is posted even while a request is still running, so the button can
            // become active before the reply comes.
            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }
    /**
     * Shared success handler for resend: it adds the login info again, saves it, and then confirms
     * that the verification email was sent.
     */
    NetworkListener.RetroResponseListener<String> responseListener = new NetworkListener.RetroResponseListener<String>() {
        @Override
        public void onResponse(String model) {
            super.onResponse(model);
            dismissProgressDialog();
            // The application context saves the login info even after the fragment is detached.
            LoginInfoHolder loginInfoHolder = AccountManager.getInstance().getLoginInfoHolder(ValdavoApp.getAppContext());
            loginInfoHolder.addLoginInfo(loginInfo);
            loginInfoHolder.saveToPreference(ValdavoApp.getAppContext());
            if (getContext() != null) {
                EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.verification_email_sent1), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
            }
        }
    };

    /**
     * Shared failure handler for resend: it dismisses the progress dialog and posts the
     * menu_inquiry_00009 message.
     */
    NetworkListener.RetroErrorListener errorResponseListener = new NetworkListener.RetroErrorListener() {
        @Override
        public void onErrorResponse(int errorCode) {
            super.onErrorResponse(errorCode);
            dismissProgressDialog();
            if (getContext() != null) {
                EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.menu_inquiry_00009), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
            }
        }
    };

    /**
     * Each call replaces progressDialog with a newly shown dialog.
     */
    private void showProgreeDialog() {
        progressDialog = SimpleProgressDialog.show(getContext(), null);
    }

    /**
     * Requires showProgreeDialog to have run first, because progressDialog starts out null.
     */
    protected void dismissProgressDialog() {
        progressDialog.dismiss();
    }
}
