/*
 * Nickname change screen: inflates its layout and hands the view and this fragment to
 * NicknameChangeViewBinder. The fragment holds the binder only while the view exists.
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
import com.elmevik.anibearar.viewbinders.settings.NicknameChangeViewBinder;

public class NicknameChangeFragment extends AbstractActivityTitleSettingFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it never outlives the view it was built
     * for.
     */
    private NicknameChangeViewBinder nicknameChangeViewBinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.view_nickname_change, container, false);
        // The binder receives the fragment itself along with the inflated view.
        nicknameChangeViewBinder = new NicknameChangeViewBinder(view, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        nicknameChangeViewBinder = null;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.change_nickname);
    }
}
