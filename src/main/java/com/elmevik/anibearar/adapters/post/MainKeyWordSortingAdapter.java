/*
 * Feeds a vertical list of parallax post cards for one keyword filter and tag, paging through
 * PostDAO results. Each request sends the filter, the tag, the page number, a UTC time fixed at
 * construction or refresh, and a seed id taken from the previous response; refresh resets all
 * three paging values before reloading. Responses become User and Post objects, which are appended
 * to the data store registered with ModelManager under the filter type, and paging ends once a
 * page holds ten items or fewer. A 401 error triggers a token refresh and, if that succeeds, a
 * reload. When everything is loaded and nothing was found, a single empty-state row is shown.
 */
package com.elmevik.anibearar.adapters.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdavo.andauthclientproject.AuthClientManager;
import com.elmevik.anibearar.AbstractValdavoActivity;
import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter;
import com.elmevik.anibearar.adapters.viewholders.PallaxLoadMoreViewHolder;
import com.elmevik.anibearar.adapters.viewholders.ParallaxPostViewHolder;
import com.elmevik.anibearar.adapters.viewholders.PostEmptyViewHolder;
import com.elmevik.anibearar.dao.DatabaseReferenceDAO;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.interfaces.TabIndexListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponsePost;
import com.elmevik.anibearar.ui.layoutmanagers.SpeedyLinearLayoutManager;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.stringhelper.StringHelper;

import java.util.List;

import retrofit2.Call;

public class MainKeyWordSortingAdapter extends AbstractPostsAdapter {

