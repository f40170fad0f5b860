/*
 * Base for the search result lists. It holds the current search term, seeded from ModelManager on
 * creation, and forwards later changes to the adapter. Subclasses build their adapter after
 * super.onCreate, so the adapter starts with that term.
 */
package com.elmevik.anibearar.fragments.search;

import android.os.Bundle;

import com.elmevik.anibearar.adapters.search.SearchAbstractAdapter;
import com.elmevik.anibearar.fragments.AbstractRecyclerFragment;
import com.elmevik.anibearar.managers.ModelManager;

public class SearchAbstractFragment extends AbstractRecyclerFragment {

    protected String searchName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchName = ModelManager.getInstance().getSearchName();
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
        // Before a subclass has assigned adapter, the instanceof test fails and only the field is
        // updated.
        if(adapter instanceof SearchAbstractAdapter) {
            ((SearchAbstractAdapter) adapter).setSearchName(searchName);
        }
    }

    @Override
    protected String getTitle() {
        return null;
    }
}
