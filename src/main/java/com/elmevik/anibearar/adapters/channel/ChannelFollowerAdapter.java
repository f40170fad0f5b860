/*
 * Lists the followers of a channel by extending the channel adapter, so each fetch requests both
 * the channel owner and a page of subscribers. When the data store is fully loaded but holds no
 * items, the list collapses to one empty-state row bound with the user index. Otherwise, type 0
 * rows become UserViewHolders and other types go to the base class. Each bound user registers this
 * adapter as an observer, so a delete or block reported by that user removes it through
 * ChannelAbstractAdapter.update.
 */
package com.elmevik.anibearar.adapters.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.viewholders.ChannelFollowerEmptyViewHolder;
import com.elmevik.anibearar.adapters.viewholders.UserViewHolder;
import com.elmevik.anibearar.dao.UserDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.utils.TimeHelper;

import retrofit2.Call;

public class ChannelFollowerAdapter extends ChannelAbstractAdapter {

    /**
     * Adds an EMPTY view type with value 3 to the inherited types.
     */
    interface Type extends ViewType {
        int EMPTY = 3;
    }

    private ActivityCommunicator activityCommunicator;
    private static final int EMPTY_ITEM_COUNT = 1;

    public ChannelFollowerAdapter(String userIdx, Context applicationContext, OnRefreshDoneListener onRefreshDoneListener, ActivityCommunicator activityCommunicator, LocateListener locateListener) {
        super(userIdx, applicationContext, onRefreshDoneListener, locateListener);
        this.activityCommunicator = activityCommunicator;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ChannelFollowerAdapter.Type.EMPTY) {
            return new ChannelFollowerEmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_channel_follower_empty, parent, false));
       }

        // Type 0 gets a user row; any type other than EMPTY and 0 is built by the base class.
        if (viewType == 0) {
            return new UserViewHolder(2, activityCommunicator, locateListener, LayoutInflater.from(parent.getContext()).inflate(R.layout.view_user_list_tag, parent, false));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // Subtracting the leading rows gives the item index, e.g. with one leading row adapter
        // position 1 reads item 0; negative values bind no user.
        int removeNullPosition = viewHolder.getAdapterPosition() - getAdditionalICountPriorToItems();

        if(viewHolder instanceof UserViewHolder) {
            if (removeNullPosition >= 0) {
                User user = (User) getCurrentDataStore().getItems().get(removeNullPosition);
                user.registerObserver(this);
                ((UserViewHolder) viewHolder).bindData(user, position);
            }
        }
        // Only the empty row skips the base binding; user rows are bound above and then also pass
        // through super.
        if (viewHolder instanceof ChannelFollowerEmptyViewHolder) {
            ((ChannelFollowerEmptyViewHolder) viewHolder).bindData(userIdx);
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

    }

    @Override
    public int getItemViewType(int position) {
        // While the empty state holds, every position reports EMPTY and getItemCount returns 1, so
        // exactly one empty row is shown.
        if (isFollowerEmpty())
            return Type.EMPTY;

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        if (isFollowerEmpty())
            return EMPTY_ITEM_COUNT;

        return super.getItemCount();
    }

    private boolean isFollowerEmpty() {
        return (getCurrentDataStore().isAllLoaded() && getCurrentDataStore().getItems().size() == 0);
    }

    private Call networkRequest;

    @Override
    protected void fetchData() {
        super.fetchData();
        // Pages by the data store's page count and the current UTC time, unlike the channel
        // request that super.fetchData starts just before.
        networkRequest = new UserDAO(context).getSubscribers(userIdx, getCurrentDataStore().getPageCount(), TimeHelper.getCurrentTimeInUTCGoogle(), new RetroUserListResponseListener(), new RetroErrorResponseListAllLoadedListener());
    }

    @Override
    public void fetchDataCancel() {
        // Stops both the channel request and the subscriber request.
        super.fetchDataCancel();
        if (networkRequest != null)
            networkRequest.cancel();
    }
}
