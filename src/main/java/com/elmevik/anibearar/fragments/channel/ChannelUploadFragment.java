/*
 * Shows one user's uploads in a three-column grid inside a channel tab. onCreate looks up the user
 * and builds a ChannelUploadAdapter for the id. getLayoutManager supplies a GridLayoutManager
 * whose span lookup asks the adapter for each item's view type, and a grid decoration adds
 * spacing. The adapter is refreshed on every onResume, and reload passes a new sort order to it.
 */
package com.elmevik.anibearar.fragments.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elmevik.anibearar.PageDepthActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.channel.ChannelAbstractAdapter;
import com.elmevik.anibearar.adapters.channel.ChannelUploadAdapter;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.ui.decorations.GridListDecoration;

public class ChannelUploadFragment extends ChannelAbstractFragment {

    /**
     * FULL_SPAN_COUNT is one column. GRID_SPAN_COUNT is both the column count and the width of a
     * whole row.
     */
    private static int FULL_SPAN_COUNT = 1;
    private static int GRID_SPAN_COUNT = 3;
    private static final String CHANNEL_UPLOAD = "UPLOAD_KEY";
    private User user;

    public static ChannelUploadFragment newInstance(String userIdx) {
        ChannelUploadFragment fragment = new ChannelUploadFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(CHANNEL_UPLOAD, userIdx);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userIdx = getArguments().getString(CHANNEL_UPLOAD, "");
        this.user = ModelManager.getInstance().getUser(userIdx);
        this.adapter = new ChannelUploadAdapter(userIdx, getContext(),this, locateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The spacing uses the smallest_margin dimension and the same column count that the layout
        // manager uses.
        recyclerView.addItemDecoration(new GridListDecoration(getResources().getDimensionPixelSize(R.dimen.smallest_margin), GRID_SPAN_COUNT));

        return view;
    }

    @Override
    public void onDestroyView() {

        if (this.adapter != null) {
            this.adapter.fetchDataCancel();
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Called on every resume, including right after the fragment first starts, not only
            // when returning from another screen.
            adapter.refresh();
        }
    }

    @Override
    protected String getTitle() {
        if (this.getActivity() instanceof PageDepthActivity && this.user != null) {
            return this.user.getNickname();
        }
        return getString(R.string.mypage_mypage);
    }


    /**
     * Declared as LinearLayoutManager, which GridLayoutManager extends, so the grid can be
     * returned here.
     */
    @Override
    protected LinearLayoutManager getLayoutManager() {

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), GRID_SPAN_COUNT);
        // The lookup reads the adapter field as each item is laid out, so the adapter must be set
        // by then. Example: view types 1, 0, 0, 0, 0 give spans 3, 1, 1, 1, 1. The first item
        // fills a row, the next three share the second row, and the last starts a third row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // view types 1 and 3 span the whole row
                switch (adapter.getItemViewType(position)) {
                    case 1:
                        return GRID_SPAN_COUNT;
                    case 3:
                        return GRID_SPAN_COUNT;

                    default:
                        return FULL_SPAN_COUNT;
                }
            }
        });
        return layoutManager;
    }

    @Override
    public void reload(String targetOrder) {
        if (this.adapter instanceof ChannelAbstractAdapter) {
            ((ChannelAbstractAdapter)this.adapter).reload(targetOrder);
        }
    }
}
