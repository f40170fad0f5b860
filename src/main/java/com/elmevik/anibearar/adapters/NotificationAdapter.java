/*
 * Pages the user's push-notification history into a RecyclerView on top of
 * AbstractLoadMoreAdapter, which holds the loaded items and runs the load-more flow. fetchData
 * asks MeDAO for the page after the data store's last loaded idx. RetroNoticeListResponseListener
 * counts the entries in each response, takes its last idx and converts each entry into a
 * Notification. When everything is loaded and nothing came back, the adapter reports one item of
 * the EMPTY type so a placeholder row shows. The pending request is kept so fetchDataCancel can
 * cancel it.
 */
package com.elmevik.anibearar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.viewholders.NotificationEmptyViewHolder;
import com.elmevik.anibearar.dao.MeDAO;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.NotifyDataSetChangeListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.models.Notification;
import com.elmevik.anibearar.models.responses.ResponseNotice;
import com.elmevik.anibearar.models.responses.ResponseNotices;
import com.elmevik.anibearar.viewbinders.NoticeViewBinder;

import retrofit2.Call;

public class NotificationAdapter extends AbstractLoadMoreAdapter<Notification> implements NotifyDataSetChangeListener {
    private LocateListener locateListener;
    /**
     * Latest request started by fetchData; each call replaces it.
     */
    private Call networkRequest;

    @Override
    public void notifyDataSetChange() {
        notifyDataSetChanged();
    }

    /**
     * EMPTY is 100, well away from view type 1, which the base adapter creates.
     */
    protected interface NoticeType {
        int EMPTY = 100;
        int EMPTY_ITEM_COUNT = 1;
    }

    public NotificationAdapter(Context context, OnRefreshDoneListener refreshDoneListener, LocateListener locateListener) {
        super(context, refreshDoneListener);
        this.locateListener = locateListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // view type 1 is created by the base adapter
        if (viewType == 1) {
            return super.onCreateViewHolder(parent, viewType);
        }
        else if (viewType == NoticeType.EMPTY) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_notification_empty, parent, false);
            return new NotificationEmptyViewHolder(itemView);
        }
        else {
            // Every other view type is a notification row.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notice, parent, false);
            return new NotificationViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // While the list is empty, every position reports EMPTY; with EMPTY_ITEM_COUNT at 1, that
        // is only position 0.
        return (isNotificationEmpty()) ? NoticeType.EMPTY : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return (isNotificationEmpty()) ? NoticeType.EMPTY_ITEM_COUNT : super.getItemCount();
    }

    private boolean isNotificationEmpty() {
        // The list counts as empty only once all pages are loaded, so a list still loading its
        // first page is not shown as empty.
        return getCurrentDataStore().isAllLoaded() && getCurrentDataStore().getItems().size() == 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The base class binds first; only notification rows are bound further here.
        super.onBindViewHolder(holder, position);
        if (holder instanceof NotificationViewHolder) {
            // Rows placed before the items are subtracted: with one such row, adapter position 3
            // maps to item 2, and a negative result skips binding.
            int adapterPos = holder.getAdapterPosition() - getAdditionalICountPriorToItems();
            if (adapterPos >= 0) {
                Notification notice = getCurrentDataStore().getItems().get(adapterPos);
                ((NotificationViewHolder) holder).bindData(notice, position);
            }
        }
    }

    public class RetroNoticeListResponseListener<T> extends RetroListResponseListener<T> {

        @Override
        protected int getListsCount(T responseNotices) {
            // Any response that is not a ResponseNotices counts as zero entries.
            if (responseNotices instanceof ResponseNotices) {
                return ((ResponseNotices) responseNotices).getResult().size();
            }
            return 0;
        }

        @Override
        protected String getLastIdx(T responseNotices, int arraySize) {
            // The key for the next page is the response's last value, turned into a string.
            return String.valueOf(((ResponseNotices) responseNotices).getLast());
        }

        @Override
        protected T getDataWithCreate(T responseNotices, int position) {
            ResponseNotice response = ((ResponseNotices) responseNotices).getResult().get(position);
            // Copies each response field into a Notification through its builder; the result is
            // cast to T to fit the base listener's signature.
            return (T) new Notification.Builder()
                    .setUserIdx(response.getUserIdx())
                    .setPostIdx(response.getPostId())
                    .setRegisteredTime(response.getRegDate())
                    .setRead(response.noticeIsRead())
                    .setUserNickName(response.getNickname())
                    .setTargetUserIdx(response.getTargetUserIdx())
                    .setPushType(response.getPushType())
                    .build();
        }
    }

    @Override
    protected void  fetchData() {

        // The context comes from the base adapter, and load errors go to the base class's
        // RetroLoadErrorListener.
        networkRequest = new MeDAO(context).getPushHistory(getCurrentDataStore().getLastLoadedIdx(), new RetroNoticeListResponseListener<ResponseNotices>(), new RetroLoadErrorListener());
    }

    @Override
    public void fetchDataCancel() {
        // This stays null until the first fetch, so cancelling before any request does nothing.
        if (networkRequest != null) {
            networkRequest.cancel();
        }
    }

    private class NotificationViewHolder extends RecyclerView.ViewHolder {

        private NoticeViewBinder noticeViewBinder;

        NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
            noticeViewBinder = new NoticeViewBinder(itemView, locateListener);
        }

        public void bindData(Notification notice, int position) {
            noticeViewBinder.bindData(notice, position);
        }
    }

}
