/*
 * Base for the user-list adapters that load users page by page through AbstractLoadMoreAdapter.
 * newInstance picks a subclass by user type and passes the same id to each as targetIdx. The base
 * adapter builds view type 1 holders, and every other view type becomes a UserViewHolder on the
 * user tag layout. Binding maps the adapter position, past the rows counted before the items, onto
 * the current data store's user list.
 */
package com.elmevik.anibearar.adapters.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter;
import com.elmevik.anibearar.adapters.viewholders.UserViewHolder;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.models.User;

public abstract class AbstractUsersAdapter extends AbstractLoadMoreAdapter<User> {
    /**
     * Id of the post or user whose list is loaded; subclasses pass it to their fetch requests.
     */
    protected String targetIdx;
    private ActivityCommunicator activityCommunicator;
    private LocateListener locateListener;

    AbstractUsersAdapter(String targetIdx, ActivityCommunicator activityCommunicator, Context context,
                         OnRefreshDoneListener onRefreshDoneListener, LocateListener locateListener) {
        super(context, onRefreshDoneListener);

        this.targetIdx = targetIdx;
        this.activityCommunicator = activityCommunicator;
        this.locateListener = locateListener;
    }

    // 0: users who liked a post, 1: subscribers, 2: subscribees
    public static AbstractUsersAdapter newInstance(int userType, String postIdx, ActivityCommunicator activityCommunicator,
                                                   Context context, OnRefreshDoneListener onRefreshDoneListener, LocateListener locateListener) {
        // Any userType other than 0, 1 or 2 falls through to null, so callers must pass one of
        // those values.
        switch (userType) {
            case 0:
                return new PostLikedUsersAdapter(postIdx, activityCommunicator, context, onRefreshDoneListener, locateListener);
            case 1:
                return new SubscribersAdapter(postIdx, activityCommunicator, context, onRefreshDoneListener, locateListener);
            case 2:
                return new SubscribeesAdapter(postIdx, activityCommunicator, context, onRefreshDoneListener, locateListener);
        }

        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1 is created by the base adapter
        if (viewType == 1) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            View userListTagLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_user_list_tag, parent, false);
            return new UserViewHolder(2, activityCommunicator, locateListener, userListTagLayout);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base adapter always gets to bind first; only UserViewHolder rows are then bound to a
        // user here.
        super.onBindViewHolder(holder, position);

        if (holder instanceof UserViewHolder) {
            int index = holder.getAdapterPosition();
            // Skips rows counted before the items: with one such row, adapter position 3 maps to
            // user index 2, and position 0 gives -1 and is left unbound.
            index -= getAdditionalICountPriorToItems();

            if (index >= 0) {
                User user = getCurrentDataStore().getItems().get(index);

                ((UserViewHolder) holder).bindData(user, position);
            }

        }
    }
}
