/*
 * Last intro page: it inflates its layout, and a tap on the start button hands off to
 * Utils.startSns.
 */
package com.elmevik.anibearar.fragments.intro;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.utils.Utils;

public class IntroFourthFragment extends Fragment implements View.OnClickListener {
    Button startButton;

    public IntroFourthFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_intro_fourth, container, false);
        startButton = view.findViewById(R.id.start_button);
        startButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is disabled and re-enabled 600 ms later through a Handler, so a quick
        // double tap can't start the next screen twice.
        synchronized (v) {
            v.setEnabled(false);
            if(v == this.startButton) {
                Utils.startSns(getContext());
            }
            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the button reference lets the destroyed view hierarchy be collected while the
        // fragment instance lives on.
        startButton = null;
        super.onDestroyView();
    }
}
