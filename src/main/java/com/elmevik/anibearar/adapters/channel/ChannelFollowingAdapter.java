/*
 * Lists the users a channel follows, paging them in from UserDAO.getSubscribees into the data
 * store inherited from ChannelAbstractAdapter and binding each one to a UserViewHolder. Once the
 * store reports everything loaded and holds no items, the whole content is replaced by one
 * empty-state row bound to the channel's user index. fetchData keeps the pending Call so that
 * fetchDataCancel can abort it. Other view types and other binding fall back to the parent.
 */
package com.elmevik.anibearar.adapters.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter;
import com.elmevik.anibearar.adapters.viewholders.ChannelFollowingEmptyViewHolder;
import com.elmevik.anibearar.adapters.viewholders.UserViewHolder;
import com.elmevik.anibearar.dao.UserDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.utils.TimeHelper;

import retrofit2.Call;

public class ChannelFollowingAdapter extends ChannelAbstractAdapter {

    /**
     * Count reported while the following list is known to be empty, so only the empty-state row is
     * laid out.
     */
    private static final int EMPTY_ITEM_COUNT = 1;

    /**
     * Adds the empty-state view type to the parent's load-more types; getItemViewType returns it
     * only while isFollowingEmpty holds.
     */
    interface Type extends AbstractLoadMoreAdapter.ViewType {
        int EMPTY = 3;
    }

    private ActivityCommunicator activityCommunicator;

    /**
     * Latest subscribee request, replaced on every fetchData, so only the most recent page request
     * can be cancelled.
     */
    private Call networkRequest;

    public ChannelFollowingAdapter(final String userIdx, Context context, OnRefreshDoneListener refreshDoneListener, ActivityCommunicator activityCommunicator, LocateListener locateListener) {
        super(userIdx, context, refreshDoneListener, locateListener);
        this.activityCommunicator = activityCommunicator;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Type.EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_channel_following_empty, parent, false);
            return new ChannelFollowingEmptyViewHolder(view);
        }
        // View type 0 is the user row; any type not handled here is created by the parent.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_user_list_tag, parent, false);
            return new UserViewHolder(2, activityCommunicator, locateListener, view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        if (isFollowingEmpty())
            return EMPTY_ITEM_COUNT;
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isFollowingEmpty())
            return Type.EMPTY;
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int itemPosition) {
        // Subtracting the rows the parent puts ahead of the items turns the adapter position into
        // an index into the data store; a negative result is a leading row and gets no user.
        int position = holder.getAdapterPosition() - getAdditionalICountPriorToItems();
        if (holder instanceof UserViewHolder) {
            if (position >= 0) {
                User user = (User) getCurrentDataStore().getItems().get(position);
                // The adapter observes each user it binds, so changes to that user reach the list
                // through the parent's update handling.
                user.registerObserver(this);
                ((UserViewHolder) holder).bindData(user, itemPosition);
            }
        }
        // Every holder except the empty one, user rows included, is also handed to the parent's
        // binding.
        if (holder instanceof ChannelFollowingEmptyViewHolder) {
            ((ChannelFollowingEmptyViewHolder) holder).bindData(userIdx);
        } else
            super.onBindViewHolder(holder, itemPosition);
    }

    private boolean isFollowingEmpty() {
        // Both checks are needed: a store with zero items that is still loading must not show the
        // empty message yet.
        return getCurrentDataStore().isAllLoaded() && getCurrentDataStore().getItems().size() == 0;
    }

    @Override
    protected void fetchData() {
        super.fetchData();

        // Runs after the parent's fetchData and requests the store's current page count for this
        // user, stamped with the current UTC time.
        networkRequest = new UserDAO(context).getSubscribees(userIdx, getCurrentDataStore().getPageCount(), TimeHelper.getCurrentTimeInUTCGoogle(), new RetroUserListResponseListener<>(), new RetroErrorResponseListener());
    }

    @Override
    public void fetchDataCancel() {
        super.fetchDataCancel();
        if (networkRequest != null) {
            networkRequest.cancel();
        }
    }
}
