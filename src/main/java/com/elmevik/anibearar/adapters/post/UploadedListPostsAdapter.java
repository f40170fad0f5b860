/*
 * Shows a scrolling list of posts drawn from one of three sources, chosen by viewType: 1 is a
 * user's page, 0 is a post search and 2 is a hashtag search. The constructor seeds data store 0
 * with the list already kept by ModelManager, so posts loaded elsewhere appear at once. fetchData
 * then requests further pages through the matching DAO and keeps the call so fetchDataCancel can
 * abort it. Each bound post registers this adapter as an observer, and update removes or clears
 * items when a post reports delete, lock or block. When the list is empty, a single placeholder
 * row of view type 522 replaces it.
 */
package com.elmevik.anibearar.adapters.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.viewholders.PostViewHolder;
import com.elmevik.anibearar.adapters.viewholders.UploadedListPostsEmptyViewHolder;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.dao.UserDAO;
import com.elmevik.anibearar.dao.parsers.JsonPostParser;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;

import retrofit2.Call;

public class UploadedListPostsAdapter extends AbstractPostsAdapter implements WeakReferenceObserver {
    /**
     * Holds only the most recent call started by fetchData, so fetchDataCancel can abort only that
     * call.
     */
    private Call networkRequest;
    private String userIdx;
    private int viewType = 0;
    private String searchName;

    public UploadedListPostsAdapter(Context context, String userIdx, int viewType, String searchName, OnRefreshDoneListener onRefreshDoneListener,
                                    LocateListener locateListener, ActivityCommunicator activityCommunicator) {
        super(context, onRefreshDoneListener, locateListener, activityCommunicator);
        this.userIdx = userIdx;
        this.viewType = viewType;
        // the search term is taken from the model manager, not from the argument
        this.searchName = ModelManager.getInstance().getSearchName();

        // For a viewType other than 0, 1 or 2, nothing is put into slot 0 here.
        if (1 == viewType) {
            loadDataStores.put(0, ModelManager.getInstance().getUserPagePosts(userIdx));
        } else if(0 == viewType) {
            loadDataStores.put(0, ModelManager.getInstance().getSearchPosts());
        } else if(2 == viewType) {
            loadDataStores.put(0, ModelManager.getInstance().getHashtagPosts());
        }

        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 522: empty list view type
        if( viewType == 522 ) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_hashtagpost_empty, parent, false);
            return new UploadedListPostsEmptyViewHolder(itemView);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if( holder instanceof PostViewHolder) {
            // Subtracts the rows placed before the items. For example, with one such row, adapter
            // position 3 maps to item 2. A negative result means the holder sits on a non-item
            // row, so nothing is bound.
            int correctPosition = holder.getAdapterPosition() - getAdditionalICountPriorToItems();
            if (correctPosition >= 0) {
                Post post = (Post) getCurrentDataStore().getItems().get(correctPosition);
                // Registering here lets later delete, lock and block notifications from this post
                // reach update.
                post.registerObserver(this);

                ((PostViewHolder) holder).bindData(post, position);
            }
        }
    }

    @Override
    public void update(WeakReferenceObservable observable, Integer bKey, Object arg) {
        if (observable instanceof Post) {
            if (Post.ObservableKey.DELETE.equals(bKey)) {
                removeItem((Post) observable);
            }

            // A locked post is removed only when the list belongs to someone other than the
            // logged-in user. On the user's own page it stays visible.
            if (Post.ObservableKey.LOCK.equals(bKey) && !this.userIdx.equals(AccountManager.getInstance().getUserIdx(context))) {
                removeItem((Post) observable);
            }

            // A block empties the entire current store, not just the reporting post, and then
            // redraws the list.
            if (Post.ObservableKey.BLOCK.equals(bKey)) {
                getCurrentDataStore().clearItems();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void fetchData() {
        //UserPage
        if (1 == viewType) {
            // The store's page count serves as the page to fetch, sent with the current UTC time.
            networkRequest = new UserDAO(context).getMyPosts(userIdx, getCurrentDataStore().getPageCount(), TimeHelper.getCurrentTimeInUTCGoogle(),
                    new RetroPostListResponseListener<>(), new RetroErrorResponseListener());
        } else if (0 == viewType) {
            // Post search (0) and hashtag search (2) differ only in the type string, "post" or
            // "tagPost". Both use the term read from ModelManager in the constructor.
            networkRequest = new PostDAO(context).search("post", searchName, getCurrentDataStore().getPageCount(), TimeHelper.getCurrentTimeInUTCGoogle(),
                    new RListResponseListener(new JsonPostParser()), new RetroErrorResponseListener());
        } else if (2 == viewType) {
            networkRequest = new PostDAO(context).search("tagPost", searchName, getCurrentDataStore().getPageCount(), TimeHelper.getCurrentTimeInUTCGoogle(),
                    new RListResponseListener(new JsonPostParser()), new RetroErrorResponseListener() {
                @Override
                public void onErrorResponse(int statusCode) {
                    super.onErrorResponse(statusCode);
                }

            });
        }
    }

    @Override
    public int getItemCount() {
        // A single row keeps room for the placeholder that getItemViewType marks as 522.
        if (isEmpty())
            return 1;
        else
            return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmpty()) {
            // Must equal the value tested in onCreateViewHolder, or the placeholder holder would
            // never be created.
            return 522;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void fetchDataCancel() {
        // Null until fetchData has run once for a supported viewType.
        if (null != networkRequest)
            networkRequest.cancel();
    }
}
