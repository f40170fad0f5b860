/*
 * Supplies the hooks of AbstractSignupFragment for this sign-up screen: its layout, its title and
 * a SocialNicknameOnlySignupViewBinder built on the given view.
 */
package com.elmevik.anibearar.fragments.login;

import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.viewbinders.login.AbstractSignupViewBinder;
import com.elmevik.anibearar.viewbinders.login.SocialNicknameOnlySignupViewBinder;

public class SocialNicknameOnlySignupFragment extends AbstractSignupFragment {
    @Override
    protected AbstractSignupViewBinder createSignupViewBinder(View view) {
        // The binder gets the inherited isFromUnity, isDeepLink, locateListener and
        // fragmentCommunicator.
        return new SocialNicknameOnlySignupViewBinder(view, isFromUnity, isDeepLink, locateListener, fragmentCommunicator);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.insert_info);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_social_nickname_only_signup;
    }
}
