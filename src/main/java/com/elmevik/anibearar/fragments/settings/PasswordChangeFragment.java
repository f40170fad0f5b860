/*
 * Password change screen: newInstance stores an already checked password in the arguments and
 * onCreate reads it back. onCreateView gives it to PasswordChangeViewBinder together with this
 * fragment and the fragment communicator.
 */
package com.elmevik.anibearar.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.viewbinders.settings.PasswordChangeViewBinder;

public class PasswordChangeFragment extends AbstractActivityTitleSettingFragment {

    /**
     * Argument key for the checked password, used by both newInstance and onCreate.
     */
    public static String KEY_CHANGE = "KEY_CHANGE";

    private PasswordChangeViewBinder passwordChangeViewBinder;



    /**
     * Password passed in through newInstance; it is null when the arguments lack the key.
     */
    private String checkedPassword;

    /**
     * Create the fragment through this factory, because onCreate reads the password from the
     * arguments it sets.
     */
    public static PasswordChangeFragment newInstance(String password) {
        Bundle args = new Bundle();
        args.putString(KEY_CHANGE, password);

        PasswordChangeFragment fragment = new PasswordChangeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkedPassword = getArguments().getString(KEY_CHANGE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_password_change, container, false);
        passwordChangeViewBinder = new PasswordChangeViewBinder(view, checkedPassword, this, fragmentCommunicator);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view; the next onCreateView builds a new binder.
        passwordChangeViewBinder = null;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.change_pwd);
    }


}
