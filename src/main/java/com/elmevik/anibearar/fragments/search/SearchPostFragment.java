/*
 * Shows post search results in a three-column grid where some item types span the whole row. It
 * refreshes its adapter when a tag search reports that a refresh is needed.
 */
package com.elmevik.anibearar.fragments.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.search.SearchPostAdapter;
import com.elmevik.anibearar.ui.decorations.GridListDecoration;

public class SearchPostFragment extends SearchAbstractFragment {

    /**
     * Span taken by an ordinary grid cell, one of the GRID_SPAN_COUNT columns.
     */
    private static int FULL_SPAN_COUNT = 1;
    private static int GRID_SPAN_COUNT = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SearchPostAdapter(searchName, getContext(), this, locateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Spacing uses the smallest margin dimension and receives the same column count as the
        // layout manager.
        recyclerView.addItemDecoration(new GridListDecoration(getResources().getDimensionPixelSize(R.dimen.smallest_margin), GRID_SPAN_COUNT));
        return view;
    }

    @Override
    protected LinearLayoutManager getLayoutManager() {
        // GridLayoutManager extends LinearLayoutManager, so it satisfies the base method's return
        // type.
        GridLayoutManager lm = new GridLayoutManager(getContext(), GRID_SPAN_COUNT);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 뷰 타입 1, 3은 한 줄 전체를 차지합니다.
                switch(adapter.getItemViewType(position)) {
                    case 1:
                        return GRID_SPAN_COUNT;
                    case 3:
                        return GRID_SPAN_COUNT;
                    default : return FULL_SPAN_COUNT;
                }
            }
        });
        return lm;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the tag search request code with the refresh result; all other results
        // are ignored.
        if(requestCode == SearchTagFragment.SEARCH_TAG_REQUEST_CODE) {
            if(resultCode == SearchTagFragment.SEARCH_NEED_REFRESH) {
                adapter.refresh();
            }
        }
    }
}
