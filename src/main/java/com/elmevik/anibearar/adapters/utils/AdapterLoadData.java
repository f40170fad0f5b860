/*
 * Keeps one list's items together with its paging state for loading in steps: a busy flag, a flag
 * that more can be loaded, the last loaded index kept as a string cursor, and a page count. A
 * caller checks canLoad before a fetch, sets loading around it, appends results with addItems and
 * calls allLoaded once nothing remains. init puts everything back to first-page state.
 */
package com.elmevik.anibearar.adapters.utils;

import java.util.ArrayList;
import java.util.List;

public class AdapterLoadData<T> {

    protected boolean loading = false;
    protected boolean loadMoreEnabled = true;
    /**
     * "0" marks the start of the list. isRefreshingAndHasItems reads "0" with items present as a
     * refresh, and allLoaded sets this to null.
     */
    protected String lastLoadedIdx = "0";
    protected int pageCount = 1;

    protected List<T> items = new ArrayList<>();

    public void setPageCount(int count) {
        pageCount = count;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public String getLastLoadedIdx() {
        return lastLoadedIdx;
    }

    public void setLastLoadedIdx(String idx) {
        lastLoadedIdx = idx;
    }

    public List<T> getItems() {
        return items;
    }

    public void clearItems() {
        // Replaces the list instead of emptying it, so a list obtained earlier from getItems keeps
        // its old contents.
        items = new ArrayList<>();
    }

    public void init(){
        clearItems();
        loading = false;
        loadMoreEnabled = true;
        lastLoadedIdx = "0";
        pageCount = 1;
    }

    public boolean canLoad() { // 로딩 중이 아니고 모두 로드되지 않았을 때만 true 반환.
        return !loading && loadMoreEnabled;
    }

    public void allLoaded() {
        loadMoreEnabled = false;
        lastLoadedIdx = null; // 더 이상 로드할 item 이 없을 경우.
    }

    public boolean isAllLoaded() {
        // Both conditions must hold, so setLastLoadedIdx(null) on its own does not count as fully
        // loaded.
        return lastLoadedIdx == null && !loadMoreEnabled;
    }

    public boolean isLoading() {
        return loading;
    }
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isRefreshingAndHasItems() {
        return items.size() > 0 && "0".equals(lastLoadedIdx);
    }

    public void addItem(int position, T item) {
        items.add(position, item);
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
    }

    public T removeItem(int position) {
        return items.remove(position);
    }

    public int removeItemAndGetIndex(T item) {
        // indexOf matches by equals and finds only the first occurrence. When nothing matches, -1
        // is returned and the list is left unchanged.
        int index = items.indexOf(item);
        if (index > -1) {
            items.remove(index);
        }
        return index;
    }

    public int getIndexOfItem(T item) {
        return items.indexOf(item);
    }
}
