/*
 * Shows web notices in a paged RecyclerView built on the shared load-more adapter. fetchData asks
 * NoticeDAO for the notices after the data store's last loaded index and keeps the returned call
 * for fetchDataCancel. The response listener reports how many notices arrived, converts each
 * server notice into a WebNotice with its importance flag, title, body, language and time, and
 * supplies the id of a given notice as the next paging cursor. Each notice row is bound through a
 * WebNoticeViewBinder that also receives the locate listener.
 */
package com.elmevik.anibearar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.NoticeDAO;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.models.WebNotice;
import com.elmevik.anibearar.models.responses.ResponseWebNotice;
import com.elmevik.anibearar.models.responses.ResponseWebNotices;
import com.elmevik.anibearar.viewbinders.WebNoticeViewBinder;

import retrofit2.Call;

public class WebNoticeAdapter extends AbstractLoadMoreAdapter<WebNotice> {
    private LocateListener locateListener;
    private Call networkRequest;
    private FragmentCommunicator fragmentCommunicator;

    public WebNoticeAdapter(Context applicationContext, OnRefreshDoneListener onRefreshDoneListener, LocateListener locateListener, FragmentCommunicator fragmentCommunicator) {
        super(applicationContext, onRefreshDoneListener);
        this.locateListener = locateListener;
        this.fragmentCommunicator = fragmentCommunicator;
    }

    /**
     * Adapts ResponseWebNotices replies to the base class's list callbacks; getDataWithCreate and
     * getLastIdx cast without checking, so they need a ResponseWebNotices reply, while
     * getListsCount returns 0 for any other type.
     */
    public class RetroNoticeListResponseListener<T> extends RetroListResponseListener<T> {
        @Override
        protected T getDataWithCreate(T response, int i) {
            ResponseWebNotices serverResponse = (ResponseWebNotices) response;
            ResponseWebNotice notice = serverResponse.getNotices().get(i);
            // Fields are copied one-to-one from the server notice, with the importance flag taken
            // from Important().
            return (T) new WebNotice.Builder()
                    .setIdx(notice.getNoticeId())
                    .setImportant(notice.Important())
                    .setTitle(notice.getTitle())
                    .setBody(notice.getBody())
                    .setLanguage(notice.getLang())
                    .setRegisteredTime(notice.getRegDate())
                    .build();
        }

        @Override
        protected int getListsCount(T response) {
            if (response instanceof ResponseWebNotices) {
                ResponseWebNotices serverResponse = (ResponseWebNotices) response;
                return serverResponse.getNotices().size();
            }
            return 0;
        }

        @Override
        protected String getLastIdx(T response, int lastIdx) {
            ResponseWebNotices responseNotices = (ResponseWebNotices) response;
            return responseNotices.getNotices().get(lastIdx).getNoticeId();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // View type 1 is built by the base class; every other type gets a notice row inflated
        // without being attached to the parent.
        if (viewType == 1) {
            return super.onCreateViewHolder(parent, viewType);
        }

        return new WebNoticeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_web_notice_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        // The base class binds every holder first; only notice rows get the extra binding below.
        super.onBindViewHolder(viewHolder, i);

        if (viewHolder instanceof WebNoticeViewHolder) {
            // Subtracting the rows placed before the items turns the adapter position into an item
            // index, e.g. with two leading rows adapter position 2 reads item 0; negative results
            // are skipped.
            int position = viewHolder.getAdapterPosition() - getAdditionalICountPriorToItems();
            if (position >= 0) {
                WebNotice item = getCurrentDataStore().getItems().get(position);
                WebNoticeViewHolder webNoticeViewHolder = ((WebNoticeViewHolder) viewHolder);
                // The binder receives the raw position i, not the computed item index.
                webNoticeViewHolder.bindData(item, i);
            }
        }
    }

    @Override
    protected void fetchData() {
        // The last loaded index acts as the paging cursor, and the stored call lets
        // fetchDataCancel stop the newest request.
        networkRequest = new NoticeDAO(context).getNotices(getCurrentDataStore().getLastLoadedIdx(), new RetroNoticeListResponseListener(), new RetroErrorResponseListAllLoadedListener());
    }

    @Override
    public void fetchDataCancel() {
        if (networkRequest != null)
            networkRequest.cancel();
    }

    public class WebNoticeViewHolder extends RecyclerView.ViewHolder {
        private WebNoticeViewBinder webNoticeViewBinder;

        WebNoticeViewHolder(View itemView) {
            super(itemView);
            webNoticeViewBinder = new WebNoticeViewBinder(itemView, locateListener);
        }

        public void bindData(WebNotice webNotice, int request_index) {
            webNoticeViewBinder.bindData(webNotice, request_index);
        }
    }
}
