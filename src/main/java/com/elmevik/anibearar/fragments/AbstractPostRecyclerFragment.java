/*
 * Post list that ties Toro playback to the fragment's lifecycle. On resume it registers the list
 * and attaches players in visible VideoViewHolder rows; on pause it detaches them and then
 * unregisters. Its own scroll listener only forwards the state change to the superclass. Loading
 * more pages is therefore left entirely to the base class's listener.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.adapters.viewholders.VideoViewHolder;

import im.ene.lab.toro.Toro;

public abstract class AbstractPostRecyclerFragment extends AbstractRecyclerFragment {

    @Override
    public void onPause() {
        // Detaching runs before Toro.unregister, the reverse of the order in onResume.
        attachOrDetachPlayerOfVisibleItems(false);
        Toro.unregister(recyclerView);
        super.onPause();
    }

    public void attachOrDetachPlayerOfVisibleItems(boolean isAttach) {
        int indexStart = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int indexEnd = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // Both ends are inclusive, so a single visible row still gives one pass.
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

    /**
     * Adds no behaviour beyond the default state callback.
     */
    final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView.addOnScrollListener(scrollListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration follows super.onResume, so the adapter has already been notified before
        // players are attached.
        Toro.register(recyclerView);
        attachOrDetachPlayerOfVisibleItems(true);
    }
}
