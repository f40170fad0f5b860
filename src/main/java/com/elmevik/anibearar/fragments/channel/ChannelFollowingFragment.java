/*
 * Lists the users that one user follows, in a channel tab. newInstance stores the user id, and
 * onCreate looks up the user in ModelManager and builds a ChannelFollowingAdapter for that id.
 * Rows get left-padding decorations. onDestroyView cancels the adapter's pending fetch, and
 * onDestroy then drops the adapter.
 */
package com.elmevik.anibearar.fragments.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.anibearar.PageDepthActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.channel.ChannelAbstractAdapter;
import com.elmevik.anibearar.adapters.channel.ChannelFollowingAdapter;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.ui.decorations.leftPaddingItemListDecoration;

public class ChannelFollowingFragment extends ChannelAbstractFragment {

    private static final String CHANNEL_FOLLOWING = "FOLLOWING_KEY";
    private User user;

    public static ChannelFollowingFragment newInstance(String userIdx) {
        ChannelFollowingFragment fragment = new ChannelFollowingFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(CHANNEL_FOLLOWING, userIdx);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id becomes an empty string.
        String userIdx = getArguments().getString(CHANNEL_FOLLOWING, "");
        // May be null when ModelManager has no such user; getTitle then uses the my-page string.
        this.user = ModelManager.getInstance().getUser(userIdx);
        this.adapter = new ChannelFollowingAdapter(userIdx, getContext(),this, this, locateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView.addItemDecoration(new leftPaddingItemListDecoration(getContext()));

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
    protected String getTitle() {
        // Shows the nickname only within a PageDepthActivity and only when the user was found.
        if (this.getActivity() instanceof PageDepthActivity && this.user != null) {
            return this.user.getNickname();
        }
        return getString(R.string.mypage_mypage);
    }

    @Override
    public void onDestroy() {
        // reload's instanceof test is false for null, so a reload after this point does nothing
        // instead of throwing.
        this.adapter = null;
        super.onDestroy();
    }

    @Override
    public void reload(String targetOrder) {
        if (this.adapter instanceof ChannelAbstractAdapter) {
            ((ChannelAbstractAdapter)this.adapter).reload(targetOrder);
        }
    }
}
