/*
 * Base for search result lists that keeps the current search term. setSearchName stores a new
 * term, empties the current data store, redraws the list and then calls refresh, so the next fetch
 * uses the new term.
 */
package com.elmevik.anibearar.adapters.search;

import android.content.Context;

import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.models.AbstractIdxModel;

public abstract class SearchAbstractAdapter extends AbstractLoadMoreAdapter<AbstractIdxModel> {

    protected String searchName;

    SearchAbstractAdapter(Context context, OnRefreshDoneListener onRefreshDoneListener, String searchName) {
        super(context, onRefreshDoneListener);

        this.searchName = searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;

        // Clearing before refresh keeps results for the old term from showing while the new ones
        // load.
        clearItems();

        refresh();
    }

    private void clearItems() {
        getCurrentDataStore().clearItems();
        notifyDataSetChanged();
    }
}
