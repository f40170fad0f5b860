/*
 * Feeds a full-screen RecyclerView with posts for one filter type and tag, paging through the
 * server with a page counter, a UTC timestamp and a seed id. fetchData asks PostDAO for the
 * current page, and its callback turns each ResponsePost into User and Post models, appends them
 * to the current data store and notifies the inserted range. Pages hold up to ten posts: an
 * eleventh entry signals another page and is dropped before display. refresh resets the page,
 * timestamp, seed and items before calling the superclass refresh. A fully loaded, empty store
 * shows one placeholder row, and observed Post changes remove the post or reload the list.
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
import com.elmevik.anibearar.adapters.viewholders.FullscreenPostListLoadMoreViewHolder;
import com.elmevik.anibearar.adapters.viewholders.PostEmptyViewHolder;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.FullscreenPostListener;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.interfaces.PageContainerListener;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponsePost;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.stringhelper.StringHelper;

import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

public class FullscreenPostListAdapter extends AbstractFullPostsAdapter {
    private final java.lang.String Tag = FullscreenPostListAdapter.class.getSimpleName();

    /**
     * Adds the empty-placeholder type (2) to the inherited view types; type 1 is handled as the
     * load-more footer in onCreateViewHolder.
     */
    public interface ViewType extends AbstractLoadMoreAdapter.ViewType {
        int POST_EMPTY = 2;
    }

    /**
     * Sent with every page request and renewed only in refresh, so all pages fetched after one
     * refresh carry the same timestamp.
     */
    java.lang.String utcTime = TimeHelper.getCurrentTimeInUTCGoogle();
    /**
     * Empty until a response arrives, then replaced by that response's id and sent with the next
     * page request; refresh empties it again.
     */
    java.lang.String seedId = "";

    /**
     * Holds the latest request so fetchDataCancel can cancel it; it stays null until the first
     * fetch.
     */
    private Call<ResponseNewPosts> networkRequest;
    java.lang.String tag;
    java.lang.String filterType;

    /**
     * Takes the keyword post store that ModelManager returns for filterType and registers it as
     * data store 0, which getCurrentDataStore then works on.
     */
    public FullscreenPostListAdapter(Context context, java.lang.String filterType, java.lang.String tag, OnRefreshDoneListener fetchingDataDoneListener, LocateListener locateListener, ActivityCommunicator activityCommunicator, PageContainerListener pageContainerListener, FullscreenPostListener fullscreenPostListener) {
        super(context, fetchingDataDoneListener, locateListener, activityCommunicator, pageContainerListener, fullscreenPostListener);
        this.tag = tag;
        this.filterType = filterType;

        loadDataStores.put(0, ModelManager.getInstance().getMainKeyWordPosts(filterType));
    }

    /**
     * Ignores any observable that is not a Post. The keys are tested one by one rather than with
     * else-if: DELETE and LOCK both drop the post from the list, while BLOCK reloads from page
     * one.
     */
    @Override
    public void update(WeakReferenceObservable observable, Integer key, Object data) {
        if (!(observable instanceof Post)) {
            return;
        }
        if (Post.ObservableKey.DELETE.equals(key)) {
            removeItem((Post) observable);
        }
        if (Post.ObservableKey.LOCK.equals(key)) {
            removeItem((Post) observable);
        }
        if (Post.ObservableKey.BLOCK.equals(key)) {
            refresh();
        }
    }

    /**
     * Only changes the tag that later fetchData calls send; it does not reload the list by itself.
     */
    public void setTags(java.lang.String tag) {
        this.tag = tag;
    }

    /**
     * The empty type gets a PostEmptyViewHolder wired to locateListener, type 1 gets the
     * full-screen load-more footer, and every other type is built by the superclass.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ViewType.POST_EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_post_empty, parent, false);
            return new PostEmptyViewHolder(view, locateListener);
        } else {
            // load-more footer
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_fullscreenlist_loadmore, parent, false);
                return new FullscreenPostListLoadMoreViewHolder(view);
            }

            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // While the list is empty only POST_EMPTY is returned, which matches the single row from
        // getItemCount.
        if (isPostEmpty()) {
            return ViewType.POST_EMPTY;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // One row is reported so the empty placeholder sits at position 0 in place of posts and
        // footer.
        if (isPostEmpty()) {
            return 1;
        }
        return super.getItemCount();
    }

    /**
     * Both conditions are needed: a store that has no items yet but is still loading is not
     * treated as empty, so the placeholder cannot appear during the first fetch.
     */
    private boolean isPostEmpty() {
        return this.getCurrentDataStore().isAllLoaded() && this.getCurrentDataStore().getItems().size() == 0;
    }


    /**
     * Resets paging to page 1, takes a new timestamp, drops the seed and clears the stored items,
     * all before super.refresh runs.
     */
    @Override
    public void refresh() {
        this.getCurrentDataStore().setPageCount(1);
        utcTime = TimeHelper.getCurrentTimeInUTCGoogle();
        seedId = "";
        this.getCurrentDataStore().clearItems();
        super.refresh();
    }

    @Override
    protected void fetchData() {
        // Sends filterType, tag, the store's page count, utcTime and seedId. Failures go to
        // RetroErrorResponseListener.
        networkRequest = new PostDAO(context).getPosts(filterType, tag, this.getCurrentDataStore().getPageCount(), utcTime, seedId, new NetworkListener.RetroGenericResopnseListener<ResponseNewPosts>() {

            // maxCount is the page size; jsonModelCount keeps the size of the response before
            // trimming.
            private int maxCount = 10;
            private int jsonModelCount = 0;

            @Override
            public void onResponse(ResponseNewPosts retroModel) {
                super.onResponse(retroModel);

                // The seed is taken before the empty check, so even an empty page updates it.
                seedId = retroModel.getId();
                List<ResponsePost> data = retroModel.getPosts();

                // An empty page ends paging: the store is marked all loaded, the loading flag is
                // cleared and the listener is told, with nothing inserted or notified.
                if (retroModel.getPosts().size() == 0) {
                    allLoaded();
                    getCurrentDataStore().setLoading(false);
                    fetchingDataDone();
                    return;
                }

                // A page-1 response replaces whatever the store holds, with a full data-set
                // notification.
                if (getCurrentDataStore().getPageCount() == 1) {
                    this.clearItems(); //새로고침.
                }

                // For example, 11 posts give 11 > 10, so the last is dropped and 10 are shown; 10
                // or fewer are all shown.
                jsonModelCount = retroModel.getPosts().size();
                if (jsonModelCount > maxCount) {
                    data.remove(retroModel.getPosts().size() - 1);
                }

                ResponsePost jsonModel;
                int videoWidth, videoHeight;

                // With 10 items loaded and no rows before the items, the insert starts at 10.
                int insertedItemAtPos = getCurrentDataStore().getItems().size() + getAdditionalICountPriorToItems(); //index 값.

                Iterator<ResponsePost> iterator = data.iterator();
                while (iterator.hasNext()) {
                    jsonModel = iterator.next();
                    // Reset for each post so that a missing or bad size gives 0 instead of the
                    // previous post's size.
                    videoWidth = 0;
                    videoHeight = 0;

                    java.lang.String videoSize = jsonModel.getVideoSize();
                    // Parses a "WIDTHxHEIGHT" string: "720x1280" gives 720 and 1280. With no "x",
                    // indexOf returns -1 and substring throws, leaving both 0; "720xabc" sets
                    // width 720 before the height parse throws, leaving height 0.
                    if (!StringHelper.isNullOrEmpty(videoSize) && !videoSize.equals("null")) {
                        try {
                            int xIndex = videoSize.indexOf("x");
                            java.lang.String widthStr = videoSize.substring(0, xIndex);
                            java.lang.String heightStr = videoSize.substring(xIndex + 1);
                            videoWidth = Integer.parseInt(widthStr);
                            videoHeight = Integer.parseInt(heightStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    User user = User.Builder.getBuilder(jsonModel.getUserId())
                            .setNickname(jsonModel.getNickname())
                            .setImageSet(jsonModel.getPhoto() == 1)
                            .setProfileUrl(jsonModel.getProfileUrl())
                            .build();

                    // The integer flags map to booleans by equality with 1, so any other value
                    // gives false.
                    Post post = Post.Builder.getBuilder(jsonModel.getPostId())
                            .setUser(user)
                            .setContent(jsonModel.getDoc())
                            .setLikeCount(jsonModel.getLikeCount())
                            .setViewCount(jsonModel.getViewCount())
                            .setRegisteredTime(jsonModel.getRegDate())
                            .setVideoUrl(jsonModel.getVideoUrl())
                            .setPostPublic(jsonModel.getPrivacy() == 1)
                            .setMyLike(jsonModel.getMyLike() == 1)
                            .setMyFavorite(jsonModel.getMyFavorite() == 1)
                            .setOriginalPostIdx(jsonModel.getPostId())
                            .setVideoWidth(videoWidth)
                            .setVideoHeight(videoHeight)
                            .setThumbnails(jsonModel.getThumbnails())
                            .setSubscribed(jsonModel.getSubscribed())
                            .build();
                    // Posts go straight into the store's list; the adapter is notified once for
                    // the whole batch after the loop.
                    getCurrentDataStore().getItems().add(post);
                }

                // Uses the trimmed size, so an 11-entry response notifies 10 inserted rows
                // starting at insertedItemAtPos.
                notifyItemRangeInserted(insertedItemAtPos, data.size());

                // Both checks use the count from before trimming: at most 10 marks the end of the
                // data, more than 10 advances the page for the next fetch.
                if (jsonModelCount <= maxCount) {
                    allLoaded();
                }

                if (jsonModelCount > maxCount) // more than maxCount items means another page exists
                {
                    getCurrentDataStore().setPageCount(getCurrentDataStore().getPageCount() + 1);
                }

                // The loading flag is cleared and the listener told on this path as on the
                // empty-page path.
                getCurrentDataStore().setLoading(false);
                fetchingDataDone();

            }

            // A helper in the anonymous listener that empties the store and redraws every row.
            void clearItems() {
                getCurrentDataStore().clearItems();
                notifyDataSetChanged();
            }
        }, new RetroErrorResponseListener());
    }

    /**
     * Cancels only the most recent request and does nothing before the first fetch.
     */
    @Override
    public void fetchDataCancel() {
        if (networkRequest != null) {
            networkRequest.cancel();
        }
    }
}
