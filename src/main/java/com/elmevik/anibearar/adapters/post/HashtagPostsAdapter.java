/*
 * Shows one hashtag's posts as a grid of thumbnails loaded page by page through PostDAO.search
 * with the "tagPost" type. The constructor stores the hashtag as ModelManager's search name and
 * registers the current data store as its hashtag posts. The inherited load-more machinery fills
 * the store through RListResponseListener with JsonPostParser. An empty store shows one
 * placeholder row of type 522, type 1 is the superclass footer, and every other row is a thumbnail
 * holder bound from the store.
 */
package com.elmevik.anibearar.adapters.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter;
import com.elmevik.anibearar.adapters.viewholders.HashtagPostsViewHolder;
import com.elmevik.anibearar.adapters.viewholders.UploadedPostThumbnailViewHolder;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.dao.parsers.JsonPostParser;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.AbstractIdxModel;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.TimeHelper;

import retrofit2.Call;

public class HashtagPostsAdapter extends AbstractLoadMoreAdapter<AbstractIdxModel> {

    /**
     * hashtag and userIdx are passed to each thumbnail view holder as well as being used for the
     * search.
     */
    private java.lang.String hashtag;
    private java.lang.String userIdx;
    private LocateListener locateListener;

    private Call networkRequest;

    /**
     * getCurrentDataStore is usable here because the superclass constructor has already run; the
     * store is handed to ModelManager after the search name is set.
     */
    public HashtagPostsAdapter(Context context, java.lang.String hashtag, java.lang.String userIdx, OnRefreshDoneListener onRefreshDoneListener, LocateListener locateListener) {
        super(context, onRefreshDoneListener);
        this.hashtag = hashtag;
        this.userIdx = userIdx;
        ModelManager.getInstance().setSearchName(hashtag);
        this.locateListener = locateListener;
        ModelManager.getInstance().putHashtagPosts(getCurrentDataStore());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // 522: empty placeholder, 1: load-more footer
        if (viewType == 522) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_hashtagpost_empty, parent, false);
            return new HashtagPostsViewHolder(view);
        } else if (viewType == 1) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_uploaded_thumbnail, parent, false);
            // Each thumbnail holder receives the listener, the constant 2, the hashtag and
            // userIdx.
            return new UploadedPostThumbnailViewHolder(locateListener, view, 2, hashtag, userIdx);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Only thumbnail holders are bound here; the placeholder and the footer get no data.
        if (holder instanceof UploadedPostThumbnailViewHolder) {
            // Converts the adapter position to a store index: with one row before the items,
            // adapter position 3 reads item 2. Negative results, for rows ahead of the items, are
            // skipped.
            int pos = holder.getAdapterPosition() - getAdditionalICountPriorToItems();
            if (pos >= 0) {
                Post post = (Post) getCurrentDataStore().getItems().get(pos);
                ((UploadedPostThumbnailViewHolder) holder).bindData(post, pos);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // While isEmpty is true the only row is the 522 placeholder.
        if (isEmpty()) {
            return 522;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // One row for the placeholder, otherwise the superclass count of items plus extra rows.
        if (isEmpty()) {
            return 1;
        } else {
            return super.getItemCount();
        }
    }

    @Override
    protected void fetchData() {
        // Requests the store's current page with a fresh UTC timestamp on every call; the error
        // listener override only defers to its superclass.
        networkRequest = new PostDAO(context).search("tagPost", hashtag, this.getCurrentDataStore().getPageCount(), TimeHelper.getCurrentTimeInUTCGoogle(), new RListResponseListener(new JsonPostParser()), new RetroErrorResponseListener() {
            @Override
            public void onErrorResponse(int status) {
                super.onErrorResponse(status);
            }
        });
    }

    @Override
    public void fetchDataCancel() {
        // Cancels the latest search request, if one was made.
        if (networkRequest != null) {
            networkRequest.cancel();
        }
    }
}
