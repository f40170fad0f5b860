/*
 * Shows the terms and policies entries as a vertical RecyclerView list with a line decoration
 * between rows. The title comes from a string resource through the base class.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.settings.TermsPoliciesAdapter;
import com.elmevik.anibearar.ui.decorations.lineListDecoration;

public class TermsPoliciesFragment extends AbstractActivityTitleSettingFragment {

    RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_terms_policies, container, false);

        recyclerView = rootView.findViewById(R.id.terms_policies_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the base class's locateListener as it stands when the view is
        // created.
        recyclerView.setAdapter(new TermsPoliciesAdapter(getContext(), this.locateListener));
        recyclerView.addItemDecoration(new lineListDecoration(getContext()));

        return rootView;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_login_00010);
    }
}
