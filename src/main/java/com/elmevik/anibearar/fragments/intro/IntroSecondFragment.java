/*
 * A static intro page that only inflates fragment_intro_second; it implements a click listener
 * whose body is empty.
 */
package com.elmevik.anibearar.fragments.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elmevik.anibearar.R;

public class IntroSecondFragment extends Fragment implements View.OnClickListener {

    public IntroSecondFragment() {
        // Required empty public constructor
    }

    /**
     * Inflated with attachToRoot false, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_intro_second, container, false);
        return view;
    }

    /**
     * No view in this class registers this listener, and the body does nothing.
     */
    @Override
    public void onClick(View v) {
    }
}
