/*
 * Lists the followers of one user in a channel tab. newInstance stores the user id, and onCreate
 * looks up that user in ModelManager and creates a ChannelFollowerAdapter for the id. List rows
 * get left-padding decorations. The looked-up user is used only for the title, and reload passes a
 * new sort order to the adapter.
 */
package com.elmevik.anibearar.fragments.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.anibearar.PageDepthActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.channel.ChannelAbstractAdapter;
import com.elmevik.anibearar.adapters.channel.ChannelFollowerAdapter;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.ui.decorations.leftPaddingItemListDecoration;

public class ChannelFollowerFragment extends ChannelAbstractFragment {

    private static final String CHANNEL_FOLLOWER = "FOLLOWER_KEY";
    private User user;

    public static ChannelFollowerFragment newInstance(String userIdx) {
        ChannelFollowerFragment fragment = new ChannelFollowerFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(CHANNEL_FOLLOWER, userIdx);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id becomes an empty string, so both the lookup and the adapter still get a
        // non-null value.
        String userIdx = getArguments().getString(CHANNEL_FOLLOWER, "");
        // May be null when ModelManager holds no such user; getTitle allows for that.
        this.user = ModelManager.getInstance().getUser(userIdx);
        this.adapter = new ChannelFollowerAdapter(userIdx, getContext(),this, this, locateListener);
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
        // The nickname is shown only inside a PageDepthActivity when the user was found. Any other
        // case, such as a null user, falls back to the my-page string.
        if (this.getActivity() instanceof PageDepthActivity && this.user != null) {
            return this.user.getNickname();
        }
        return getString(R.string.mypage_mypage);
    }

    @Override
    public void reload(String targetOrder) {
        if (this.adapter instanceof ChannelAbstractAdapter) {
            ((ChannelAbstractAdapter)this.adapter).reload(targetOrder);
        }
    }
}
