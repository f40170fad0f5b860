/*
 * Shows the posts linked to one metadata entry, given by a type, an id and a title, in the same
 * three-column grid and toolbar layout as the hashtag screen. newInstance fills the fields and the
 * arguments; onCreate reads the arguments back so that a recreated fragment has the values again,
 * then builds MetaDataPostsAdapter when a context is available. The back button and onSwipeBack
 * both go through the PageSwipeListener that onAttach takes from the host. The other
 * PageContainerListener callbacks do nothing.
 */
package com.elmevik.anibearar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.post.MetaDataPostsAdapter;
import com.elmevik.anibearar.interfaces.PageContainerListener;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.responses.MetaType;
import com.elmevik.anibearar.ui.decorations.GridListDecoration;

public class PostMetaDataFragment
        extends AbstractRecyclerFragment
        implements PageContainerListener, View.OnClickListener {


    /**
     * Span sizes used by getLayoutManager: 1 cell out of the 3 grid columns, or all 3 for a full
     * row.
     */
    private static int FULL_SPAN_COUNT = 1;
    private static int GRID_SPAN_COUNT = 3;
    public static final int POST_META_DATA_REQUEST_CODE = 400;
    public static final int POST_META_DATA_NEED_REFRESH = 401;
    private PageSwipeListener pageSwipeListener;
    private MetaType type;
    private String metaIdx;
    private String title;

    /**
     * type, metaIdx and title are set here and kept in the arguments, so they are restored when
     * the fragment is recreated.
     */
    public static PostMetaDataFragment newInstance(MetaType type, String metaIdx, String title) {


        PostMetaDataFragment fragment = new PostMetaDataFragment();
        fragment.type = type;
        fragment.metaIdx = metaIdx;
        fragment.title = title;
        Bundle args = new Bundle();
        args.putSerializable("meta_type", type);
        args.putString("meta_idx", metaIdx);
        args.putString("meta_title", title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    int getLayoutResource() {
        // Reuses the hashtag screen's layout, which provides the btn_back, btn_more and title
        // views that initToolbar looks up.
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
        Bundle args = getArguments();
        if (args != null) {
            // Restores the fields from the arguments; MetaType is stored as a Serializable, so it
            // is cast back here.
            type = (MetaType) args.getSerializable("meta_type");
            metaIdx = args.getString("meta_idx");
            title = args.getString("meta_title");
        }

        // data
        if (getContext() != null)
            adapter = new MetaDataPostsAdapter(type, title, metaIdx, getContext(), this, locateListener, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // layout
        recyclerView.addItemDecoration(new GridListDecoration(getResources().getDimensionPixelSize(R.dimen.smallest_margin), GRID_SPAN_COUNT));
        // Tells the host on every view creation that page 0 is selected.
        if (pageSwipeListener != null)
            pageSwipeListener.onSwipePageSelected(0);


        initToolbar(view);


        return view;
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
    public void onDestroyView() {
        if (adapter != null) {
            // Cancels the adapter's fetch before the base class destroys the view.
            adapter.fetchDataCancel();
        }
        super.onDestroyView();
    }

    /**
     * Left empty: this screen takes no action on this callback, nor on the three callbacks that
     * follow.
     */
    @Override
    public void onSwipeUserProfile() {

    }

    @Override
    public void changeUserIdx(String userIdx) {

    }

    @Override
    public void notifyFragmentChanged() {

    }

    @Override
    public void onComment(Post post) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: {
                // Does nothing when the host does not implement PageSwipeListener.
                if (pageSwipeListener != null)
                    pageSwipeListener.onSwipeBack();
                break;
            }

        }
    }

    @Override
    protected String getTitle() {
        // The metadata title; it is null when none was given.
        return title;
    }

    @Override
    public void onSwipeBack() {
        if (pageSwipeListener != null)
            pageSwipeListener.onSwipeBack();
    }

    private void initToolbar(View v) {

        if (v != null) {


            v.findViewById(R.id.status_bar);

            View backButton = v.findViewById(R.id.btn_back);
            if (backButton != null) {
                backButton.setOnClickListener(this);
            }

            View moreButton = v.findViewById(R.id.btn_more);
            if (moreButton != null) {
                // INVISIBLE hides the button but keeps its space in the toolbar.
                moreButton.setVisibility(View.INVISIBLE);
            }
            TextView toolbarTitle = v.findViewById(R.id.title);
            // Assumes the layout contains R.id.title; a null title leaves the view empty.
            toolbarTitle.setText(title);
        }
    }
}
