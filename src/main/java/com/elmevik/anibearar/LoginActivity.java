package com.elmevik.anibearar;

import android.view.View;

/**
 * Hosts the e-mail login page (LoginFragment) for the locateToLogin key. It is SecondDepthActivity
 * with its layout, action bar and back handling; only the key has to be declared here, because
 * SecondDepthActivity looks the started-from method up among this class's own declared methods.
 */
public class LoginActivity extends SecondDepthActivity {

    @Override
    public void locateToLogin(View view) {
        // With an empty back stack SecondDepthActivity adds LoginFragment; later calls from inside
        // the page start a new LoginActivity as usual.
        super.locateToLogin(view);
    }
}
