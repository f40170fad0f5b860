/*
 * Lets the user choose whether one post allows scene downloads and returns the choice to the
 * calling activity. The starting value comes from the arguments, and the two radio options change
 * only postReeditable. The confirm button puts that value in the result intent under
 * KEY_POST_REEDITABLE with RESULT_CODE, then closes the screen.
 */
package com.elmevik.anibearar.fragments.postwrite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.fragments.AbstractActivityTitleSettingFragment;
import com.elmevik.anibearar.ui.widgets.CheckRadioButton;

public class PostReeditableFragment  extends AbstractActivityTitleSettingFragment {
    public static final String KEY_POST_REEDITABLE = "POST_REEDITABLE";
    public static final int RESULT_CODE = 25;
    public static final int REQUEST_CODE = 18;

    // 계정 전체 설정값과는 별개로 게시물별로 다운로드 허용 여부 설정
    public boolean postReeditable = true;

    private CheckRadioButton reeditAllowOption;
    private CheckRadioButton reeditDisallowOption;

    public static PostReeditableFragment newInstance(boolean postReeditable) {
        PostReeditableFragment instance = new PostReeditableFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_POST_REEDITABLE, postReeditable);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected String getTitle() {
        return "씬 다운로드 허용 여부";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Downloads are allowed when the argument is missing.
        postReeditable = bundle.getBoolean(KEY_POST_REEDITABLE, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is not used; this screen inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_post_reedit, container, false);
        reeditAllowOption = v.findViewById(R.id.post_reedit_button_allow);
        reeditDisallowOption = v.findViewById(R.id.post_reedit_button_disallow);

        // Exactly one option starts selected, matching the incoming value. Taps change only the
        // field, so nothing is returned until the user confirms.
        reeditAllowOption.setSelected(postReeditable);
        reeditDisallowOption.setSelected(!postReeditable);

        reeditAllowOption.addOnClickListener(v1 -> postReeditable = true);

        reeditDisallowOption.addOnClickListener( v1 -> postReeditable = false);

        return v;
    }

    @Override
    public void setRightText(String text, View.OnClickListener listener) {
        // Replaces the given text and listener with a confirm label. The result is set only while
        // an activity is attached, but the screen closes either way.
        super.setRightText(getString(R.string.confirm), v -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(KEY_POST_REEDITABLE, postReeditable);
            if (getActivity() != null) {
                getActivity().setResult(RESULT_CODE, returnIntent);
            }
            finish(false);
        });
    }
}
