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

/**
 * Nickname setup screen. Its flags and data are fixed at construction and passed unchanged to the
 * binder.
 */
public class NicknameSettingFragment extends AbstractActivityTitleSettingFragment {

    public static final int REQUEST_CODE = 101;

    private final Context context;
    private final boolean isFromUnity;
    private final boolean isDeepLink;
    private final String receiveData;

    public boolean getIsFromUnity() {
        return isFromUnity;
    }

    /**
     * The values are kept in final fields rather than the arguments bundle. receiveData may be
     * null.
     */
    public NicknameSettingFragment(Context context, boolean isFromUnity, boolean isDeepLink, @Nullable String receiveData) {
        this.context = context;
        this.isFromUnity = isFromUnity;
        this.isDeepLink = isDeepLink;
        this.receiveData = receiveData;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.view_nickname_setting, container, false);
        // The binder is only a local variable, so onDestroyView has nothing to clear.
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
