/*
 * Nickname setup screen. Its two flags and optional received data travel in the arguments bundle,
 * onCreate reads them back into fields, and onCreateView passes them with the inflated view to
 * NicknameSettingViewBinder.
 */
package com.elmevik.anibearar.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.viewbinders.settings.NicknameSettingViewBinder;

public class NicknameSettingFragment extends AbstractActivityTitleSettingFragment {

    public static final int REQUEST_CODE = 101;

    /**
     * Assigned only by the four-argument constructor; a fragment built through the empty
     * constructor leaves it null.
     */
    private Context context;
    private boolean isFromUnity;
    private boolean isDeepLink;
    private String receiveData;

    /**
     * Reflects the arguments only after onCreate has run; before that it returns the default
     * false.
     */
    public boolean getIsFromUnity() {
        return isFromUnity;
    }

    /**
     * Used by the system when it re-creates the screen; the values come back from the arguments.
     */
    public NicknameSettingFragment() {
    }

    /**
     * The values are kept in the arguments bundle and read back in onCreate. receiveData may be
     * null.
     */
    public NicknameSettingFragment(Context context, boolean isFromUnity, boolean isDeepLink, @Nullable String receiveData) {
        this.context = context;
        Bundle args = new Bundle();
        args.putBoolean("isFromUnity", isFromUnity);
        args.putBoolean("isDeepLink", isDeepLink);
        args.putString("receiveData", receiveData);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set before creation; missing keys read as false for the flags
        // and null for receiveData.
        isFromUnity = getArguments().getBoolean("isFromUnity");
        isDeepLink = getArguments().getBoolean("isDeepLink");
        receiveData = getArguments().getString("receiveData");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.view_nickname_setting, container, false);
        // The binder is kept only in this local, and it gets the values read in onCreate.
        NicknameSettingViewBinder nicknameSettingViewBinder = new NicknameSettingViewBinder(view, this, isFromUnity, isDeepLink, receiveData);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initLayout(View view) {
    }

    @Override
    protected String getTitle() {
        return getString(R.string.setting_nickname);
    }


}
