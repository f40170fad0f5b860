/*
 * Lists hashtags matching the search term. Unlike the other search adapters, it starts loading
 * from its own constructor. fetchData strips the first "#" from the term and runs a "tag" search
 * parsed into Hashtag models. After all pages load with none found, a single EMPTY row shows a
 * message and turns off badge 0. Tapping a hashtag asks the locate listener to open the uploaded
 * post list for that tag, and the tapped row is disabled for 600 ms.
 */
package com.elmevik.anibearar.adapters.search;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.viewholders.SearchEmptyViewHolder;
import com.elmevik.anibearar.bus.SearchBadgeEvent;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.dao.parsers.JsonHashtagParser;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Hashtag;
import com.elmevik.anibearar.utils.TimeHelper;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class SearchTagAdapter extends SearchAbstractAdapter {
    private Call networkRequest;

    private static final int EMPTY_ITEM_COUNT = 1;
    private LocateListener locateListener;

    public SearchTagAdapter(String searchName, Context context, OnRefreshDoneListener onRefreshDoneListener, LocateListener locateListener){
        super( context, onRefreshDoneListener, searchName);

        this.searchName = searchName;
        this.locateListener = locateListener;

        // The first page is requested here, so this list fills without a separate refresh call.
        refresh();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        if(viewType == Type.EMPTY){
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_search_list_empty, parent, false);
            return new SearchEmptyViewHolder(itemView, 0);
        } else if(viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_hashtag, parent, false);
            return new HashtagViewHolder(itemView);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows before the items are subtracted. A negative index marks a non-item row, which gets
        // no hashtag.
        int correctPosition = holder.getAdapterPosition() - getAdditionalICountPriorToItems();

        if (holder instanceof HashtagViewHolder && correctPosition >= 0) {
            Hashtag hashtag = (Hashtag)getCurrentDataStore().getItems().get(correctPosition);

            ((HashtagViewHolder)holder).bindData(hashtag.getHashtag());
        }

        if (holder instanceof SearchEmptyViewHolder) {
            // Index 0 is this tab's badge, matching SearchSectionPagerAdapter.Type.TAG.
            EventBus.getDefault().post(new SearchBadgeEvent(0, false));

            //검색결과가 없습니다.
            if(searchName.startsWith("@")) {
                String noResult = context.getString(R.string.home_search_noresult);
                ((SearchEmptyViewHolder) holder).bindData(noResult);

            } else {
                String tagSearch = context.getString(R.string.home_search_tag_empty1);
                ((SearchEmptyViewHolder) holder).bindData(tagSearch);
            }
        }

    }

    @Override
    public int getItemCount() {
        if (isSearchEmpty())
            return EMPTY_ITEM_COUNT;
        else
            return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if(isSearchEmpty()){
            return Type.EMPTY;
        } else {
            return super.getItemViewType(position);
        }
    }

    private boolean isSearchEmpty() {
        // True only once all pages are loaded with none found, so the placeholder never shows
        // mid-load.
        if (getCurrentDataStore().isAllLoaded() && getCurrentDataStore().getItems().size()  == 0)
            return true;

        else
            return false;
    }

    @Override
    protected void fetchData() {
        // replaceFirst drops the first "#" wherever it appears: "#cat" becomes "cat", and "a#b#"
        // becomes "ab#".
        networkRequest = new PostDAO(context).search("tag", searchName.replaceFirst("#", ""), getCurrentDataStore().getPageCount(), TimeHelper.getCurrentTimeInUTCGoogle(),
                new SearchTagListResponseListener(new JsonHashtagParser()), new RetroErrorResponseListener());
    }

    @Override
    public void fetchDataCancel() {
        if (null != networkRequest)
            networkRequest.cancel();
    }

    interface Type extends ViewType {
        int EMPTY = 3;
    }

    /**
     * Non-static so onClick can reach the adapter's locateListener.
     */
    private class HashtagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView hashtagTextView;
        private String hashtag;

        HashtagViewHolder(View itemView){
            super(itemView);

            hashtagTextView = (TextView)itemView.findViewById(R.id.hashtag_text_view);

            itemView.setOnClickListener(this);
        }

        public void bindData(String hashtag) {
            this.hashtag = hashtag;
            this.hashtagTextView.setText(hashtag);
        }

        @Override
        public void onClick(View view) {
            synchronized (view) {
                // disabled briefly to block repeated taps
                view.setEnabled(false);

                if (locateListener != null) {
                    // Passes the bound hashtag along with the tab count from ModelManager. The
                    // remaining arguments are fixed.
                    locateListener.locateToUploadedListPosts(ModelManager.getInstance().getTabCount(), 0, 2, "",
                            "", "", "", hashtag, null);
                }

                // new Handler() posts to the current thread's looper, so the row is re-enabled
                // there 600 ms later.
                new Handler().postDelayed(() -> {
                    view.setEnabled(true);
                }, 600);
            }

        }
    }
}
