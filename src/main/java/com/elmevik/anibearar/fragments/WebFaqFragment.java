/*
 * Shows the FAQ as a recycler list backed by a WebFaqAdapter that onCreate creates, with line
 * decorations between rows. onDestroyView cancels the adapter's pending fetch, and the title comes
 * from a string resource.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.WebFaqAdapter;
import com.elmevik.anibearar.ui.decorations.lineListDecoration;

/**
 * This top-level class is not WebFragment.WebFaqFragment, the nested class that shows the FAQ as a
 * web page and that WebFragment.newInstance returns.
 */
public class WebFaqFragment extends AbstractRecyclerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new WebFaqAdapter(getContext(), this, this.locateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.recyclerView.addItemDecoration(new lineListDecoration(getContext()));

        return view;
    }

    @Override
    public void onDestroyView() {

        if (this.adapter != null) {
            this.adapter.fetchDataCancel();
        }

        super.onDestroyView();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.menu_login_00009);
    }
}
