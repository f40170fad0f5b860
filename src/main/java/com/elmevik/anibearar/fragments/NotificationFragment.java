/*
 * Lists notifications in a recycler view with spacing between the items. The adapter is created in
 * onCreate, the decoration is added after the base class builds the view, and any running fetch is
 * cancelled before the base class tears the view down.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.NotificationAdapter;
import com.elmevik.anibearar.ui.decorations.SpacingDecoration;

public class NotificationFragment extends AbstractRecyclerFragment {
    @Override
    int getLayoutResource() {
        return R.layout.fragment_notification;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new NotificationAdapter(getContext(), this, locateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // layout
        recyclerView.addItemDecoration(new SpacingDecoration(getContext()));

        return view;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Cancels the adapter's fetch before the base class destroys the view.
            adapter.fetchDataCancel();
        }
        super.onDestroyView();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.notification);
    }
}
