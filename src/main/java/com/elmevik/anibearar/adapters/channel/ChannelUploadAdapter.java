/*
 * Shows a channel's uploaded posts as thumbnails; on the logged-in user's own channel they are
 * preceded by rows for upload notifications held in ModelManager. Pages come from
 * UserDAO.getMyPosts into the inherited data store, and each loaded store is written back to
 * ModelManager under the user index. Notification rows take the first adapter positions, so post
 * indices are shifted by the notification count. When both lists are empty after everything has
 * loaded, one empty-state row replaces the content. The adapter observes notifications and posts,
 * rebinding the notification rows on update and refreshing on delete.
 */
package com.elmevik.anibearar.adapters.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter;
import com.elmevik.anibearar.adapters.viewholders.ChannelUploadEmptyViewHolder;
import com.elmevik.anibearar.adapters.viewholders.UploadedPostThumbnailViewHolder;
import com.elmevik.anibearar.dao.UserDAO;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.NotifyDataSetChangeListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.UploadNotification;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.viewbinders.UploadNoticeViewBinder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ChannelUploadAdapter extends ChannelAbstractAdapter implements NotifyDataSetChangeListener {

    private static final int EMPTY_ITEM_COUNT = 1;

    /**
     * NOTIFICATION marks the leading notification rows and EMPTY the single empty-state row; the
     * other types come from the parent.
     */
    public interface Type extends AbstractLoadMoreAdapter.ViewType {
        int NOTIFICATION = 10;
        int EMPTY = 3;
    }

    /**
     * Stays an empty list on other users' channels, so no notification rows and no position shift
     * appear there.
     */
    private List<UploadNotification> uploadNotifications = new ArrayList<>();

    private Call networkRequest;

    /**
     * Number of rows ahead of the posts, used to turn an adapter position into a post index.
     */
    @Override
    protected int getAdditionalICountPriorToItems() {
        return uploadNotifications.size();
    }

    public ChannelUploadAdapter(final String userIdx, Context context, OnRefreshDoneListener refreshDoneListener, LocateListener locateListener) {
        super(userIdx, context, refreshDoneListener, locateListener);
        // Only the logged-in user's own channel takes its notification list from ModelManager.
        if (userIdx.equals(AccountManager.getInstance().getUserIdx(context)))
            uploadNotifications = ModelManager.getInstance().getUploadNotifications();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Type.EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_channel_upload_empty, parent, false);
            return new ChannelUploadEmptyViewHolder(userIdx, view);
        }
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_uploaded_thumbnail, parent, false);
            // Builds post rows with the nickname of the user cached in ModelManager for userIdx,
            // so that user must be cached before a post row is created.
            return new UploadedPostThumbnailViewHolder(locateListener, view, 1, ModelManager.getInstance().getUser(userIdx).getNickname(), userIdx);
        }
        if (viewType == Type.NOTIFICATION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_posting, parent, false);
            return new UploadNoticeViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int itemPosition) {
        // Example: with 2 notifications, adapter position 5 maps to post index 3; positions 0 and
        // 1 give negative indices and are notification rows.
        int position = holder.getAdapterPosition() - getAdditionalICountPriorToItems();
        // Notification rows use the raw position because they occupy positions 0 to size - 1.
        if (holder instanceof UploadNoticeViewHolder) {
            uploadNotifications.get(itemPosition).registerObserver(this);
            ((UploadNoticeViewHolder) holder).bindData(uploadNotifications.get(itemPosition), itemPosition);
        }
        // Every holder that is not a thumbnail, notification rows included, also goes through the
        // parent's binding.
        if (holder instanceof UploadedPostThumbnailViewHolder) {
            if (position >= 0) {
                Post post = (Post) getCurrentDataStore().getItems().get(position);
                post.registerObserver(this);
                ((UploadedPostThumbnailViewHolder) holder).bindData(post, position);
            }
        } else
            super.onBindViewHolder(holder, itemPosition);
    }

    @Override
    public int getItemCount() {
        if (isPostEmpty())
            return EMPTY_ITEM_COUNT;
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isPostEmpty())
            return Type.EMPTY;
        // Positions below the notification count are notification rows.
        if (uploadNotifications.size() > 0 && uploadNotifications.size() > position)
            return Type.NOTIFICATION;
        return super.getItemViewType(position);
    }

    private boolean isPostEmpty() {
        // Notifications count toward the total, so a pending upload on an otherwise empty channel
        // keeps the list visible instead of the empty row.
        return getCurrentDataStore().isAllLoaded() && (getCurrentDataStore().getItems().size() + uploadNotifications.size() == 0);
    }

    @Override
    protected void fetchData() {
        super.fetchData();

        // Runs after the parent's fetchData and requests the store's current page count for this
        // user, stamped with the current UTC time.
        networkRequest = new UserDAO(context).getMyPosts(userIdx, getCurrentDataStore().getPageCount(), TimeHelper.getCurrentTimeInUTCGoogle(), new RetroPostListResponseListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                // After the parent has handled the page, the whole store is cached in ModelManager
                // for this user index.
                ModelManager.getInstance().putUserPagePosts(ChannelUploadAdapter.this.userIdx, ChannelUploadAdapter.this.getCurrentDataStore());
            }
        }, new RetroErrorResponseListAllLoadedListener());
    }

    @Override
    public void fetchDataCancel() {
        super.fetchDataCancel();
        if (networkRequest != null) {
            networkRequest.cancel();
        }
    }

    /**
     * Called by the notice view binders, which receive this adapter in UploadNoticeViewHolder;
     * redraws every row.
     */
    @Override
    public void notifyDataSetChange() {
        notifyDataSetChanged();
    }

    @Override
    public void update(WeakReferenceObservable observable, Integer type, Object arg) {
        // A notification UPDATE only redraws the notification rows. DELETE refreshes the adapter
        // because the row count and the post index offset change. Other notification states are
        // ignored, and other observables go to the parent.
        if (observable instanceof UploadNotification) {
            if (UploadNotification.NotificationState.UPDATE.equals(type)) {
                if (uploadNotifications.size() > 0)
                    notifyItemRangeChanged(0, uploadNotifications.size());
            } else if (UploadNotification.NotificationState.DELETE.equals(type)) {
                refresh();
            }
        } else
            super.update(observable, type, arg);
    }

    /**
     * Notification row; its binder gets the adapter as its NotifyDataSetChangeListener, so it can
     * trigger a full redraw.
     */
    private class UploadNoticeViewHolder extends RecyclerView.ViewHolder {
        private UploadNoticeViewBinder uploadNoticeViewBinder;

        UploadNoticeViewHolder(View view) {
            super(view);
            uploadNoticeViewBinder = new UploadNoticeViewBinder(view, ChannelUploadAdapter.this);
        }

        public void bindData(UploadNotification notification, int position) {
            uploadNoticeViewBinder.bindData(notification, position);
        }
    }
}
