/*
 * Lists nickname search results: the adapter is built from the inherited search term, and the list
 * gets left-padding item decoration once the base view exists.
 */
package com.elmevik.anibearar.fragments.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.anibearar.adapters.search.SearchNicknameAdapter;
import com.elmevik.anibearar.ui.decorations.leftPaddingItemListDecoration;

public class SearchNicknameFragment extends SearchAbstractFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so searchName already holds the stored term.
        adapter = new SearchNicknameAdapter(searchName, getContext(), this, locateListener, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // recyclerView is created by the base onCreateView, so the decoration can only be added
        // after that call.
        recyclerView.addItemDecoration(new leftPaddingItemListDecoration(getContext()));

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base; unlike the post and tag lists, no refresh is triggered here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
