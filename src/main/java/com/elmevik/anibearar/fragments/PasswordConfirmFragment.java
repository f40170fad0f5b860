/*
 * Shows a password confirmation screen and leaves its views and behaviour to
 * PasswordConfirmViewBinder, which receives the base class's navigation listener and communicator.
 * When a started screen returns REQUEST_CODE with RESULT_CODE, this fragment finishes itself.
 */
package com.elmevik.anibearar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.viewbinders.PasswordConfirmViewBinder;

public class PasswordConfirmFragment extends AbstractActivityTitleSettingFragment {
    public static final int REQUEST_CODE = 1212;
    public static final int RESULT_CODE = 33;
    PasswordConfirmViewBinder passwordConfirmViewBinder;
    @Override
    protected String getTitle() {
        return getString(R.string.confirm_pwd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_password_confirm, container, false);


        passwordConfirmViewBinder = new PasswordConfirmViewBinder(v,locateListener, fragmentCommunicator);


        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this exact request/result pair closes the screen; any other result is ignored.
        if(requestCode == PasswordConfirmFragment.REQUEST_CODE && resultCode == RESULT_CODE){
            finish(false);
        }
    }
}
