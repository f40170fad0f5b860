/*
 * Settings screen listing languages. The adapter is built once in onCreate from the activity, and
 * each created view attaches it to a vertical RecyclerView with a left-padding decoration. The
 * title comes from a string resource.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.settings.LanguageAdapter;
import com.elmevik.anibearar.ui.decorations.leftPaddingItemListDecoration;

public class LanguageFragment extends AbstractActivityTitleSettingFragment {

    RecyclerView recyclerView;
    RecyclerView.Adapter languageAdapter;

    public LanguageFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across view recreation; onCreateView reattaches the same instance to each new
        // RecyclerView.
        languageAdapter = new LanguageAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_language, container, false);
        recyclerView = v.findViewById(R.id.language_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(languageAdapter);
        // Added to a freshly inflated RecyclerView each time, so decorations do not pile up.
        recyclerView.addItemDecoration(new leftPaddingItemListDecoration(getContext()));
        return v;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_login_00004);
    }
}
