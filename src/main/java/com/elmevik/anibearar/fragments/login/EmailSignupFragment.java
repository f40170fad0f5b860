/*
 * Email variant of the signup form: it supplies fragment_email_signup and an
 * EmailSignupViewBinder, which gets the flags and both listeners from the base classes.
 */
package com.elmevik.anibearar.fragments.login;

import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.viewbinders.login.AbstractSignupViewBinder;
import com.elmevik.anibearar.viewbinders.login.EmailSignupViewBinder;

public class EmailSignupFragment extends AbstractSignupFragment {
    @Override
    protected AbstractSignupViewBinder createSignupViewBinder(View view) {
        return new EmailSignupViewBinder(view, isFromUnity, isDeepLink, locateListener, fragmentCommunicator);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_email_signup;
    }
}
