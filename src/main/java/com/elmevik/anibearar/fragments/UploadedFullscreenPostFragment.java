/*
 * Shows uploaded posts as a fullscreen, vertically scrolling list whose adapter is built in
 * onCreate from the arguments that newInstance packs into a Bundle. When a scroll comes to rest,
 * the post at the current position is reported to the user-idx, page-swipe and page-container
 * listeners. While scrolling, the first visible item's FullScreenPostViewHolder is started if the
 * network status allows playback, and that holder is remembered so that visibility changes can
 * start or stop it. A save-video progress dialog is fed by mobile-ffmpeg's process-wide statistics
 * callback, which is registered in onResume and cleared in onPause. The two listeners passed to
 * newInstance live only in fields, so every use of them is null-checked.
 */
package com.elmevik.anibearar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.post.UploadedFullscreenListPostsAdapter;
import com.elmevik.anibearar.adapters.viewholders.FullScreenPostViewHolder;
import com.elmevik.anibearar.bus.PostEvent;
import com.elmevik.anibearar.interfaces.FullscreenPostListener;
import com.elmevik.anibearar.interfaces.OnChangeUserIdxListener;
import com.elmevik.anibearar.interfaces.PageContainerListener;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.ui.layoutmanagers.SpeedyLinearLayoutManager;
import com.elmevik.anibearar.utils.ArzoneSaveVideoDialog;
import com.elmevik.anibearar.utils.Utils;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

