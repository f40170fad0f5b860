/*
 * Base for list screens. onCreateView inflates the layout and wires a RecyclerView to the
 * subclass's adapter and layout manager. It then adds paging on scroll, pull-to-refresh and
 * thumbnail cleanup when rows are recycled. Paging goes through the adapter's loadMore; refresh
 * goes through the adapter's refresh and then stops the spinner through onRefreshDone. Each resume
 * notifies the adapter so every row redraws, and scrollToTop animates back to position 0.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter;
import com.elmevik.anibearar.adapters.viewholders.VideoViewHolder;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.interfaces.RecyclerViewScroller;
import com.elmevik.anibearar.ui.layoutmanagers.SpeedyLinearLayoutManager;

import java.lang.reflect.Field;

public abstract class AbstractRecyclerFragment extends AbstractActivityTitleSettingFragment implements OnRefreshDoneListener, RecyclerViewScroller {

    /**
     * Rows of slack allowed beyond the visible window before loadMore is requested.
     */
    private static final int LOAD_MORE_VISIBLE_THRESHOLD = 4;
    /**
     * A subclass must assign this before onCreateView, because that is where it is handed to the
     * RecyclerView.
     */
    protected AbstractLoadMoreAdapter adapter;

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout pullToRefreshLayout;

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout from getLayoutResource must contain R.id.recycler_view; the pull-to-refresh
        // view is optional and null-checked.
        view = inflater.inflate(getLayoutResource(), container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Subclasses cast the layout manager to LinearLayoutManager, which the return type of
        // getLayoutManager guarantees.
        LinearLayoutManager layoutManager = getLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getChildCount counts attached rows, roughly the visible window, not the adapter
                // size.
                int totalItemCount = recyclerView.getChildCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Load the next page when nearing the end of the list
                if (layoutManager.getItemCount() - totalItemCount <= LOAD_MORE_VISIBLE_THRESHOLD + firstVisibleItem) {
                    if (adapter != null)
                        adapter.loadMore();
                }

            }
        });

        pullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.setColorSchemeResources(R.color.colorAccent);
            pullToRefreshLayout.setOnRefreshListener(() -> {
                if (adapter != null) {
                    if (adapter.isLoading()) {
                        adapter.fetchDataCancel();
                        adapter.refresh();
                    } else {
                        adapter.refresh();
                    }
                }
                // Runs as soon as refresh returns, whether or not new data has arrived yet.
                onRefreshDone();
            });
        }
        // When a VideoViewHolder is recycled its thumbnail is cleared, so a reused row starts
        // without the old image.
        recyclerView.setRecyclerListener(holder -> {
            if (holder instanceof VideoViewHolder) {
                VideoViewHolder videoHolder = (VideoViewHolder) holder;
                videoHolder.getPostVideoViewBinder().clearThumbnail();
            }
        });
        return view;
    }

    private void changeRefreshIcon() {
        pullToRefreshLayout.setColorSchemeColors(0x00000000);
        Field f = null;
        try {
            f = pullToRefreshLayout.getClass().getDeclaredField("mCircleView");
            f.setAccessible(true);
            ImageView mCircleViewImage = (ImageView) f.get(pullToRefreshLayout);
            mCircleViewImage.setImageResource(R.drawable.circle_progress);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    protected LinearLayoutManager getLayoutManager() {
        return new SpeedyLinearLayoutManager(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws every row on return, after the parent onResume has reset the title and
            // header button.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshDone() {
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void scrollToTop() {
        // recyclerView is null before onCreateView, and the call is skipped then.
        if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }

    int getLayoutResource() {
        // Package-private default; classes in this package may return another layout that has the
        // same view ids.
        return R.layout.fragment_recycler;
    }
}
