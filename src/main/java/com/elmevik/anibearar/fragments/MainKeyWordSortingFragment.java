/*
 * Shows a recycler list of posts filtered by a type string and auto-plays the post at a tracked
 * position. The filter is put into the argument bundle by newInstance and read back in onCreate,
 * which builds the adapter with this fragment as several of its listeners; setTag forwards a tag
 * to that adapter once it exists. Playback goes through playStart and is triggered by playChanged,
 * by setMenuVisibility when the page becomes visible, and 3000 ms after a refresh completes; the
 * first two first check Utils.wantsToPlayNetworkStatus. onDestroyView drops any pending delayed
 * playback and cancels the adapter's fetch.
 */
package com.elmevik.anibearar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.post.MainKeyWordSortingAdapter;
import com.elmevik.anibearar.adapters.viewholders.ParallaxPostViewHolder;
import com.elmevik.anibearar.interfaces.OnHomeTabListener;
import com.elmevik.anibearar.interfaces.TabIndexListener;
import com.elmevik.anibearar.ui.layoutmanagers.SpeedyLinearLayoutManager;
import com.elmevik.anibearar.utils.Utils;

public class MainKeyWordSortingFragment extends AbstractParallaxPostRecyclerFragment
        implements OnHomeTabListener, TabIndexListener {


    /**
     * Only this request code together with MAIN_KEY_WORD_SORTING_RESULT makes onActivityResult
     * refresh the adapter.
     */
    public static final int MAIN_KEY_WORD_SORTING_REQUEST = 12312;
    public static final int MAIN_KEY_WORD_SORTING_RESULT = 123123;
    public static final String KEY_FILTER_TYPE = "KEY_FILTER_TYPE";
    /**
     * Together with request code 3, this result code also makes onActivityResult refresh the
     * adapter.
     */
    public static int NEED_REFRESH = 133;

    @Override
    int getLayoutResource() {
        return R.layout.fragment_mainkey_sort;
    }

    /**
     * Last position reported by scrollChanged; setMenuVisibility plays this item when the page
     * becomes visible.
     */
    private int position = 1;
    /**
     * Last position handed to playStart; the delayed runnable in onRefreshDone plays this item
     * again.
     */
    private int playPosition = 1;
    private String tag;
    private String filterType;
    /**
     * Delayed playback runnables are posted here so that onDestroyView can remove all of them with
     * a single call.
     */
    private final Handler refreshHandler = new Handler();



    /**
     * Left empty: this fragment takes no action on this request.
     */
    @Override
    public void moveToScroll(int position) {
    }




    public static MainKeyWordSortingFragment newInstance(String filterType) {
        MainKeyWordSortingFragment fragment = new MainKeyWordSortingFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FILTER_TYPE, filterType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The tag can arrive before onCreate, so it is stored and passed to the adapter constructor
     * there; once the adapter exists, it is also pushed directly.
     */
    public void setTag(String tag) {

        this.tag = tag;
        if (adapter != null) {

            ((MainKeyWordSortingAdapter) adapter).setTags(tag);
        }

    }

    @Override
    public void onRefreshDone() {
        super.onRefreshDone();
        // Plays playPosition again 3000 ms after the refresh finishes; onDestroyView removes this
        // runnable if the view goes first.
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playStart(playPosition);
            }
        }, 3000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment came from newInstance, so arguments exist; a missing filter falls
        // back to "".
        filterType = getArguments().getString(KEY_FILTER_TYPE, "");
        // tag is whatever setTag stored before creation, otherwise null.
        adapter = new MainKeyWordSortingAdapter(getContext(), filterType, tag, this, locateListener, this, this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Moves the refresh spinner so it starts at 200 px and ends at 300 px.
        pullToRefreshLayout.setProgressViewOffset(false, 200, 300);
        recyclerView.setHasFixedSize(true);
        return view;
    }


    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MAIN_KEY_WORD_SORTING_REQUEST && resultCode == MAIN_KEY_WORD_SORTING_RESULT) {


            if (adapter != null) {
                adapter.refresh();

            }

        }
        if (requestCode == 3 && resultCode == NEED_REFRESH) {


            if (adapter != null) {
                adapter.refresh();

            }


        }

    }


    void playStart(int position) {
        // Ignores calls made before the recycler view exists and calls with a negative position.
        if (recyclerView == null || position < 0) return;

        // Returns a holder only for an item that is currently laid out; for an off-screen item
        // nothing plays, but playPosition is still updated below.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);

        if (holder != null && holder instanceof ParallaxPostViewHolder) {
            ParallaxPostViewHolder viewHolder = (ParallaxPostViewHolder) holder;
            // Skips a holder that is already playing, so repeated triggers do not restart
            // playback.
            if (!viewHolder.isPlaying()) {
                viewHolder.playStart();
            }
        }

        playPosition = position;
    }


    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message, including the delayed playback
        // from onRefreshDone.
        refreshHandler.removeCallbacksAndMessages(null);
        if (adapter != null) {
            adapter.fetchDataCancel();
        }


        super.onDestroyView();
    }

    @Override
    public void onHomeTabReselect() {
        if (adapter != null) {
            // Re-initialises the adapter and then redraws the whole list.
            adapter.init();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHomeTabScrollTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public int getTabIndex() {
        // Reports the parent SortingTabsFragment's tab index, or 0 when some other fragment hosts
        // this one.
        if (getParentFragment() instanceof SortingTabsFragment) {
            return ((SortingTabsFragment) getParentFragment()).getTabIndex();
        }

        return 0;
    }

    @Override
    public void scrollChanged(int position) {
        this.position = position;
    }

    @Override
    public void playChanged(int position) {
        // Starts playback only while the page is marked visible to the user and the network status
        // allows playing.
        if (getUserVisibleHint() && Utils.wantsToPlayNetworkStatus()) {
            playStart(position);
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);


        // When the page becomes visible, resumes at the last scrolled position, for example
        // position 4 after scrollChanged(4).
        if (visible && Utils.wantsToPlayNetworkStatus()) {
            playStart(position);
        }
    }

    @Override
    public void setScrollEnabled(boolean enable) {
        // Scrolling can only be toggled on a SpeedyLinearLayoutManager; with any other layout
        // manager the call does nothing.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof SpeedyLinearLayoutManager) {
            SpeedyLinearLayoutManager layoutManager = (SpeedyLinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setScrollEnabled(enable);
        }
    }
}