    /**
     * Adds an empty-state type to the base types; type 1 is used for the load-more row.
     */
    public interface ViewType extends AbstractLoadMoreAdapter.ViewType {
        int POST_EMPTY = 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The empty-state holder receives locateListener as well as its view.
        if(viewType == ViewType.POST_EMPTY) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_post_empty, parent, false);
            return new PostEmptyViewHolder(view, locateListener);
        }else if(viewType == 1) {
            // Type 1 becomes a parallax load-more row; every remaining type becomes a parallax
            // post card.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_pallax_loadmore, parent, false);
            return new PallaxLoadMoreViewHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_parallax_post, parent, false);
            SpeedyLinearLayoutManager speedyLayoutManager = new SpeedyLinearLayoutManager(context);
            speedyLayoutManager.setPagerChanged(true);
            // Each card shares this adapter's listeners and the playStates object inherited from
            // AbstractPostsAdapter.
            return new ParallaxPostViewHolder(activityCommunicator, locateListener,tabIndexListener, v, playStates);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if(holder instanceof ParallaxPostViewHolder) {
            // The adapter position minus the rows before the items gives the item index; a
            // negative index, including NO_POSITION (-1), skips binding.
            final int idx = holder.getAdapterPosition() - getAdditionalICountPriorToItems();
            if(idx < 0) return;

            // The card receives the binding position, not the item index.
            Post post = (Post)getCurrentDataStore().getItems().get(idx);
            ((ParallaxPostViewHolder)holder).bindData(post, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Once nothing was found after the last page, every position reports the empty type and
        // getItemCount reports one row.
        if(isPostEmpty()) {
            return ViewType.POST_EMPTY;
        }else{
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        if(isPostEmpty()) {
            return 1;
        }else{
            return super.getItemCount();
        }
    }

    private boolean isPostEmpty() {
        // True only once paging has finished; an empty list that is still loading keeps the normal
        // types.
        return (getCurrentDataStore().isAllLoaded() && getCurrentDataStore().getItems().size() == 0);
    }

    /**
     * Kept for building DAOs and for the 401 handler, which checks whether the context is an
     * activity.
     */
    private final Context context;
    /**
     * Used both as the request filter and as the key for the data store registered with
     * ModelManager.
     */
    String filterType;
    /**
     * Sent with each request; setTags changes it for later fetches only.
     */
    String tag ;
    /**
     * Time snapshot sent with every page; only refresh renews it.
     */
    String utcTime = TimeHelper.getCurrentTimeInUTCGoogle();
    /**
     * Id returned by the last response and sent with the next request; null on the first page.
     */
    String seedId = null;
    LocateListener locateListener;
    TabIndexListener tabIndexListener;
    private Call<ResponseNewPosts> networkRequest;
    private final DatabaseReferenceDAO databaseReferenceDAO;

    public MainKeyWordSortingAdapter(@NonNull Context context, String filterType, String tag, OnRefreshDoneListener onRefreshDoneListener, LocateListener locateListener, ActivityCommunicator activityCommunicator, TabIndexListener tabIndexListener) {
        super(context, onRefreshDoneListener, locateListener, activityCommunicator);
        this.tag = tag;
        this.context = context;
        this.filterType = filterType;
        this.locateListener = locateListener;
        this.tabIndexListener = tabIndexListener;
        databaseReferenceDAO = new DatabaseReferenceDAO(context);

        // The store is registered per filter type, so adapters for different filters keep separate
        // lists.
        ModelManager.getInstance().putMainKeyWordPosts(filterType, getCurrentDataStore());
    }

    /**
     * Does not reload; call refresh to fetch with the new tag from page 1.
     */
    public void setTags(String tag){
        this.tag=tag;
    }

    /**
     * Resets paging state before the base refresh starts loading: page 1, a new time snapshot, no
     * seed id and an empty store.
     */
    @Override
    public void refresh() {
        getCurrentDataStore().setPageCount(1);
        utcTime = TimeHelper.getCurrentTimeInUTCGoogle();
        seedId = null;
        getCurrentDataStore().clearItems();
        super.refresh();
    }

    @Override
    protected void fetchData() {
        // Each response listener keeps its own counters, so they start fresh for every fetch.
        networkRequest = new PostDAO(context)
                .getPosts(filterType, tag, getCurrentDataStore().getPageCount(), utcTime, seedId, new NetworkListener.RetroGenericResopnseListener<ResponseNewPosts>() {
                    private int maxCount = 10;
                    private int jsonModelCount = 0;

                    @Override
                    public void onResponse(ResponseNewPosts responseNewPosts) {
                        super.onResponse(responseNewPosts);
                        // Stored before the empty check, so even an empty page updates the seed
                        // sent next.
                        seedId = responseNewPosts.getId();
                        List<ResponsePost> jsonItems = responseNewPosts.getPosts();

                        // An empty page ends paging and leaves the current items in place.
                        if(responseNewPosts.getPosts().size() == 0){
                            allLoaded();
                            getCurrentDataStore().setLoading(false);
                            fetchingDataDone();
                            return;
                        }

                        // The first page replaces everything shown.
                        if(getCurrentDataStore().getPageCount() == 1) {
                            clearItems();
                        }

                        // The count is taken before the extra item is dropped, so the checks below
                        // use the full response size.
                        jsonModelCount = responseNewPosts.getPosts().size();

                        // more than maxCount items means another page exists; the extra item is dropped
                        if(jsonModelCount > maxCount) {
                            jsonItems.remove(responseNewPosts.getPosts().size() - 1);
                        }

                        // Position of the first new row, computed before appending so that the
                        // range notification covers only the new posts.
                        int startIdx = getCurrentDataStore().getItems().size() + getAdditionalICountPriorToItems();
                        for (ResponsePost model : jsonItems) {
                            int videoWidth = 0;
                            int videoHeight = 0;

                            // video size comes as "<width>x<height>"
                            String videoSize = model.getVideoSize();
                            if(!StringHelper.isNullOrEmpty(videoSize) && !videoSize.equals("null")) {
                                // For example, "1280x720" gives width 1280 and height 720; a value
                                // with no "x", or with a non-number, throws, which is caught and
                                // leaves both at 0.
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

                            // Author built from the flat response fields; photo == 1 means an
                            // image is set.
                            User user = User.Builder.getBuilder(model.getUserId())
                                    .setNickname(model.getNickname())
                                    .setImageSet(model.getPhoto() == 1)
                                    .setProfileUrl(model.getProfileUrl())
                                    .build();

                            // Unlike the favorites list, this list fills in the comment count;
                            // fields equal to 1 become true flags.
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
                                    .setCommentCount(model.getComments())
                                    .setVideoWidth(videoWidth)
                                    .setVideoHeight(videoHeight)
                                    .setSubscribed(model.getSubscribed())
                                    .build();

                            getCurrentDataStore().getItems().add(post);
                        }
                        notifyItemRangeInserted(startIdx, jsonItems.size());


                        // With a page size of 10, a response of 11 shows 10 and moves to the next
                        // page, while 10 or fewer, for example 4, marks the end.
                        if(jsonModelCount <= maxCount) {
                            allLoaded();
                        }

                        if(jsonModelCount > maxCount) {
                            getCurrentDataStore().setPageCount(getCurrentDataStore().getPageCount() + 1);
                        }

                        // Loading ends and completion is reported only after the items and paging
                        // state are final.
                        getCurrentDataStore().setLoading(false);
                        fetchingDataDone();
                    }

                    // Empties the store and redraws the whole list ahead of the new first page.
                    void clearItems() {
                        getCurrentDataStore().clearItems();
                        notifyDataSetChanged();
                    }
                },
                new RetroLoadErrorListener() {
                    // The 401 path runs only when the context is an AbstractValdavoActivity. Any
                    // other status, or any other context, gets only the base listener's handling.
                    @Override
                    public void onErrorResponse(int statusCode) {
                        // The base handling runs for every status before the 401 check.
                        super.onErrorResponse(statusCode);
                        // on 401 refresh the token and reload the list if that worked
                        if(statusCode == 401) {
                            if(context instanceof AbstractValdavoActivity) {
                                // The dialog is dismissed in every branch: in the token callback,
                                // or at once when neither a user nor a guest is logged in.
                                SimpleProgressDialog p = SimpleProgressDialog.show(context, null);
                                ((AbstractValdavoActivity)context).executor.execute( ()->{
                                    if ((AccountManager.getInstance().isLoggedIn(ValdavoApp.getAppContext()))){
                                        // A signed-in user refreshes with the auth refresh token;
                                        // on success, refresh restarts the list from page 1.
                                        AccountManager.getInstance().startGetRefreshToken(ValdavoApp.getAppContext(), AuthClientManager.getAuthRefreshToken(ValdavoApp.getAppContext()), retToken -> {
                                            p.dismiss();
                                            if (retToken) {
                                                refresh();
                                            }
                                        }, "Auth");
                                    }else if (AccountManager.getInstance().isGuestLoggedIn(ValdavoApp.getAppContext())){
                                        // A guest refreshes with the guest refresh token instead,
                                        // with the same reload on success.
                                        AccountManager.getInstance().startGetRefreshToken(ValdavoApp.getAppContext(), AuthClientManager.getGuestRefreshToken(ValdavoApp.getAppContext()), retToken -> {
                                            p.dismiss();
                                            if (retToken) {
                                                refresh();
                                            }
                                        }, "Guest");
                                    }else{
                                        p.dismiss();
                                    }
                                });
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void fetchDataCancel() {
        // There is nothing to cancel before the first fetch.
        if(networkRequest != null) {
            networkRequest.cancel();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only post cards receive the attach notice; other holders get just the base handling.
        if(holder instanceof ParallaxPostViewHolder) {
            ((ParallaxPostViewHolder)holder).onAttachedToParent();
        }
    }

}
