/*
 * Shows the posts for one hashtag, optionally scoped to a userIdx, in a three-column grid with a
 * toolbar whose back button goes back, as does the hardware back key. newInstance puts the hashtag
 * and user id into the arguments, and onCreate reads them to build HashtagPostsAdapter. Navigation
 * events go to the hosting activity when it implements PageSwipeListener, which is set in onAttach
 * and cleared in onDetach. Destroying the fragment allows hashtag clicks again through
 * AccountManager.
 */
package com.elmevik.anibearar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elmevik.anibearar.PageSwipeActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.post.HashtagPostsAdapter;
import com.elmevik.anibearar.interfaces.PageContainerListener;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.ui.decorations.GridListDecoration;

public class PostHashTagFragment
        extends AbstractRecyclerFragment
        implements PageContainerListener, View.OnClickListener, View.OnKeyListener {


    /**
     * Span sizes used by getLayoutManager: 1 cell out of the 3 grid columns, or all 3 for a full
     * row.
     */
    private static int FULL_SPAN_COUNT = 1;
    private static int GRID_SPAN_COUNT = 3;
    private static String KEY_HASHTAG = "KEY_HASHTAG";
    private static String KEY_USERIDX = "KEY_USERIDX";

    private PageSwipeListener pageSwipeListener;
    private String hashTag;
    private String userIdx;


    /**
     * userIdx may be null; onCreate then reads it as "".
     */
    public static PostHashTagFragment newInstance(String hashTag, String userIdx) {

        PostHashTagFragment fragment = new PostHashTagFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_HASHTAG, hashTag);
        bundle.putString(KEY_USERIDX, userIdx);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    int getLayoutResource() {
        return R.layout.fragment_posthashtag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PageSwipeListener)
            pageSwipeListener = (PageSwipeListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // data
        hashTag = getArguments().getString(KEY_HASHTAG, "");
        // Assumes arguments from newInstance; a missing or null value becomes "".
        userIdx = getArguments().getString(KEY_USERIDX, "");
        adapter = new HashtagPostsAdapter(getContext(), hashTag, userIdx, this, locateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Key events are delivered to the focused view, so the root view takes focus here for
        // onKey to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener(this);

        // layout
        recyclerView.addItemDecoration(new GridListDecoration(getResources().getDimensionPixelSize(R.dimen.smallest_margin), GRID_SPAN_COUNT));
        // Tells the host on every view creation that page 0 is selected.
        if (pageSwipeListener != null)
            pageSwipeListener.onSwipePageSelected(0);


        initToolbar(view);


        return view;
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Cancels the adapter's fetch before the base class destroys the view.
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
                // For example, any view type other than 1 or 522 takes a single cell, so three
                // such items fill one row.
                final int viewType = adapter.getItemViewType(position);
                // post items (view types 1 and 522) span the whole row count
                if (viewType == 1 || viewType == 522)
                    return GRID_SPAN_COUNT;
                else
                    return FULL_SPAN_COUNT;
            }
        });
        return layoutManager;
    }

    @Override
    protected String getTitle() {
        // For example, the hashtag "cat" gives "#cat".
        return "#" + hashTag;
    }

    @Override
    public void onSwipeBack() {
        if (pageSwipeListener != null)
            pageSwipeListener.onSwipeBack();
    }

    /**
     * Left empty: this screen takes no action on this callback.
     */
    @Override
    public void onSwipeUserProfile() {
    }

    /**
     * Left empty: this screen keeps the userIdx it was created with.
     */
    @Override
    public void changeUserIdx(String userIdx) {
    }

    @Override
    public void notifyFragmentChanged() {
        // Re-reports page 0 as selected to the host.
        if (pageSwipeListener != null)
            pageSwipeListener.onSwipePageSelected(0);
    }

    @Override
    public void onComment(Post post) {
        if (pageSwipeListener != null)
            pageSwipeListener.onComment(post);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pageSwipeListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: {


                // The toolbar back button calls the activity directly, and only when it is a
                // PageSwipeActivity; onSwipeBack goes through the listener instead.
                if (getActivity() != null && getActivity() instanceof PageSwipeActivity) {
                    ((PageSwipeActivity) getActivity()).onSwipeBack();
                }
                break;
            }

        }
    }

    private View backButton;
    private View moreButton;
    private TextView toolbarTitle;

    private void initToolbar(View v) {

        if (v != null) {


            backButton = v.findViewById(R.id.btn_back);
            if (backButton != null) {
                backButton.setOnClickListener(this);
            }

            moreButton = v.findViewById(R.id.btn_more);
            if (moreButton != null) {
                // INVISIBLE hides the button but keeps its space, so the toolbar layout does not
                // shift.
                moreButton.setVisibility(View.INVISIBLE);
            }

            toolbarTitle = v.findViewById(R.id.title);
            // Assumes the layout contains R.id.title; the text is the hashtag with "#" in front.
            toolbarTitle.setText(String.format("#%s", hashTag));
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Reacts only on ACTION_UP, so one back press triggers once; returning true consumes the
        // key.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onSwipeBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Allows hashtag clicks again once this screen is destroyed.
        AccountManager.getInstance().setCanClickHashtag(true);
    }
}
