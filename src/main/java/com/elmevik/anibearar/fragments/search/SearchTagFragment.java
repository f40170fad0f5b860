/*
 * Lists tag search results with left-padded items. It also owns the request and result codes that
 * the post search checks, and a matching result triggers an adapter refresh.
 */
package com.elmevik.anibearar.fragments.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.anibearar.adapters.search.SearchTagAdapter;
import com.elmevik.anibearar.ui.decorations.leftPaddingItemListDecoration;

public class SearchTagFragment extends SearchAbstractFragment {

    /**
     * Shared with SearchPostFragment: a SEARCH_NEED_REFRESH result for SEARCH_TAG_REQUEST_CODE
     * makes either list reload.
     */
    public static final int SEARCH_TAG_REQUEST_CODE = 300;
    public static final int SEARCH_NEED_REFRESH = 301;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, so the inherited search term is already loaded.
        adapter = new SearchTagAdapter(searchName, getContext(), this, locateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView.addItemDecoration(new leftPaddingItemListDecoration(getContext()));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other request or result leaves the list unchanged.
        if(requestCode == SearchTagFragment.SEARCH_TAG_REQUEST_CODE) {
            if(resultCode == SearchTagFragment.SEARCH_NEED_REFRESH) {
                adapter.refresh();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
