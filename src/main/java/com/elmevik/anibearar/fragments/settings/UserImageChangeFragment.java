package com.elmevik.anibearar.fragments.settings;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.elmevik.anibearar.viewbinders.settings.UserImageChangeViewBinder;

/**
 * Profile image screen. Layout and behavior come from UserImageChangeViewBinder, and this class
 * supplies the title, the layout and the user index.
 */
public class UserImageChangeFragment extends AbstractSelfBindingFragment {
    public static final int REQUEST_CODE = 327;

    private String userIdx;
    private String userNickname;

    /**
     * Used by the system when it re-creates the screen; the values come back from the arguments.
     */
    public UserImageChangeFragment() {
    }

    /**
     * Both values are kept in the arguments. userIdx goes to the view binder, and userNickname is
     * used for the title.
     */
    public UserImageChangeFragment(String userIdx, String userNickname) {
        Bundle args = new Bundle();
        args.putString("userIdx", userIdx);
        args.putString("userNickname", userNickname);
        setArguments(args);
    }

    @Override
    protected String getTitle() {
        // A null nickname falls back to the generic profile-change title.
        return userNickname != null ? userNickname : getString(R.string.menu_profile_change);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userIdx = getArguments().getString("userIdx");
        userNickname = getArguments().getString("userNickname");
    }

    @Override
    int getLayoutResource() {
        return R.layout.fragment_user_image_change;
    }

    @Override
    ViewBinder<User> createViewBinder(View view) {
        return new UserImageChangeViewBinder(view, locateListener, userIdx);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
