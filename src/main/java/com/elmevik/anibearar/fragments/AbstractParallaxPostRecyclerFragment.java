/*
 * Video list variant without snapping that toggles players in ParallaxVideoViewHolder rows. On
 * resume it registers the list with Toro and then attaches; on pause it detaches and then
 * unregisters. Its scroll listener ignores movement itself. Once scrolling stops, it calls
 * playChanged for visible positions from the first up to, but not including, the last.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.adapters.viewholders.ParallaxVideoViewHolder;
import com.elmevik.anibearar.interfaces.RecyclerViewScrollChanged;

import im.ene.lab.toro.Toro;

public abstract class AbstractParallaxPostRecyclerFragment extends AbstractRecyclerFragment implements RecyclerViewScrollChanged {

    @Override
    public void onPause() {
        // Mirrors onResume in reverse: players detach before Toro unregisters the list.
        attachOrDetachPlayerOfVisibleItems(false);
        Toro.unregister(recyclerView);
        super.onPause();
    }

    public void attachOrDetachPlayerOfVisibleItems(boolean isAttach) {
        int indexStart = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int indexEnd = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        for (int i = indexStart; i <= indexEnd; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(i);
            // Only ParallaxVideoViewHolder rows are toggled; other holder types are skipped.
            if (viewHolder instanceof ParallaxVideoViewHolder) {
                ParallaxVideoViewHolder holder = (ParallaxVideoViewHolder) viewHolder;
                if (isAttach) {
                    attachPlayer(holder);
                } else {
                    detachPlayer(holder);
                }
            }
        }
    }

    private void attachPlayer(ParallaxVideoViewHolder holder) {
        holder.onAttachedToParent();
    }

    private void detachPlayer(ParallaxVideoViewHolder holder) {
        holder.onDetachedFromParent();
    }

    /**
     * Created once with the fragment instance, so a recreated view adds this same listener object
     * to its new RecyclerView.
     */
    final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Idle state (0) only: with first 3 and last 5 the loop calls playChanged for 3 and 4,
            // so the last visible row is left out.
            if (newState == 0) {
                int firstVisibleItem = getFirstVisibleItemPosition();
                int lastVisibleItem = getLastVisibleItemPosition();
                for (int i = firstVisibleItem; i < lastVisibleItem; i++) {
                    playChanged(i);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must follow super.onCreateView, which inflates the layout and assigns recyclerView.
        recyclerView.addOnScrollListener(scrollListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base onResume has already called notifyDataSetChanged by this point.
        Toro.register(recyclerView);
        attachOrDetachPlayerOfVisibleItems(true);
    }

    protected int getFirstVisibleItemPosition() {
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }


    protected int getLastVisibleItemPosition() {
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
    }
}
