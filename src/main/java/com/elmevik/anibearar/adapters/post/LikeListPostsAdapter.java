/*
 * Lists the signed-in user's favorite posts, page by page, from MeDAO.getFavoritePosts into the
 * favorite store that ModelManager provides, registered as data store 0. Each response is
 * converted from ResponsePost into User and Post models and appended with a range insert. Ten
 * posts make a page, and an eleventh entry signals that another page exists. A nonzero total count
 * is also written to the signed-in user's favorite count and broadcast as a ChannelCountEvent on
 * EventBus. An empty store shows a single placeholder row of type 2.
 */
package com.elmevik.anibearar.adapters.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.viewholders.FavoriteEmptyViewHolder;
import com.elmevik.anibearar.bus.ChannelCountEvent;
import com.elmevik.anibearar.dao.MeDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponsePost;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;
import com.elmevik.stringhelper.StringHelper;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class LikeListPostsAdapter extends AbstractPostsAdapter implements WeakReferenceObserver {
    private Call<ResponseNewPosts> networkRequest;

    public LikeListPostsAdapter(Context context, OnRefreshDoneListener fetchingDataDoneListener, LocateListener locateListener, ActivityCommunicator activityCommunicator) {
        super(context, fetchingDataDoneListener, locateListener, activityCommunicator);
        init();
        // The store is registered after init runs; fetchData and the item methods then act on it
        // through getCurrentDataStore.
        loadDataStores.put(0, ModelManager.getInstance().getFavoritePosts());
    }

    @Override
    protected void fetchingDataDone() {
        super.fetchingDataDone();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // 2: empty placeholder
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_like_empty, parent, false);
            return new FavoriteEmptyViewHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the placeholder type only while the list is empty, matching the single row from
        // getItemCount.
        if (isEmpty()) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        if (isEmpty()) {
            return 1;
        } else {
            return super.getItemCount();
        }
    }

    @Override
    public void update(WeakReferenceObservable observable, Integer key, Object data) {
        super.update(observable, key, data);
    }

    @Override
    protected void fetchData() {
        // Only the page count is sent, without a timestamp or seed. Failures go to
        // RetroLoadErrorListener.
        networkRequest = new MeDAO(context).getFavoritePosts(this.getCurrentDataStore().getPageCount(), new NetworkListener.RetroGenericResopnseListener<ResponseNewPosts>() {

            // maxCount is the page size; jsonModelCount keeps the response size before trimming.
            private int maxCount = 10;
            private int jsonModelCount = 0;

            @Override
            public void onResponse(ResponseNewPosts retroModel) {
                super.onResponse(retroModel);

                // A zero total neither changes the user's favorite count nor posts an event.
                if (retroModel.getTotalCount() != 0) {
                    User user = AccountManager.getInstance().getSelf();
                    user.setFavoriteCount(retroModel.getTotalCount());
                    EventBus.getDefault().post(new ChannelCountEvent(user));
                }

                List<ResponsePost> data = retroModel.getPosts();

                // An empty page 1 first clears stale items with a full redraw; an empty later page
                // keeps the loaded items. Either way paging ends and the listener is told.
                if (retroModel.getPosts().size() == 0) {
                    if (getCurrentDataStore().getPageCount() == 1) {
                        this.clearItems();
                    }
                    allLoaded();
                    getCurrentDataStore().setLoading(false);
                    fetchingDataDone();
                    return;
                }

                // A non-empty page 1 replaces the stored items, covering both a refresh and the
                // first load.
                if (getCurrentDataStore().getPageCount() == 1) {
                    this.clearItems(); //새로고침.
                }

                jsonModelCount = retroModel.getPosts().size();
                // For example, 11 posts give 11 > 10, so the last is dropped and 10 are kept.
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
                    // Reset for each post so that a missing size gives 0 instead of the previous
                    // post's size.
                    videoWidth = 0;
                    videoHeight = 0;

                    java.lang.String videoSize = jsonModel.getVideoSize();
                    // Parses "WIDTHxHEIGHT", for example "720x1280" to 720 and 1280. With no "x"
                    // the substring call throws and both stay 0; if only the height part fails,
                    // the width keeps its parsed value.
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

                    // The integer flags become booleans only when equal to 1.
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
                            .setThumbnails(jsonModel.getThumbnails())
                            .setVideoWidth(videoWidth)
                            .setVideoHeight(videoHeight)
                            .setSubscribed(jsonModel.getSubscribed())
                            .build();

                    getCurrentDataStore().getItems().add(post);
                }

                // Notifies the trimmed count in one batch after all posts are appended.
                notifyItemRangeInserted(insertedItemAtPos, data.size());

                // Uses the count from before trimming: at most 10 ends paging, more than 10 moves
                // to the next page.
                if (jsonModelCount <= maxCount) {
                    allLoaded();
                }

                if (jsonModelCount > maxCount) // more than maxCount items means another page exists
                {
                    getCurrentDataStore().setPageCount(getCurrentDataStore().getPageCount() + 1);
                }

                // Loading ends and the listener is told only after the store and the rows are
                // updated.
                getCurrentDataStore().setLoading(false);
                fetchingDataDone();
            }

            // Empties the store and redraws every row.
            void clearItems() {
                getCurrentDataStore().clearItems();
                notifyDataSetChanged();
            }
        }, new RetroLoadErrorListener());
    }

    @Override
    public void fetchDataCancel() {
        // Cancels the latest favorites request, if any.
        if (networkRequest != null) {
            networkRequest.cancel();
        }
    }
}
