/*
 * Shows post search results as thumbnails. The constructor publishes this adapter's data store to
 * ModelManager as the search posts, and fetchData fills it through a "post" search. When a page
 * arrives with results, SearchBadgeEvent(1, true) turns the post tab badge on. After all pages
 * load with no posts, a single EMPTY row replaces the list, turning the badge off and showing a
 * message chosen by the term's prefix.
 */
package com.elmevik.anibearar.adapters.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.viewholders.SearchEmptyViewHolder;
import com.elmevik.anibearar.adapters.viewholders.UploadedPostThumbnailViewHolder;
import com.elmevik.anibearar.bus.SearchBadgeEvent;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.dao.parsers.JsonPostParser;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.TimeHelper;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class SearchPostAdapter extends SearchAbstractAdapter {
    private Call networkRequest;
    private LocateListener locateListener;

    private static final int EMPTY_ITEM_COUNT = 1;

    public SearchPostAdapter(String searchName, Context context, OnRefreshDoneListener onRefreshDoneListener, LocateListener locateListener) {
        super( context, onRefreshDoneListener, searchName);
        this.searchName = searchName;
        this.locateListener = locateListener;
        // Sharing the store lets an UploadedListPostsAdapter built with viewType 0 start from the
        // posts already loaded here.
        ModelManager.getInstance().putSearchPosts(getCurrentDataStore());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Type.EMPTY) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_search_list_empty, parent, false);

            return new SearchEmptyViewHolder(itemView, 1);
        } else if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_uploaded_thumbnail, parent, false);

            // The holder receives the search term current at its creation, along with the locate
            // listener used for navigation.
            return new UploadedPostThumbnailViewHolder(locateListener, itemView, 5, searchName);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int correctPosition = holder.getAdapterPosition() - getAdditionalICountPriorToItems();

        // Unlike the nickname list, the item index (correctPosition) is passed to bindData rather
        // than the adapter position.
        if (holder instanceof UploadedPostThumbnailViewHolder && correctPosition >= 0) {
            Post post = (Post)getCurrentDataStore().getItems().get(correctPosition);

            ((UploadedPostThumbnailViewHolder)holder).bindData(post, correctPosition);
        }

        if (holder instanceof SearchEmptyViewHolder) {
            // Index 1 is this tab's badge, equal to SearchSectionPagerAdapter.Type.POST.
            EventBus.getDefault().post(new SearchBadgeEvent(1, false));

            //검색결과가 없습니다.
            if(searchName.startsWith("#") || searchName.startsWith("@")) {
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
        // True only once all pages are loaded and none held a post, so no placeholder shows during
        // loading.
        if (getCurrentDataStore().isAllLoaded() && getCurrentDataStore().getItems().size()  == 0)
            return true;

        else
            return false;
    }

    @Override
    protected void fetchData() {

        networkRequest = new PostDAO(context).search("post", searchName, getCurrentDataStore().getPageCount(), TimeHelper.getCurrentTimeInUTCGoogle(),
                new RListResponseListener(new JsonPostParser()){
                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);

                        // Checked after super.onResponse has parsed, so the badge turns on only
                        // for a page with at least one post.
                        if (getJsonModelCount() > 0){
                            EventBus.getDefault().post(new SearchBadgeEvent(1, true));
                        }

                    }
                },
                new RetroErrorResponseListener());
    }

    @Override
    public void fetchDataCancel() {
        if (null != networkRequest)
            networkRequest.cancel();
    }

    /**
     * EMPTY (3) must differ from 0, the thumbnail row type, because both are tested in
     * onCreateViewHolder.
     */
    public interface Type extends ViewType {
        int EMPTY = 3;
    }
}
