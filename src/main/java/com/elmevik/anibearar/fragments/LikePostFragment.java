/*
 * Looks up a User by the nickname in the arguments and shows a LikePostsAdapter in a three-column
 * grid with spacing. View types 1 and 2 span a whole row and all other items take one cell. Its
 * pending fetch is cancelled when the view goes away, and reselecting the tab refreshes the
 * adapter.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elmevik.anibearar.PageDepthActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.post.LikePostsAdapter;
import com.elmevik.anibearar.interfaces.OnLikeTabListener;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.ui.decorations.GridListDecoration;

public class LikePostFragment extends AbstractRecyclerFragment implements OnLikeTabListener {

	private static final String CHANNEL_LIKE = "CHANNEL_LIKE";
	/**
	 * Span returned for ordinary items, one of GRID_SPAN_COUNT cells.
	 */
	private static int FULL_SPAN_COUNT = 1;
	private static int GRID_SPAN_COUNT = 3;

	private User user;

	public static Fragment newInstance(String channelNickName){
		Fragment fragment = new LikePostFragment();
		Bundle bundle = new Bundle();
		bundle.putString(CHANNEL_LIKE, channelNickName);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// A missing nickname looks up "" in ModelManager.
			String channelLike = getArguments().getString(CHANNEL_LIKE, "");
			user = ModelManager.getInstance().getUser(channelLike);
			if(getContext() != null){
				// Without arguments or context the adapter stays null, and getSpanSize then throws
				// when it calls it.
				adapter = new LikePostsAdapter(getContext(), this, locateListener);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		int spacing = getResources().getDimensionPixelSize(R.dimen.smallest_margin);
		recyclerView.addItemDecoration(new GridListDecoration(spacing, GRID_SPAN_COUNT));
		return v;
	}

	@Override
	public void onDestroyView() {
		// Cancelled before super so a late response is not delivered to a list whose view is gone.
		if (adapter != null) {
			adapter.fetchDataCancel();
		}
		super.onDestroyView();
	}

	@Override
	protected LinearLayoutManager getLayoutManager() {
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), GRID_SPAN_COUNT);

		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Example with 3 columns: types 1 and 2 return 3 and fill the row, every other
				// type returns 1, so three fit per row.
				switch (adapter.getItemViewType(position)) {
					case 1:
						return GRID_SPAN_COUNT;

					case 2:
						return GRID_SPAN_COUNT;

					default:
						return FULL_SPAN_COUNT;
				}
			}
		});
		return layoutManager;
	}

	@Override
	protected String getTitle() {
		// The nickname is used only inside PageDepthActivity with a found user; otherwise the
		// my-page string is shown.
		if (getActivity() instanceof PageDepthActivity && user != null) {
			return user.getNickname();
		} else {
			return getString(R.string.mypage_mypage);
		}
	}

	@Override
	public void onLikeTabReselect() {
		if(adapter != null)((LikePostsAdapter) adapter).refresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