public class UploadedFullscreenPostFragment extends AbstractFullPostRecyclerFragment implements View.OnClickListener, FullscreenPostListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate; the user, post and meta idx
     * and the search name are only passed through to the adapter.
     */
    private final static String SELECTED_POSITION = "SELECTED_POSITION";
    private final static String KEY_TITLE = "KEY_TITLE";
    private final static String KEY_USERIDX = "KEY_USERIDX";
    private final static String KEY_POSTIDX = "KEY_POSTIDX";
    private final static String KEY_METAIDX = "KEY_METAIDX";
    private final static String KEY_SEARCH_NAME = "KEY_SEARCH_NAME";
    private final static String VIEW_TYPE = "VIEW_TYPE";

    /**
     * Starts as the position from the arguments; playChanged later moves it to the position whose
     * holder it started, and -1 means it was never set.
     */
    private int scrollPosition;
    /**
     * Below 6 the list jumps to scrollPosition when the view is created, and 2 puts a "#" before
     * the title; the value is also handed to the adapter.
     */
    private int viewType;
    private String title;

    private OnChangeUserIdxListener onChangeUserIdxListener;
    private PageSwipeListener pageSwipeListener;
    private PageContainerListener pageContainerListener;

    /**
     * Last holder looked up by playChanged; setUserVisibleHint and setBackgroundMusic start or
     * stop only this holder.
     */
    private RecyclerView.ViewHolder viewHolder = null;
    /**
     * Denominator for the progress percentage, set on each showProgressDialog call.
     */
    long totalVideoDuration = 0;
    private ArzoneSaveVideoDialog       arzoneSaveVideoDialog = null;
    private Dialog progressDialogBySaveVideo = null;

    /**
     * The listeners are stored directly on the new instance, while every plain value goes into the
     * arguments Bundle.
     */
    public static UploadedFullscreenPostFragment newInstance(int position,
                                                             int viewType,
                                                             String title,
                                                             String userIdx,
                                                             String postIdx,
                                                             String metaIdx,
                                                             String searchName,
                                                             PageContainerListener pageContainerListener,
                                                             OnChangeUserIdxListener onChangeUserIdxListener) {
        UploadedFullscreenPostFragment fragment = new UploadedFullscreenPostFragment();
        fragment.pageContainerListener = pageContainerListener;
        fragment.onChangeUserIdxListener = onChangeUserIdxListener;

        Bundle args = new Bundle();
        args.setClassLoader(ClassLoader.getSystemClassLoader());
        args.putInt(SELECTED_POSITION, position);
        args.putInt(VIEW_TYPE, viewType);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_USERIDX, userIdx);
        args.putString(KEY_POSTIDX, postIdx);
        args.putString(KEY_METAIDX, metaIdx);
        args.putString(KEY_SEARCH_NAME, searchName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host activity that implements PageSwipeListener is used; otherwise the field
        // stays null and every call through it is skipped.
        if (context instanceof PageSwipeListener) {
            pageSwipeListener = (PageSwipeListener) context;
        }
    }

    private static final int DEFAULT_SELECTED_POSITION = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing SELECTED_POSITION reads back as -1, and so does an explicit -1, and both stop
        // creation with the exception below.
        scrollPosition = getArguments().getInt(SELECTED_POSITION, DEFAULT_SELECTED_POSITION);
        viewType = getArguments().getInt(VIEW_TYPE);
        if (scrollPosition == DEFAULT_SELECTED_POSITION) {
            throw new RuntimeException("scrollPosition must not be null");
        }
        title = getArguments().getString(KEY_TITLE);
        String userIdx = getArguments().getString(KEY_USERIDX);
        String postIdx = getArguments().getString(KEY_POSTIDX);
        String metaIdx = getArguments().getString(KEY_METAIDX);
        String searchName = getArguments().getString(KEY_SEARCH_NAME);
        // The adapter is built only while a context is available, and this fragment fills several
        // of its callback roles.
        if (getContext() != null) {
            adapter = new UploadedFullscreenListPostsAdapter(scrollPosition, getContext(), userIdx, postIdx, metaIdx, searchName, viewType, this, locateListener, this, pageContainerListener, this, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Position 0 is already the top, so moveToScrollPosition skips it as well as view types 6
        // and above.
        if (viewType < 6) moveToScrollPosition(scrollPosition);
        return view;
    }

    @Override
    protected RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports the post only once scrolling stops, so the listeners are not called for
                // every position passed on the way.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollChanged(getCurrentItemPosition());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled fires many times per gesture; playChanged starts a holder only when
                // it is not already playing.
                int visibleItemPosition = getFirstVisibleItemPosition();
                playChanged(visibleItemPosition);
            }
        };
    }

    private void moveToScrollPosition(int scrollPosition) {
        // Nothing happens for position 0 or when the list has no layout manager yet.
        if (scrollPosition > 0 && recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initToolbar(view);
        // Reports the first post without waiting for a scroll; if the items are not loaded yet,
        // scrollChanged returns without effect.
        scrollChanged(scrollPosition);
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending fetch before the view that would show its result goes away.
        if (adapter != null) adapter.fetchDataCancel();
        super.onDestroyView();
    }

    @Override
    int getLayoutResource() {
        return R.layout.swipe_fragment_recycler;
    }

    @Override
    protected String getTitle() {
        // View type 2 gets a "#" prefix, so a title of "cats" is shown as "#cats"; every other
        // type shows the title unchanged.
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                if (pageContainerListener != null) pageContainerListener.onSwipeBack();
                break;
            case R.id.btn_more:
                // The current post is sent on the EventBus as a PostEvent before the host is told
                // which toolbar button was pressed.
                Post post = (Post) adapter.getCurrentData(getCurrentItemPosition());
                if (post != null) EventBus.getDefault().post(new PostEvent(post));
                if (pageSwipeListener != null) pageSwipeListener.onClickToolbarMenu(view.getId());
                break;
            default:
                break;
        }
    }

    @Override
    public void scrollChanged(int currentPosition) {
        // Returns when there is no data store or the position lies past the loaded items; with 3
        // items, position 3 returns here.
        if (adapter.getCurrentDataStore() == null
                || adapter.getCurrentDataStore().getItems().size() <= currentPosition) {
            return;
        }
        // The post's user idx goes to both the user-idx listener and the page container, and the
        // whole post goes to the page-swipe listener.
        Post post = (Post) adapter.getCurrentData(currentPosition);
        if (post != null) {
            if (onChangeUserIdxListener != null) {
                onChangeUserIdxListener.changeUserIdx(post.getUser().getIdx());
            }
            if (pageSwipeListener != null) {
                pageSwipeListener.onChangeUserPost(post);
            }
            if (pageContainerListener != null) {
                pageContainerListener.changeUserIdx(post.getUser().getIdx());
            }
        }
    }

    private void initToolbar(View view) {
        if (view == null) return;
        View closeBtn = view.findViewById(R.id.btn_close);
        if (closeBtn != null) closeBtn.setOnClickListener(this);
        View moreBtn = view.findViewById(R.id.btn_more);
        if (moreBtn != null) moreBtn.setOnClickListener(this);
    }

    /**
     * Nothing happens when a post finishes playing.
     */
    @Override
    public void onPlayCompleted(int currentPosition) {
    }

    /**
     * Latest statistics from the ffmpeg callback; showProgressDialog clears them so that no
     * figures from an earlier run are shown.
     */
    private Statistics statistics;

    @Override
    public void showProgressDialog(long totalVideoDuration) {
        this.totalVideoDuration = totalVideoDuration;

        statistics = null;
        // Resets ffmpeg's own statistics as well, so the first update comes from the new run.
        Config.resetStatistics();
        // Each call builds a new dialog; the wrapper is kept because updateProgressDialog sends
        // the percentage through it.
        arzoneSaveVideoDialog = new ArzoneSaveVideoDialog(getContext());
        progressDialogBySaveVideo = arzoneSaveVideoDialog.getBulider();
        progressDialogBySaveVideo.show();
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialogBySaveVideo != null) {
            progressDialogBySaveVideo.dismiss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        enableStatisticsCallback();
    }

    @Override
    public void onPause() {
        // Released while paused so the process-wide callback does not hold this fragment;
        // onResume registers it again.
        Config.enableStatisticsCallback(null);
        super.onPause();
    }

    /**
     * Registers one callback for the whole process; each report stores the statistics and
     * refreshes the dialog.
     */
    public void enableStatisticsCallback() {
        Config.enableStatisticsCallback(new StatisticsCallback() {
            public void apply(Statistics newStatistics) {
                statistics = newStatistics;
                updateProgressDialog();
            }
        });
    }

    // Shows the processed time as a percentage of the total video duration
    private void updateProgressDialog() {
        // Percentage = time × 100 / totalVideoDuration, rounded to a whole number with
        // ROUND_HALF_UP. Example: 4500 ms of 12000 ms gives 450000 / 12000 = 37.5, shown as "38". The
        // result is not capped at 100. A totalVideoDuration of 0 makes divide throw
        // ArithmeticException.
        if (statistics == null) return;
        int timeInMilliseconds = statistics.getTime();
        // A time of 0 or less is skipped, so no percentage is shown until ffmpeg reports real
        // progress.
        if (timeInMilliseconds > 0) {
            final String progress = new BigDecimal(timeInMilliseconds).multiply(new BigDecimal(100)).divide(new BigDecimal(totalVideoDuration), 0, BigDecimal.ROUND_HALF_UP).toString();
            arzoneSaveVideoDialog.updatePlayProgress(progress);
        }
    }

    /**
     * Reports the current item again to the user-idx and page-swipe listeners, unlike
     * scrollChanged leaving out the page container; it returns early when there is no adapter or
     * no data.
     */
    public void syncUserIdx() {
        if (adapter == null || adapter.getCurrentDataStore() == null) return;
        Post post = (Post) adapter.getCurrentData(getCurrentItemPosition());
        if (post != null) {
            if (onChangeUserIdxListener != null) {
                onChangeUserIdxListener.changeUserIdx(post.getUser().getIdx());
            }
            if (pageSwipeListener != null) {
                pageSwipeListener.onChangeUserPost(post);
            }
        }
    }

    @Override
    public void playChanged(int position) {
        // When the network status does not allow playback, nothing is started and the remembered
        // holder stays unchanged.
        if (Utils.wantsToPlayNetworkStatus()) {
            viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
            if (viewHolder instanceof FullScreenPostViewHolder) {
                if (!((FullScreenPostViewHolder) viewHolder).isPlaying()) {
                    // scrollPosition follows the item that is now playing, so later visibility
                    // changes act on it.
                    this.scrollPosition = position;
                    ((FullScreenPostViewHolder) viewHolder).start();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment makes no more calls into its former activity.
        pageSwipeListener = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Showing the fragment starts the remembered holder if it is idle, and hiding it stops the
        // holder if it is playing; nothing happens before a position and a list exist.
        if (scrollPosition != DEFAULT_SELECTED_POSITION &&
                recyclerView != null &&
                Utils.wantsToPlayNetworkStatus()) {
            if (viewHolder != null && viewHolder instanceof FullScreenPostViewHolder) {
                if (isVisibleToUser) {
                    if (!((FullScreenPostViewHolder) viewHolder).isPlaying()) {
                        ((FullScreenPostViewHolder) viewHolder).start();
                    }
                } else {
                    if (((FullScreenPostViewHolder) viewHolder).isPlaying()) {
                        ((FullScreenPostViewHolder) viewHolder).stop();
                    }
                }
            }
        }
    }

    /**
     * Same start and stop rules as setUserVisibleHint, driven by an explicit flag instead of
     * visibility.
     */
    public void setBackgroundMusic(boolean isPlay) {
        if (scrollPosition != DEFAULT_SELECTED_POSITION &&
                recyclerView != null &&
                Utils.wantsToPlayNetworkStatus()) {
            if (viewHolder != null && viewHolder instanceof FullScreenPostViewHolder) {
                if (isPlay) {
                    if (!((FullScreenPostViewHolder) viewHolder).isPlaying()) {
                        ((FullScreenPostViewHolder) viewHolder).start();
                    }
                } else {
                    if (((FullScreenPostViewHolder) viewHolder).isPlaying()) {
                        ((FullScreenPostViewHolder) viewHolder).stop();
                    }
                }
            }
        }
    }

    @Override
    public void setScrollEnabled(boolean scrollEnabled) {
        if (recyclerView != null) {
            // Only a SpeedyLinearLayoutManager can switch scrolling on and off; any other layout
            // manager is left alone.
            if (recyclerView.getLayoutManager() instanceof SpeedyLinearLayoutManager) {
                ((SpeedyLinearLayoutManager) recyclerView.getLayoutManager()).setScrollEnabled(scrollEnabled);
            }
        }
    }

    @Override
    public void onRefreshDone() {
        super.onRefreshDone();
    }

    @Override
    public void moveToScroll(int position) {
        // Goes through the same guard, so a request for position 0 does nothing.
        moveToScrollPosition(position);
    }
}
