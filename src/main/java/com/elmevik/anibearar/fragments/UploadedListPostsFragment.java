/*
 * Shows uploaded posts in a plain list whose adapter is built in onCreate from the position, view
 * type, title and user idx that newInstance packs into the arguments. When the view is created,
 * the list jumps to the given position, and refresh cancels any running load before it reloads.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.anibearar.adapters.post.UploadedListPostsAdapter;

public class UploadedListPostsFragment extends AbstractPostRecyclerFragment {

    /**
     * Bundle keys shared with newInstance; onCreate reads back only the position, view type, title
     * and user idx.
     */
    private final static String SELECTED_POSITION = "SELECTED_POSITION";
    private final static String KEY_TITLE = "KEY_TITLE";
    private final static String KEY_USERIDX = "KEY_USERIDX";
    private final static String KEY_POSTIDX = "KEY_POSTIDX";
    private final static String KEY_METAIDX = "KEY_METAIDX";
    private final static String KEY_SEARCH_NAME = "KEY_SEARCH_NAME";
    private final static String VIEW_TYPE = "VIEW_TYPE";

    private int scrollPosition;
    private String title;
    private String userIdx;
    private String metaIdx;
    private int viewType;

    public static UploadedListPostsFragment newInstance(int position,
                                                        int viewType,
                                                        String title,
                                                        String userIdx,
                                                        String postIdx,
                                                        String metaIdx,
                                                        String searchName) {
        UploadedListPostsFragment fragment = new UploadedListPostsFragment();
        Bundle args = new Bundle();
        args.setClassLoader(ClassLoader.getSystemClassLoader());
        args.putInt(SELECTED_POSITION, position);
        args.putInt(VIEW_TYPE, viewType);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_POSTIDX, postIdx);
        args.putString(KEY_USERIDX, userIdx);
        args.putString(KEY_METAIDX, metaIdx);
        args.putString(KEY_SEARCH_NAME, searchName);
        fragment.setArguments(args);
        return fragment;
    }

    private static final int DEFAULT_SELECTED_POSITION = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing position reads back as -1, and so does an explicit -1, and both stop creation
        // with the exception below.
        scrollPosition = getArguments().getInt(SELECTED_POSITION, DEFAULT_SELECTED_POSITION);
        viewType = getArguments().getInt(VIEW_TYPE);
        if (scrollPosition == DEFAULT_SELECTED_POSITION) {
            throw new RuntimeException("scrollPosition must not be null");
        }
        title = getArguments().getString(KEY_TITLE);
        userIdx = getArguments().getString(KEY_USERIDX);
        // This fragment serves as two of the adapter's callbacks, next to the inherited
        // locateListener.
        adapter = new UploadedListPostsAdapter(getContext(), userIdx, viewType, title, this, locateListener, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Scrolls for every position, including 0 and every view type, and unlike the fullscreen
        // list it does not check for a layout manager.
        recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) adapter.fetchDataCancel();
        super.onDestroyView();
    }

    @Override
    protected String getTitle() {
        // View type 2 gets a "#" prefix, so "cats" is shown as "#cats".
        if (2 == viewType) {
            return "#" + title;
        }

        return title;
    }

    public void refresh() {
        // A running load is cancelled first, then the list is loaded again.
        if (adapter != null) {
            if (adapter.isLoading()) adapter.fetchDataCancel();
            adapter.refresh();
        }
    }
}
