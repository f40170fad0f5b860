/*
 * Shows notices as a recycler list backed by WebNoticeAdapter, with line decorations between rows,
 * and cancels the adapter's pending fetch when the view is destroyed. Unlike the FAQ list, this
 * adapter also receives the fragmentCommunicator field as it stands during onCreate.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.WebNoticeAdapter;
import com.elmevik.anibearar.ui.decorations.lineListDecoration;

/**
 * This is not the nested WebFragment.WebNoticeFragment, which loads the notice page in a WebView.
 */
public class WebNoticeFragment extends AbstractRecyclerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new WebNoticeAdapter(getContext(), this, this.locateListener, this.fragmentCommunicator);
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
        return getString(R.string.menu_login_00005);
    }
}
