/*
 * Full-screen, swipeable list of posts that opens at the "position" argument and reports the post
 * on screen to its listeners. After a refresh, onRefreshDone scrolls to that position and calls
 * syncUserIdx. scrollChanged does the same reporting for the post at a given position, handing the
 * post's user idx to onChangeUserIdxListener and the post itself to pageSwipeListener. The
 * toolbar's back and more buttons, wired in initToolbar once the view exists, are forwarded to
 * pageSwipeListener.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.FullscreenPostListener;
import com.elmevik.anibearar.interfaces.OnChangeUserIdxListener;
import com.elmevik.anibearar.interfaces.PageContainerListener;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.models.Post;

/**
 * @see AbstractFullPostRecyclerFragment
 */
public class BaseFullPostListRecyclerFragment extends AbstractFullPostRecyclerFragment implements View.OnClickListener, FullscreenPostListener {


    private OnChangeUserIdxListener onChangeUserIdxListener;

    private PageSwipeListener pageSwipeListener;
    private PageContainerListener pageContainerListener;
    /**
     * 最初に表示する投稿の位置
     */
    private int position;

    /**
     * 戻るボタン
     */
    private View backButton;
    /**
     * 詳細ボタン
     */
    private View moreButton;


    public BaseFullPostListRecyclerFragment() {
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, so the fragment needs arguments; getInt returns 0 when the key
        // is missing.
        position = getArguments().getInt("position");
    }

    @Override
    int getLayoutResource() {
        return R.layout.swipe_fragment_recycler;
    }

    /**
     * Looks up the post at the adapter's current item. When there is no data at that index (post
     * is null), neither listener is told, and each listener is skipped while it is null.
     */
    public void syncUserIdx() {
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
    public void playChanged(int configPosition) {

    }

    /**
     * Same reporting as syncUserIdx, but for the position the caller passes instead of the current
     * item.
     */
    @Override
    public void scrollChanged(int configPosition) {
        Post post = (Post) adapter.getCurrentData(configPosition);
        if (post != null) {
            if (onChangeUserIdxListener != null) {
                onChangeUserIdxListener.changeUserIdx(post.getUser().getIdx());
            }
            if (pageSwipeListener != null) {
                pageSwipeListener.onChangeUserPost(post);
            }
        }
    }


    /**
     * Runs after the superclass's refresh handling, then moves to the starting position and
     * reports that post's user and post to the listeners.
     */
    @Override
    public void onRefreshDone() {
        super.onRefreshDone();
        recyclerView.scrollToPosition(position);
        syncUserIdx();
    }

    @Override
    public void onPlayCompleted(int position) {
    }

    @Override
    public void showProgressDialog(long fileLength) {

    }

    @Override
    public void hideProgressDialog() {

    }

    /**
     * 戻るボタン、もっと見ボタンのクリック
     *
     * @param v 戻るボタンもっと見ボタン
     */
    @Override
    public void onClick(View v) {
        // Both buttons do nothing while pageSwipeListener is null; the more button passes its own
        // view id as the menu id.
        switch (v.getId()) {
            case R.id.btn_more:
                if (pageSwipeListener != null)
                    pageSwipeListener.onClickToolbarMenu(v.getId());
                break;
            case R.id.btn_back:
                if (pageSwipeListener != null) pageSwipeListener.onSwipeBack();
                break;
        }
    }

    /**
     * 上記ボタンを初期化
     *
     * @param view swipe_fragment_recycler
     */
    private void initToolbar(View view) {
        // Each button is looked up and wired only if the inflated layout contains it, so a layout
        // without a back or more button still works.
        if (view != null) {
            backButton = view.findViewById(R.id.btn_back);
            if (backButton != null) backButton.setOnClickListener(this);

            moreButton = view.findViewById(R.id.btn_more);
            if (moreButton != null) moreButton.setOnClickListener(this);
        }
    }

    @Override
    public void moveToScroll(int position) {
    }
}
