/*
 * Drives a paged video list: scrolling snaps to one item at a time, and players follow the
 * fragment's pause and resume. On resume the list is registered with Toro and players in visible
 * VideoViewHolder rows are attached; pause undoes this in reverse order. A scroll listener reports
 * the current item through scrollChanged once scrolling stops. While the list moves it also calls
 * playChanged for rows lying between the first and last visible ones.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.adapters.viewholders.VideoViewHolder;
import com.elmevik.anibearar.interfaces.RecyclerViewScrollChanged;

import im.ene.lab.toro.Toro;

public abstract class AbstractFullPostRecyclerFragment extends AbstractRecyclerFragment implements RecyclerViewScrollChanged {

    @Override
    public void onPause() {
        // Players detach while the list is still registered; then Toro lets go of it, and only
        // then does the base pause run.
        attachOrDetachPlayerOfVisibleItems(false);
        Toro.unregister(recyclerView);
        super.onPause();
    }

    /**
     * Walks visible layout positions inclusive at both ends; rows that are not VideoViewHolder are
     * skipped.
     */
    public void attachOrDetachPlayerOfVisibleItems(boolean isAttach) {
        int indexStart = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int indexEnd = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        for (int i = indexStart; i <= indexEnd; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
            if (viewHolder instanceof VideoViewHolder) {
                VideoViewHolder holder = (VideoViewHolder) viewHolder;
                if (isAttach) {
                    attachPlayer(holder);
                } else {
                    detachPlayer(holder);
                }
            }
        }
    }

    private void attachPlayer(VideoViewHolder holder) {
        holder.onAttachedToParent();
    }

    private void detachPlayer(VideoViewHolder holder) {
        holder.onDetachedFromParent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // recyclerView is only set by the base onCreateView, so this must follow the super call;
        // it runs alongside the base load-more listener.
        recyclerView.addOnScrollListener(getScrollListener());
        // PagerSnapHelper makes each fling settle on a single item.
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(recyclerView);
        return view;
    }

    protected RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so the position is reported once per
                // settled scroll, not on every frame.
                if (newState == 0) {
                    scrollChanged(getCurrentItemPosition());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = getFirstVisibleItemPosition();
                int lastVisibleItem = getLastVisibleItemPosition();
                // The pre-increment skips both ends: with first 2 and last 5 it calls playChanged
                // for 3 and 4 only, and for nothing when two or fewer rows are visible.
                for (int i = firstVisibleItem; ++i < lastVisibleItem; ) {
                    playChanged(i);
                }
            }
        };


    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume runs first, so the base fragment refreshes the adapter and title before
        // Toro registration and attaching.
        Toro.register(recyclerView);
        attachOrDetachPlayerOfVisibleItems(true);
    }

    protected int getCurrentItemPosition() {
        if (recyclerView == null) {
            // Without a view this returns the fixed value 1 instead of a layout position.
            return 1;
        }
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    protected int getFirstVisibleItemPosition() {
        // Unlike getCurrentItemPosition, these two helpers assume the view already exists.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    protected int getLastVisibleItemPosition() {
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
    }
}
