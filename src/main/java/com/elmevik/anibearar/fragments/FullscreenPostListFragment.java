/*
 * Shows a vertical full-screen list of posts whose filter comes from the app's time status and the
 * tab index in the arguments. Idle scroll positions report the current post's user idx and post to
 * the listeners. Each scroll tries to start the video of the first visible item while the fragment
 * is visible and the network allows. Saving a video shows a dialog whose percentage is fed by the
 * mobile-ffmpeg statistics callback registered while resumed. pageContainerListener and
 * onChangeUserIdxListener are set only by newInstance, so a fragment the framework recreates has
 * them null.
 */
package com.elmevik.anibearar.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.post.FullscreenPostListAdapter;
import com.elmevik.anibearar.adapters.viewholders.FullScreenPostViewHolder;
import com.elmevik.anibearar.bus.PostEvent;
import com.elmevik.anibearar.interfaces.FullscreenPostListener;
import com.elmevik.anibearar.interfaces.OnChangeUserIdxListener;
import com.elmevik.anibearar.interfaces.PageContainerListener;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.ui.layoutmanagers.SpeedyLinearLayoutManager;
import com.elmevik.anibearar.utils.ArzoneSaveVideoDialog;
import com.elmevik.anibearar.utils.UrlHelper;
import com.elmevik.anibearar.utils.Utils;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import java.math.BigDecimal;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class FullscreenPostListFragment extends AbstractFullPostRecyclerFragment implements View.OnClickListener, FullscreenPostListener {

	private static final String TAG = FullscreenPostListFragment.class.getSimpleName();

	private PageContainerListener pageContainerListener;
	private PageSwipeListener pageSwipeListener;

	private OnChangeUserIdxListener onChangeUserIdxListener;

	/**
	 * Both stay -1 until onCreate reads the arguments; setUserVisibleHint treats scrollPosition -1
	 * as not ready.
	 */
	private int tabIndex = -1;
	private int scrollPosition = -1;
	private boolean isComment = false; 
	private String filterType = "latest";
	/**
	 * Last holder looked up by playChanged, reused by setUserVisibleHint to start or stop the same
	 * video.
	 */
	private RecyclerView.ViewHolder viewHolder = null;
	/**
	 * Divisor for the save progress percentage; it must be in milliseconds like
	 * Statistics.getTime.
	 */
	long totalVideoDuration = 0L;

	private View backButton;
	private View moreButton;

	private Statistics statistics;

	private ArzoneSaveVideoDialog arzoneSaveVideoDialog = null;
	private Dialog progressDialogBySaveVideo = null;

	public static FullscreenPostListFragment newInstance(Bundle args, PageContainerListener pageContainerListener, OnChangeUserIdxListener onChangeUserIdxListener) {
		FullscreenPostListFragment fragment = new FullscreenPostListFragment();
		fragment.pageContainerListener = pageContainerListener;
		fragment.onChangeUserIdxListener = onChangeUserIdxListener;

		fragment.pageContainerListener = pageContainerListener;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof PageSwipeListener) {
			pageSwipeListener = (PageSwipeListener) context;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initToolbar(view);
		initCommentAction();

		// Jumps to the post the screen was opened on once the list view exists.
		recyclerView.scrollToPosition(scrollPosition);
	}

	@Override
	protected RecyclerView.OnScrollListener getScrollListener() {
		return new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Only the idle state reports the post, so positions passed during a fling send
				// nothing.
				switch (newState) {
					case RecyclerView.SCROLL_STATE_IDLE:
						scrollChanged(getCurrentItemPosition());
						break;
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int pos = getFirstVisibleItemPosition();

				playChanged(pos);
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Missing keys read as 0 or false, so a missing position opens the list at the top.
		tabIndex = bundle.getInt("tabIndex");
		scrollPosition = bundle.getInt("position");
		isComment = bundle.getBoolean("isComment");


		// 검색어 검색 paramater 생성. 기본 값은 최신 이다.
		switch (UrlHelper.getTimeStatus(Objects.requireNonNull(getContext()))) {
			// In ARZONE and VALDAVO only tab 0 changes the filter. Other tabs and any unlisted
			// status keep "latest".
			case "ARZONE":
				if (tabIndex == 0) filterType = "arzonelatest";
				break;
			case "VALDAVO":
				if (tabIndex == 0) filterType = "latest";
				break;
			case "FULLOPEN":
				// Example: FULLOPEN with tabIndex 2 gives "follow", and an unknown tab falls back
				// to "latest".
				switch (tabIndex) {
					case 0: filterType = "latest"; break;
					case 1: filterType = "arzonelatest"; break;
					case 2: filterType = "follow"; break;
					default: filterType = "latest"; break;
				}
				break;
		}
		if (getContext() != null) {
			// Without a context the adapter stays null and later getCurrentData calls throw.
			adapter = new FullscreenPostListAdapter(getContext(), filterType, null, this, locateListener, this, pageContainerListener, this);
		}
	}

	// 스크롤시 유저 posturl 정보 및 idx 전달
	public void syncUserIdx() {
		// Called by the container on page 0 and after refresh; a null post sends nothing.
		Post post = (Post) adapter.getCurrentData(getCurrentItemPosition());
		if (post != null)  {
			if (onChangeUserIdxListener != null) {
				onChangeUserIdxListener.changeUserIdx(post.getUser().getIdx());
			}
			if (pageSwipeListener != null) {
				pageSwipeListener.onChangeUserPost(post);
			}
		}
	}

	private void initCommentAction() {
		// The flag is cleared so the comment panel opens once per arguments; the 240 ms delay lets
		// the list bind, and the listener is checked again because the fragment may detach
		// meanwhile.
		if (isComment) {
			isComment = false;
			if (pageSwipeListener != null) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (pageSwipeListener == null) return;
						Post post = (Post) adapter.getCurrentData(getCurrentItemPosition());
						pageSwipeListener.onComment(post);
					}
				}, 240L);
			}
		}
	}

	@Override
	public void onRefreshDone() {
		super.onRefreshDone();
		// The data was reloaded, so the post under the current position may be different.
		syncUserIdx();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button:
				if (pageSwipeListener != null) {
					pageSwipeListener.onSwipeBack();
				}
				break;

			case R.id.btn_more:
				if (pageSwipeListener != null) {
					pageSwipeListener.onClickToolbarMenu(v.getId());
				}
				break;
		}
	}

	private void initToolbar(View rootView) {
		if (rootView == null) return;

		rootView.findViewById(R.id.status_bar);
		backButton = rootView.findViewById(R.id.back_button);
		if (backButton != null) {
			backButton.setOnClickListener(this);
		}

		moreButton = rootView.findViewById(R.id.btn_more);
		Post post = null;
		// Before data loads the lookup can fail or return null, and then no PostEvent is posted.
		try {
			post = (Post) adapter.getCurrentData(getCurrentItemPosition());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (post != null) EventBus.getDefault().post(new PostEvent(post));

		if (moreButton != null) {
			moreButton.setOnClickListener(this);
		}
	}

	@Override
	public void onPlayCompleted(int position) {

	}

	@Override
	public void moveToScroll(int position) {
	}

	@Override
	public void scrollChanged(int position) {
		Post post = (Post) adapter.getCurrentData(position);
		if (post != null)  {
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
		// The holder is stored even when it is already playing or is not a video holder, so the
		// visibility toggle always acts on the latest position.
		if ( getUserVisibleHint () && Utils.wantsToPlayNetworkStatus() ) {
			viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
			if (viewHolder instanceof FullScreenPostViewHolder) {
				if (!((FullScreenPostViewHolder) viewHolder).isPlaying()) {
					((FullScreenPostViewHolder) viewHolder).start();
				}
			}
		}
	}

	@Override
	int getLayoutResource() {
		return R.layout.swipe_fragment_recycler;
	}

	@Override
	protected String getTitle() {
		return null;
	}


	@Override
	public void setUserVisibleHint ( boolean isVisibleToUser ) {
		super.setUserVisibleHint ( isVisibleToUser );
		// Returns before onCreate set a position or before the view exists; otherwise showing
		// starts and hiding stops the stored holder's video.
		if ( scrollPosition == -1 || recyclerView == null ) return;
		if ( Utils.wantsToPlayNetworkStatus() ) {
			if ( viewHolder != null && viewHolder instanceof FullScreenPostViewHolder ) {
				if ( isVisibleToUser ) {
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
	public void onResume() {
		super.onResume();
		// Config holds one global statistics callback, so it is registered on resume and cleared
		// on pause, and progress updates only while this fragment is in front.
		enableStatisticsCallback();
	}

	@Override
	public void onPause() {
		super.onPause();
		Config.enableStatisticsCallback(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		pageSwipeListener = null;
	}

	@Override
	public void setScrollEnabled(boolean enabled) {
		if (recyclerView != null && recyclerView.getLayoutManager() instanceof SpeedyLinearLayoutManager) {
			((SpeedyLinearLayoutManager) recyclerView.getLayoutManager()).setScrollEnabled(enabled);
		}
	}

	@Override
	public void showProgressDialog(long totalVideoDuration) {
		this.totalVideoDuration = totalVideoDuration;
		// Clearing old statistics keeps a previous save's time from showing in the new dialog.
		statistics = null;
		Config.resetStatistics();
		arzoneSaveVideoDialog = new ArzoneSaveVideoDialog(getContext());
		progressDialogBySaveVideo = arzoneSaveVideoDialog.getBulider();
		progressDialogBySaveVideo.show();
	}

	@Override
	public void hideProgressDialog() {
		if (progressDialogBySaveVideo != null)
			progressDialogBySaveVideo.dismiss();
	}

	public void enableStatisticsCallback() {
		Config.enableStatisticsCallback(new StatisticsCallback() {
			public void apply(Statistics newStatistics) {
				statistics = newStatistics;
				updateProgressDialog();
			}
		});
	}

	/**
	 * 동영상 다운로드 진행도에 따른 프로그레스 다이얼로그 업데이트
	 */
	private void updateProgressDialog() {
		if (statistics == null) {
			return;
		}

		// Example: time 4500 ms with totalVideoDuration 9000 gives 4500 × 100 / 9000 = "50",
		// rounded half up to whole percent; a totalVideoDuration of 0 makes divide throw
		// ArithmeticException.
		int timeInMilliseconds = statistics.getTime();
		if (timeInMilliseconds > 0) {
			String percentage = new BigDecimal(timeInMilliseconds).multiply(new BigDecimal(100)).divide(new BigDecimal(totalVideoDuration), 0, BigDecimal.ROUND_HALF_UP).toString();
			arzoneSaveVideoDialog.updatePlayProgress(percentage);
		}
	}
}
