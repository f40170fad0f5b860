/*
 * Account management screen that binds the signed-in user through AccountManageViewBinder and
 * binds again on each resume.
 */
package com.elmevik.anibearar.fragments.settings;

import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.elmevik.anibearar.viewbinders.settings.AccountManageViewBinder;

public class AccountManageFragment extends AbstractSelfBindingFragment {

    public static final int REQUEST_CODE = 326;

    @Override
    protected String getTitle() {
        return getString(R.string.menu_login_00011);
    }

    @Override
    ViewBinder<User> createViewBinder(View view) {
        return new AccountManageViewBinder(view, locateListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binds the same User object fetched in onCreateView again instead of looking it up anew.
        // The null checks skip this when no binder or user was set up.
        if(viewBinder != null && self != null)
            viewBinder.bindData(self, 0);
    }

    @Override
    int getLayoutResource() {
        return R.layout.fragment_account_manage;
    }
}
