/*
 * Shows the liked-posts list through LikeListPostsAdapter and opens it scrolled to a given item.
 * The position must be passed through newInstance: onCreate rejects a missing value, and
 * onCreateView scrolls there once the superclass has built the list. Any pending fetch is
 * cancelled when the view is torn down.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.post.LikeListPostsAdapter;

public class FavoriteListPostsFragment extends AbstractPostRecyclerFragment {

    private static final String SCROLL_POSITION = "SCROLL_POSITION";

    /**
     * Marks a missing argument. An explicit -1 passed to newInstance is treated the same way and
     * also fails.
     */
    private static final int DEFAULT_SCROLL_POSITION = -1;

    private int scrollPosition;

    public FavoriteListPostsFragment() {}

    public static FavoriteListPostsFragment newInstance(int scrollPosition) {
        FavoriteListPostsFragment fragment = new FavoriteListPostsFragment();
        Bundle args = new Bundle();
        args.setClassLoader(ClassLoader.getSystemClassLoader());
        args.putInt(SCROLL_POSITION, scrollPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollPosition = getArguments().getInt(SCROLL_POSITION, DEFAULT_SCROLL_POSITION);
        // Throws when the argument is absent or equal to -1. Any other value, including 0, is
        // accepted.
        if(scrollPosition == DEFAULT_SCROLL_POSITION){
            throw new RuntimeException("scrollPosition must not be null");
        }
        adapter = new LikeListPostsAdapter(getContext(), this, locateListener, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Depends on super.onCreateView having set recyclerView and its layout manager; for
        // example, 5 opens the list with the sixth item scrolled into view.
        recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_favorite_posts);
    }

    @Override
    public void onDestroyView() {
        // Stops the adapter's pending fetch before the view goes away.
        if(adapter != null) adapter.fetchDataCancel();
        super.onDestroyView();
    }
}
