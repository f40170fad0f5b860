/*
 * Base class for the signup screens. newInstance picks a concrete subclass from the login info's
 * signup type and packs the login info and two flags into the arguments. onCreate reads them back
 * into protected fields, and onCreateView inflates the subclass layout and binds the login info
 * through the subclass's view binder. Subclasses supply only the layout and the binder.
 */
package com.elmevik.anibearar.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.viewbinders.login.AbstractSignupViewBinder;

public abstract class AbstractSignupFragment extends AbstractActivityTitleSettingFragment {
    public static final String KEY_IS_FROM_UNITY = "KEY_IS_FROM_UNITY";
    public static final String KEY_IS_DEEP_LINK = "KEY_IS_DEEP_LINK";
    public static final String KEY_SIGNUP_INFO = "SIGNUP_INFO";
    protected LoginInfo loginInfo;
    protected boolean isFromUnity;
    protected boolean isDeepLink;

    /**
     * Both flags are boxed Booleans, so passing null throws a NullPointerException when putBoolean
     * unboxes it.
     */
    public static AbstractSignupFragment newInstance(LoginInfo loginInfo, Boolean isFromUnity, Boolean isDeepLink) {
        AbstractSignupFragment fragment = createSignupFragment(loginInfo);
        Bundle args = new Bundle();
        args.putParcelable(KEY_SIGNUP_INFO, loginInfo);
        args.putBoolean(KEY_IS_FROM_UNITY, isFromUnity);
        args.putBoolean(KEY_IS_DEEP_LINK, isDeepLink);

        fragment.setArguments(args);
        return fragment;
    }

    private static AbstractSignupFragment createSignupFragment(LoginInfo loginInfo) {
        // Signup type 0 yields the email form, 1 the social email form, and any other value the
        // nickname-only social form.
        switch (loginInfo.getSignupType()) {
            case 0:
                return new EmailSignupFragment();
            case 1:
                return new SocialEmailSignupFragment();
            default:
                return new SocialNicknameOnlySignupFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from the arguments instead of constructor fields keeps the values when the
        // system recreates the fragment.
        this.loginInfo = getArguments().getParcelable(KEY_SIGNUP_INFO);
        this.isFromUnity = getArguments().getBoolean(KEY_IS_FROM_UNITY);
        this.isDeepLink = getArguments().getBoolean(KEY_IS_DEEP_LINK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The subclass supplies both the layout and the binder, so the concrete form decides the
        // views and how loginInfo fills them.
        View view = inflater.inflate(getLayoutResId(), container, false);

        AbstractSignupViewBinder signupViewBinder = createSignupViewBinder(view);
        signupViewBinder.bindData(loginInfo, 0);
        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.insert_info);
    }

    protected abstract AbstractSignupViewBinder createSignupViewBinder(View view);

    protected abstract int getLayoutResId();
}
