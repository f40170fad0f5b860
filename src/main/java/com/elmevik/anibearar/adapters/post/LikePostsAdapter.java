/*
 * Shows the signed-in user's liked posts as a paged thumbnail list that loads more pages on
 * demand. fetchData asks MeDAO for the current page, turns each ResponsePost into a User and a
 * Post, appends them to the data store shared with ModelManager and notifies the inserted range;
 * the page counter advances only when a response carries more than ten items. Each bound Post gets
 * this adapter as an observer, so update can drop posts that are deleted or locked elsewhere. When
 * the store is fully loaded and empty, the list collapses to a single empty-state row.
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
import com.elmevik.anibearar.adapters.viewholders.FavoriteEmptyViewHolder;
import com.elmevik.anibearar.adapters.viewholders.FavoritePostThumbnailViewHolder;
import com.elmevik.anibearar.bus.ChannelCountEvent;
import com.elmevik.anibearar.dao.MeDAO;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.AbstractIdxModel;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponsePost;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;
import com.elmevik.stringhelper.StringHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class LikePostsAdapter extends AbstractLoadMoreAdapter<AbstractIdxModel> implements WeakReferenceObserver {

    /**
     * Last request started by fetchData, kept so fetchDataCancel can cancel it; stays null until
     * the first fetch.
     */
    private Call networkRequest;
    /**
     * Passed to every thumbnail view holder that onCreateViewHolder creates.
     */
    private LocateListener locateListener;

    /**
     * Called by a Post this adapter observes; delete and lock notifications both take the post out
     * of the list, while any other key or a non-Post source is ignored.
     */
    @Override
    public void update(WeakReferenceObservable o, Integer arg, Object param) {
        if(o instanceof Post) {
            if(Post.ObservableKey.DELETE.equals(arg)) {
                removeItem((Post)o);
            }
            if(Post.ObservableKey.LOCK.equals(arg)) {
                removeItem((Post)o);
            }
        }
    }

    /**
     * Adds an empty-state type to the base view types; its value must differ from type 1, which
     * onCreateViewHolder hands to the base class.
     */
    public interface ViewType extends AbstractLoadMoreAdapter.ViewType{
        int LIKE_EMPTY = 2;
    }

    public LikePostsAdapter(Context context, OnRefreshDoneListener onRefreshDoneListener, LocateListener locateListener) {
        super(context, onRefreshDoneListener);
        this.locateListener = locateListener;

        // Registers this adapter's data store with ModelManager, so other code works on the same
        // favorites list.
        ModelManager.getInstance().putFavoritePosts(getCurrentDataStore());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 is left to the base class; every other type that is not the empty state becomes a
        // post thumbnail.
        if(viewType == ViewType.LIKE_EMPTY) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_like_empty, parent, false);
            return new FavoriteEmptyViewHolder(view);
        }
        else if(viewType == 1) {
            return super.onCreateViewHolder(parent, viewType);
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_like_thumbnail, parent, false);
            return new FavoritePostThumbnailViewHolder(locateListener, v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The adapter position minus the rows placed before the items gives the list index; for
        // example, position 3 with one leading row reads item 2.
        if(holder instanceof FavoritePostThumbnailViewHolder) {
            final int idx = holder.getAdapterPosition() - getAdditionalICountPriorToItems();

            // A negative index means the holder sits before the items, or RecyclerView reports
            // NO_POSITION (-1), so nothing is bound.
            if(idx < 0) return;

            Post post = (Post)getCurrentDataStore().getItems().get(idx);
            // Subscribing here is what lets update remove this post later when it is deleted or
            // locked.
            post.registerObserver(this);
            ((FavoritePostThumbnailViewHolder)holder).bindData(post, idx);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // While the empty state holds, every position reports the empty type and getItemCount
        // reports exactly one row.
        if(isFavoriteEmpty()) {
            return ViewType.LIKE_EMPTY;
        }
        else {
            return super.getItemViewType(position);
        }
    }

    private boolean isFavoriteEmpty() {
        // The list counts as empty only after the last page is known; a list that is still loading
        // with no items keeps the normal types.
        return (getCurrentDataStore().isAllLoaded() && getCurrentDataStore().getItems().size() == 0);
    }

    @Override
    public int getItemCount() {
        if(isFavoriteEmpty()) {
            return 1;
        }
        else {
            return super.getItemCount();
        }
    }

    @Override
    protected void fetchData() {
        // The response is handled by a listener created per request, so its counters start fresh
        // with each fetch.
        networkRequest = new MeDAO(context)
                .getLikePosts(
                        getCurrentDataStore().getPageCount(),
                        new NetworkListener.RetroGenericResopnseListener<ResponseNewPosts>() {
                            // Page size: a response with more items than this signals that another
                            // page follows.
                            private int maxCount = 10;
                            private int jsonModelCount = 0;

                            @Override
                            public void onResponse(ResponseNewPosts responseLikePosts) {
                                super.onResponse(responseLikePosts);

                                // On the first page, the server's total count updates the
                                // signed-in user's favorite count and is broadcast as a
                                // ChannelCountEvent. This runs before the empty check, so a count
                                // of zero is published too.
                                if(getCurrentDataStore().getPageCount() == 1) {
                                    User me = AccountManager.getInstance().getSelf();
                                    me.setFavoriteCount(responseLikePosts.getTotalCount());
                                    EventBus.getDefault().post(new ChannelCountEvent(me));
                                }

                                List<ResponsePost> jsonItems = responseLikePosts.getPosts();
                                // An empty page ends paging without touching existing items, then
                                // clears the loading flag.
                                if(responseLikePosts.getPosts().size() == 0){
                                    allLoaded();
                                    getCurrentDataStore().setLoading(false);
                                    fetchingDataDone();
                                    return;
                                }

                                // Page 1 replaces whatever is shown, as happens after a refresh.
                                if(getCurrentDataStore().getPageCount() == 1) {
                                    clearItems();
                                }

                                // The size is read before the extra item is removed, so the checks
                                // below still see the original count.
                                jsonModelCount = responseLikePosts.getPosts().size();

                                // more than maxCount items means another page exists; the extra item is dropped
                                if(jsonModelCount > maxCount) {
                                    jsonItems.remove(responseLikePosts.getPosts().size() - 1);
                                }

                                // Adapter position of the first new row, taken before appending so
                                // that notifyItemRangeInserted covers exactly the new posts.
                                int startIdx = getCurrentDataStore().getItems().size() + getAdditionalICountPriorToItems();

                                for (ResponsePost model : jsonItems) {
                                    int videoWidth = 0;
                                    int videoHeight = 0;
                                    String videoSize = model.getVideoSize();
                                    // video size comes as "<width>x<height>"
                                    if(!StringHelper.isNullOrEmpty(videoSize) && !videoSize.equals("null")) {
                                        // For example, "640x360" yields width 640 and height 360;
                                        // a value without an "x", or with non-numeric parts,
                                        // throws, is caught, and leaves both at 0.
                                        try {
                                            int idx = videoSize.indexOf("x");
                                            String width = videoSize.substring(0, idx);
                                            String height = videoSize.substring(idx + 1);

                                            videoWidth = Integer.parseInt(width);
                                            videoHeight = Integer.parseInt(height);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Post author built from the flat response fields; photo == 1
                                    // marks that a profile image is set.
                                    User user = User.Builder.getBuilder(model.getUserId())
                                        .setNickname(model.getNickname())
                                        .setImageSet(model.getPhoto() == 1)
                                        .setProfileUrl(model.getProfileUrl())
                                        .build();

                                    // The post id serves both as the post key and as its original
                                    // post index; fields equal to 1 set the privacy, like and
                                    // favorite flags to true.
                                    Post post = Post.Builder.getBuilder(model.getPostId())
                                        .setUser(user)
                                        .setContent(model.getDoc())
                                        .setLikeCount(model.getLikeCount())
                                        .setViewCount(model.getViewCount())
                                        .setRegisteredTime(model.getRegDate())
                                        .setVideoUrl(model.getVideoUrl())
                                        .setPostPublic(model.getPrivacy() == 1)
                                        .setMyLike(model.getMyLike() == 1)
                                        .setMyFavorite(model.getMyFavorite() == 1)
                                        .setOriginalPostIdx(model.getPostId())
                                        .setThumbnails(model.getThumbnails())
                                        .setVideoWidth(videoWidth)
                                        .setVideoHeight(videoHeight)
                                        .setSubscribed(model.getSubscribed())
                                        .build();

                                    getCurrentDataStore().getItems().add(post);
                                }

                                notifyItemRangeInserted(startIdx, jsonItems.size());

                                // Ten items or fewer, for example 7, means this was the last page;
                                // 11 items show 10 and advance the page counter from, say, 1 to 2
                                // for the next fetch.
                                if(jsonModelCount <= maxCount) {
                                    allLoaded();
                                }

                                if(jsonModelCount > maxCount) {
                                    getCurrentDataStore().setPageCount(getCurrentDataStore().getPageCount() + 1);
                                }

                                // The loading flag is cleared and completion reported only after
                                // the items and paging state are updated.
                                getCurrentDataStore().setLoading(false);
                                fetchingDataDone();
                            }

                            // Drops all stored items and redraws the whole list before the new
                            // first page is appended.
                            void clearItems() {
                                getCurrentDataStore().clearItems();
                                notifyDataSetChanged();
                            }
                        },
                        new RetroLoadErrorListener()
                );
    }

    @Override
    public void fetchDataCancel() {
        // Null until the first fetch has started.
        if(networkRequest != null) {
            networkRequest.cancel();
        }
    }
}
