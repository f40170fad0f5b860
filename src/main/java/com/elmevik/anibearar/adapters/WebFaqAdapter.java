/*
 * Shows FAQ entries in a paged RecyclerView built on the shared load-more adapter. fetchData asks
 * FaqDAO for the entries after the data store's last loaded index and keeps the returned call so
 * that fetchDataCancel can stop it. The response listener tells the base class how many entries
 * arrived, turns each server FAQ into a WebFaq, and supplies the id of a given entry as the next
 * paging cursor. Each FAQ row is bound through a WebFaqViewBinder that also receives the locate
 * listener.
 */
package com.elmevik.anibearar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.FaqDAO;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.models.WebFaq;
import com.elmevik.anibearar.models.responses.ResponseFaq;
import com.elmevik.anibearar.models.responses.ResponseFaqs;
import com.elmevik.anibearar.viewbinders.WebFaqViewBinder;

import retrofit2.Call;

public class WebFaqAdapter extends AbstractLoadMoreAdapter<WebFaq> {
    private LocateListener locateListener;
    private Call networkRequest;

    public WebFaqAdapter(Context applicationContext, OnRefreshDoneListener onRefreshDoneListener, LocateListener locateListener) {
        super(applicationContext, onRefreshDoneListener);
        this.locateListener = locateListener;
    }

    /**
     * Adapts ResponseFaqs replies to the base class's generic list callbacks; getDataWithCreate
     * and getLastIdx cast without checking, so they need a ResponseFaqs reply, while getListsCount
     * returns 0 for any other type.
     */
    public class RetroFaqListResponseListener<T> extends RetroListResponseListener<T> {
        @Override
        protected T getDataWithCreate(T response, int i) {
            ResponseFaqs serverResponse = (ResponseFaqs) response;
            ResponseFaq faq = serverResponse.getFaq().get(i);
            // Each FAQ field is copied one-to-one into the builder, including the deleted flag.
            return (T) new WebFaq.Builder()
                    .setIdx(faq.getFaqId())
                    .setTitle(faq.getTitle())
                    .setDoc(faq.getDoc())
                    .setLanguage(faq.getLang())
                    .setRegisteredTime(faq.getRegDate())
                    .setDeleted(faq.isDeleted())
                    .build();
        }

        @Override
        protected int getListsCount(T response) {
            if (response instanceof ResponseFaqs) {
                ResponseFaqs serverResponse = (ResponseFaqs) response;
                return serverResponse.getFaq().size();
            }
            return 0;
        }

        @Override
        protected String getLastIdx(T response, int lastIdx) {
            ResponseFaqs responseNotices = (ResponseFaqs) response;
            return responseNotices.getFaq().get(lastIdx).getFaqId();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // View type 1 is built by the base class; every other type gets a FAQ row.
        if (viewType == 1) {
            return super.onCreateViewHolder(parent, viewType);
        }

        return new WebFaqViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_web_faq_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        // The base class binds every holder first; only FAQ rows get the extra binding below.
        super.onBindViewHolder(viewHolder, i);

        if (viewHolder instanceof WebFaqViewHolder) {
            // Subtracting the rows placed before the items turns the adapter position into an item
            // index, e.g. with one leading row adapter position 3 reads item 2; negative results
            // are skipped instead of indexing the list.
            int position = viewHolder.getAdapterPosition() - getAdditionalICountPriorToItems();
            if (position >= 0) {
                WebFaq item = getCurrentDataStore().getItems().get(position);
                WebFaqViewHolder webFaqViewHolder = ((WebFaqViewHolder) viewHolder);
                webFaqViewHolder.bindData(item, i);
            }
        }
    }

    @Override
    protected void fetchData() {
        // The last loaded index acts as the paging cursor, and the call is stored so
        // fetchDataCancel can cancel the newest request.
        networkRequest = new FaqDAO(context).getFaqs(getCurrentDataStore().getLastLoadedIdx(), new RetroFaqListResponseListener(), new RetroErrorResponseListAllLoadedListener());
    }

    @Override
    public void fetchDataCancel() {
        if (networkRequest != null)
            networkRequest.cancel();
    }

    public class WebFaqViewHolder extends RecyclerView.ViewHolder {
        private WebFaqViewBinder webFaqViewBinder;

        WebFaqViewHolder(View itemView) {
            super(itemView);
            webFaqViewBinder = new WebFaqViewBinder(itemView, locateListener);
        }

        public void bindData(WebFaq webFaq, int request_index) {
            webFaqViewBinder.bindData(webFaq, request_index);
        }
    }
}
