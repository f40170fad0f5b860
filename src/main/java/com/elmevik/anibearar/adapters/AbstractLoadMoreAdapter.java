/*
 * Base RecyclerView adapter for lists that load page by page. Items live in an AdapterLoadData
 * store kept under key 0 of a SparseArray, and a trailing load-more row shows while the store
 * allows more loading. refresh() resets the store, clears the view and calls loadMore(). If the
 * store allows it, loadMore() marks the store loading, cancels any pending request and calls the
 * subclass's fetchData(). The inner response listeners parse each reply, clear items on page 1,
 * append the new models, then either advance the page count or call allLoaded(), and finish
 * through fetchingDataDone(), which tells the OnRefreshDoneListener. The error listeners end the
 * loading state the same way, and some also map error codes to click actions that close the
 * hosting Activity.
 */
package com.elmevik.anibearar.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valdavo.andauthclientproject.AuthClientManager;
import com.elmevik.anibearar.AbstractValdavoActivity;
import com.elmevik.anibearar.PageDepthActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.utils.AdapterLoadData;
import com.elmevik.anibearar.bus.SearchBadgeEvent;
import com.elmevik.anibearar.dao.parsers.AbstractJsonModelParser;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponsePost;
import com.elmevik.anibearar.models.responses.ResponseUser;
import com.elmevik.anibearar.models.responses.ResponseUsers;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;
import com.elmevik.stringhelper.StringHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the model type held in the store. onCreateViewHolder here only builds the load-more row and
 * throws for any other type, so a subclass that shows item rows has to override it together with
 * onBindViewHolder.
 */
public abstract class AbstractLoadMoreAdapter<T> extends RecyclerView.Adapter {
    private static final String TAG = "elmevik:" + AbstractLoadMoreAdapter.class.getSimpleName();

    public final Context context;
    protected final OnRefreshDoneListener onRefreshDoneListener;
    /**
     * Only key 0 is ever put or read in this class, so every store accessor here resolves to that
     * single AdapterLoadData.
     */
    protected SparseArray<AdapterLoadData<T>> loadDataStores = new SparseArray<>();

    /**
     * The load-more row needs no binding, so this is left empty for subclasses to override for
     * their own rows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }


    /**
     * The store is put before init() runs, because init() reads it through getCurrentDataStore().
     * init() is public and can be overridden, and any override runs before the subclass's own
     * field initializers.
     */
    protected AbstractLoadMoreAdapter(Context context, OnRefreshDoneListener onRefreshDoneListener) {
        this.context = context;
        this.onRefreshDoneListener = onRefreshDoneListener;


        loadDataStores.put(0, new AdapterLoadData<>());
        init();
    }

    /**
     * Delegates the reset to the current store; refresh() depends on this running before it
     * notifies the view and starts a new load.
     */
    public void init() {
        getCurrentDataStore().init();
    }

    public AdapterLoadData<T> getCurrentDataStore() {
        return loadDataStores.get(0);
    }

    /**
     * Returns null when the store holds no items. Otherwise position indexes the item list
     * directly with no header offset, so callers pass an item index rather than an adapter
     * position; an index past the end throws from the list.
     */
    public T getCurrentData(int position) {
        if (loadDataStores.get(0).getItems().size() > 0)
            return loadDataStores.get(0).getItems().get(position);
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.LOAD_MORE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_loadmore, parent, false);
            return new LoadMoreViewHolder(v);
        } else {
            throw new RuntimeException("this should be called only when viewType is LOAD_MORE");
        }
    }

    /**
     * Anything past the last item, counting the header rows, is the load-more row. Example: 3
     * items and 1 header give the limit (3 - 1) + 1 = 3, so positions 0 to 3 are ITEM and position
     * 4 is LOAD_MORE. Header rows also come back as ITEM, so subclasses with headers have to tell
     * them apart themselves.
     */
    @Override
    public int getItemViewType(int position) {
        if (position > (getCurrentDataStore().getItems().size() - 1) + getAdditionalICountPriorToItems())
            return ViewType.LOAD_MORE;
        else
            return ViewType.ITEM;
    }

    /**
     * Counts header rows, plus items, plus one load-more row while the store has load-more
     * enabled. Example: 3 items, 1 header and load-more on give 5. A missing store or a null item
     * list yields 0.
     */
    @Override
    public int getItemCount() {
        if (getCurrentDataStore() == null)
            return 0;
        else if (getCurrentDataStore().getItems() == null)
            return 0;

        return getCurrentDataStore().getItems().size() + (getCurrentDataStore().isLoadMoreEnabled() ? 1 : 0) + getAdditionalICountPriorToItems();
    }

    /**
     * An empty list only counts as empty once the store reports everything loaded, so a list that
     * is still fetching its first page is not reported empty.
     */
    public boolean isEmpty() {
        return getCurrentDataStore() != null && getCurrentDataStore().getItems() != null && getCurrentDataStore().isAllLoaded() && getCurrentDataStore().getItems().size() == 0;
    }

    public boolean isLoading() {
        return getCurrentDataStore().isLoading();
    }

    /**
     * The view is notified between the reset and the fetch so that stale rows disappear at once
     * instead of waiting for the reply.
     */
    public void refresh() {
        init();

        notifyDataSetChanged();

        loadMore();
    }

    /**
     * The previous request is cancelled before a new one starts, so that two replies never append
     * to the same store. When loading is not allowed, fetchingDataDone() still runs, so the
     * caller's refresh indicator is always ended.
     */
    public void loadMore() {
        if (canLoad()) {
            getCurrentDataStore().setLoading(true);
            fetchDataCancel();
            fetchData();
        } else {
            fetchingDataDone();
        }
    }

    /**
     * Subclasses can override this to add their own conditions on top of the store's check.
     */
    protected boolean canLoad() {
        return getCurrentDataStore().canLoad();
    }

    /**
     * The removed position is the item count plus the header rows, which is where getItemViewType
     * placed the load-more row. Example: 3 items and 1 header remove position 4.
     */
    protected void allLoaded() {
        getCurrentDataStore().allLoaded();

        notifyItemRemoved((getCurrentDataStore().getItems().size()) + getAdditionalICountPriorToItems());
    }


    protected abstract void fetchData();

    public abstract void fetchDataCancel();

    /**
     * The single place where completion reaches the OnRefreshDoneListener; every success path,
     * skipped load and most error paths end here.
     */
    protected void fetchingDataDone() {
        onRefreshDoneListener.onRefreshDone();
    }

    /**
     * If the item is observable and this adapter observes it, the adapter unregisters first so the
     * removed item stops calling back. An index of -1 means the item wasn't found, and a full
     * refresh is sent instead of a targeted removal. The returned index is an item index without
     * the header offset.
     */
    public int removeItem(T feed) {

        if (feed instanceof WeakReferenceObservable && this instanceof WeakReferenceObserver) {
            ((WeakReferenceObservable) feed).unregisterObserver((WeakReferenceObserver) this);
        }

        int index = getCurrentDataStore().removeItemAndGetIndex(feed);
        if (index > -1)
            notifyItemRemoved(getAdditionalICountPriorToItems() + index);
        else
            notifyDataSetChanged();

        return index;
    }

    /**
     * The number of rows placed before the first item. Every position computed in this class,
     * including the insert start points and the load-more position, adds this offset.
     */
    protected int getAdditionalICountPriorToItems() {
        return 0;
    }

    public String getTitle() {
        return "";
    }

    /**
     * Plain holder for the inflated recyclerview_loadmore layout; nothing is bound to it.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View v) {
            super(v);
        }
    }


    /**
     * Handles typed replies. Its T is its own type parameter and is separate from the adapter's T,
     * which is why getLoadDataStore() has to cast the shared store.
     */
    public abstract class RetroListResponseListener<T> extends NetworkListener.RetroGenericResopnseListener<T> {

        /**
         * maxCount is the page size; listsCount holds how many entries the last reply contributed
         * after capping.
         */
        private int maxCount = 10;
        private int listsCount = 0;

        protected int getMaxCount() {
            return maxCount;
        }

        /**
         * Example with a page size of 10: a reply with 10 entries appends 10 items and moves to
         * the next page. A reply with 7 entries appends 7 and calls allLoaded(). A reply with 15
         * entries appends only the first 10.
         */
        @Override
        public void onResponse(T response) {
            super.onResponse(response);

            //최초, 갖고있던 값을 지워준다
            if (getCurrentDataStore().getPageCount() == 1) {
                clearItems();
            }

            // If counting the entries fails, the reply is treated as an empty page, which then
            // ends paging through allLoaded() below.
            try {
                listsCount = getListsCount(response);
            } catch (Exception e) {
                listsCount = 0;
            }

            if (listsCount >= maxCount) { //어차피 10개를 채우지 못하면 하나의 페이징과정이 끝나서 page Count를 추가 할 필요가 없다
                // The cap keeps any entries beyond the page size out of the list, so at most
                // maxCount items are appended per reply.
                listsCount = maxCount; //예외처리
                getLoadDataStore().setPageCount(getLoadDataStore().getPageCount() + 1);
            }

            // Taken before appending, so this is the adapter position of the first new item,
            // header offset included. Example: 10 existing items and no headers start the insert
            // at 10.
            int startPoint = getLoadDataStore().getItems().size() + getAdditionalICountPriorToItems();
            for (int i = 0; i < listsCount; i++) {
                T model = getDataWithCreate(response, i);
                getLoadDataStore().getItems().add(model);
            }

            // The insert is reported before allLoaded(), so the load-more position that
            // allLoaded() removes already accounts for the new items.
            notifyItemRangeInserted(startPoint, listsCount);

            // Check if all loaded
            if (listsCount < maxCount) {
                allLoaded();
            }

            getLoadDataStore().setLoading(false);
            fetchingDataDone();
        }

        private void clearItems() {
            getLoadDataStore().clearItems();
            notifyDataSetChanged();
        }

        /**
         * The double cast through the raw type bridges this listener's own T to the adapter's T;
         * both refer to the same store.
         */
        @SuppressWarnings("unchecked")
        protected AdapterLoadData<T> getLoadDataStore() {
            return (AdapterLoadData<T>) (AdapterLoadData) getCurrentDataStore();
        }

        /**
         * Reads "post_idx" from the object; if the key is missing or unreadable, it prints the
         * trace and falls back to "0".
         */
        protected String getlastLoadedIdx(JSONObject jbc) {
            try {
                return jbc.getString("post_idx");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "0";
        }


        /**
         * Parse additional information from the response.
         */
        protected void parseAdditionalInfo(JSONObject jbtMain) throws JSONException {

        }

        /**
         * Returns how many entries the reply holds. onResponse calls getDataWithCreate once for
         * each index below this count, after capping it at maxCount.
         */
        protected abstract int getListsCount(T response);

        protected abstract String getLastIdx(T response, int i);

        /**
         * Builds the model for entry i of the reply; the result is appended to the store as is.
         */
        protected abstract T getDataWithCreate(T response, int i);

        protected boolean shouldNotifyChange() {
            return true;
        }

    }

    /**
     * Expects ResponseUsers replies. getListsCount returns 0 for any other type, so the unchecked
     * casts in the other two methods are never reached for such replies.
     */
    public class RetroUserListResponseListener<T> extends RetroListResponseListener<T> {
        @Override
        protected T getDataWithCreate(T response, int i) {
            // subscriber_count becomes the follower count and subscribee_count becomes the
            // following count.
            ResponseUser jbc = ((ResponseUsers) response).getUsers().get(i);
            return (T) User.Builder.getBuilder(jbc.getUser_idx())
                    .setNickname(jbc.getNickname())
                    .setImageSet(jbc.isPhoto())
                    .setFollowing(jbc.isFollowing())
                    .setPostCount(jbc.getPost_count())
                    .setFollowerCount(jbc.getSubscriber_count())
                    .setFollowingCount(jbc.getSubscribee_count())
                    .setProfileUrl(jbc.getProfileUrl())
                    .build();
        }

        @Override
        protected int getListsCount(T response) {
            if (response instanceof ResponseUsers)
                return ((ResponseUsers) response).getUsers().size();
            else
                return 0;
        }

        @Override
        protected String getLastIdx(T response, int i) {
            return ((ResponseUsers) response).getUsers().get(i).getUser_idx();
        }
    }

    /**
     * Expects ResponseNewPosts replies. As with the user variant, a different reply type counts as
     * 0 entries, so no cast is ever attempted on it.
     */
    public class RetroPostListResponseListener<T> extends RetroListResponseListener<T> {
        @Override
        protected T getDataWithCreate(T response, int i) {
            ResponsePost jbc = ((ResponseNewPosts) response).getPosts().get(i);

            int videoWidth = 0;
            int videoHeight = 0;
            // The size is read as width, then "x", then height. Example: "1280x720" gives a width
            // of 1280 and a height of 720. An empty value or the literal text "null" skips
            // parsing. A value without "x" or with non-numeric parts throws inside the try,
            // leaving both dimensions at 0.
            String videoSizeString = jbc.getVideoSize();
            if (!StringHelper.isNullOrEmpty(videoSizeString) && !videoSizeString.equals("null")) {
                try {
                    int indexOfX = videoSizeString.indexOf("x");
                    String videoWidthString = videoSizeString.substring(0, indexOfX);
                    String videoHeightString = videoSizeString.substring(indexOfX + 1);
                    videoWidth = Integer.parseInt(videoWidthString);
                    videoHeight = Integer.parseInt(videoHeightString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The author is built only from the fields the post reply carries, so post and
            // follower counts are not set here.
            User user = User.Builder.getBuilder(jbc.getUserId())
                    .setNickname(jbc.getNickname())
                    .setImageSet(jbc.isPhoto())
                    .setFollowing(jbc.isFollowing())
                    .setProfileUrl(jbc.getProfileUrl())
                    .build();

            // The post id fills both the post's own id and its original-post index.
            return (T) Post.Builder.getBuilder(jbc.getPostId())
                    .setUser(user)
                    .setContent(jbc.getDoc())
                    .setLikeCount(jbc.getLikeCount())
                    .setViewCount(jbc.getViewCount())
                    .setRegisteredTime(jbc.getRegDate())
                    .setVideoUrl(jbc.getVideoUrl())
                    .setPostPublic(jbc.isPostPublic())
                    .setMyLike(jbc.isMyLike())
                    .setMyFavorite(jbc.isMyFavorite())
                    .setOriginalPostIdx(jbc.getPostId())
                    .setVideoWidth(videoWidth)
                    .setVideoHeight(videoHeight)
                    .setThumbnails(jbc.getThumbnails())
                    .setCommentCount(jbc.getComments())
                    .setSubscribed(jbc.getSubscribed())
                    .build();
        }

        @Override
        protected int getListsCount(T response) {
            if (response instanceof ResponseNewPosts)
                return ((ResponseNewPosts) response).getPosts().size();
            else
                return 0;
        }

        @Override
        protected String getLastIdx(T response, int i) {
            return ((ResponseNewPosts) response).getPosts().get(i).getPostId();
        }
    }


    /**
     * Handles raw JSON string replies. The array under the parser's key decides paging: more than
     * maxCount entries means another page exists. In that case the final entry is dropped and the
     * page count advances; otherwise allLoaded() ends paging. Example with a page size of 10: 11
     * entries add 10 items and advance the page, while 10 entries add 10 items and mark the list
     * fully loaded.
     */
    public class RListResponseListener extends NetworkListener.RetroResponseListener<String> {

        private int maxCount = 10;
        private int jsonModelCount = 0;
        /**
         * The parser supplies the JSON key of the array and turns each object into a model of the
         * adapter's T.
         */
        private AbstractJsonModelParser<T> jsonModelParser;

        public RListResponseListener(AbstractJsonModelParser jsonModelParser) {
            try {
                this.jsonModelParser = jsonModelParser;
            } catch (ClassCastException e) {
            }
        }

        /**
         * Lets subclasses change the page size used for the paging decision in onResponse.
         */
        protected void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        protected int getMaxCount() {
            return maxCount;
        }

        protected int getJsonModelCount() {
            return jsonModelCount;
        }

        /**
         * jsonModelCount changes only when a non-empty array arrives, so this stays true until the
         * first such reply and then reflects the last non-empty one.
         */
        protected boolean isJsonModelNull() {
            return jsonModelCount == 0;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);

            //최초, 갖고있던 값을 지워준다
            if (getCurrentDataStore().getPageCount() == 1) {
                clearItems();
            }

            try {
                JSONObject jsonObject = new JSONObject(response);
                // getJSONArray throws if the key is missing or isn't an array. That lands in the
                // catch below and ends paging.
                JSONArray jsonArray = jsonObject.getJSONArray(jsonModelParser.getKey());
                if (jsonArray != null && jsonArray.length() != 0) {

                    jsonModelCount = jsonArray.length();

                    if (jsonModelCount > maxCount) {
                        jsonArray.remove(jsonArray.length() - 1);
                    }

                    // This is the adapter position of the first appended item, taken before the
                    // loop, with the header rows included.
                    int startPoint = getLoadDataStore().getItems().size() + getAdditionalICountPriorToItems();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jbc = jsonArray.getJSONObject(i);
                        T item = jsonModelParser.parseData(jbc);
                        getLoadDataStore().getItems().add(item);
                    }

                    notifyItemRangeInserted(startPoint, jsonArray.length());

                    // Check if all loaded
                    if (jsonModelCount <= maxCount) {
                        allLoaded();
                    }

                    if (jsonModelCount > maxCount) {
                        getCurrentDataStore().setPageCount(getCurrentDataStore().getPageCount() + 1);
                    }

                } else {
                    // An empty array means nothing more exists, so paging ends and the loading
                    // state is cleared.
                    allLoaded();
                    getCurrentDataStore().setLoading(false);
                    fetchingDataDone();

                }
            } catch (JSONException e) {
                allLoaded();
            } finally {
                // Runs for every outcome, so the loading flag is cleared and completion is
                // reported even after a parse failure.
                getLoadDataStore().setLoading(false);
                fetchingDataDone();
            }
        }

        private void clearItems() {
            getLoadDataStore().clearItems();
            notifyDataSetChanged();
        }

        /**
         * Unlike the typed listener, this one uses the adapter's own T, so the store is returned
         * without a cast.
         */
        protected AdapterLoadData<T> getLoadDataStore() {
            return getCurrentDataStore();
        }

        protected String getlastLoadedIdx(JSONObject jbc) {
            try {
                return jbc.getString("post_idx");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "0";
        }


        /**
         * Parse additional information from the response.
         */
        protected void parseAdditionalInfo(JSONObject jbtMain) throws JSONException {

        }


        protected boolean shouldNotifyChange() {
            return true;
        }

    }

    /**
     * Same paging rules as RListResponseListener, with one addition: each non-empty reply also
     * posts a SearchBadgeEvent on the default EventBus.
     */
    public class SearchTagListResponseListener extends NetworkListener.RetroResponseListener<String> {

        private int maxCount = 10;
        private int jsonModelCount = 0;
        private AbstractJsonModelParser<T> jsonModelParser;

        public SearchTagListResponseListener(AbstractJsonModelParser jsonModelParser) {
            try {
                this.jsonModelParser = jsonModelParser;
            } catch (ClassCastException e) {
            }
        }

        protected void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        protected int getMaxCount() {
            return maxCount;
        }

        protected int getJsonModelCount() {
            return jsonModelCount;
        }

        protected boolean isJsonModelNull() {
            return jsonModelCount == 0;
        }

        @Override
        public void onResponse(String response) {
            super.onResponse(response);

            //최초, 갖고있던 값을 지워준다
            if (getCurrentDataStore().getPageCount() == 1) {
                clearItems();
            }

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray(jsonModelParser.getKey());
                if (jsonArray != null && jsonArray.length() != 0) {

                    jsonModelCount = jsonArray.length();

                    if (jsonModelCount > maxCount) {
                        jsonArray.remove(jsonArray.length() - 1);
                    }
                    // The event goes out once per non-empty reply, before its items are parsed or
                    // appended.
                    if (jsonModelCount > 0)
                        EventBus.getDefault().post(new SearchBadgeEvent(0, true));

                    int startPoint = getLoadDataStore().getItems().size() + getAdditionalICountPriorToItems();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jbc = jsonArray.getJSONObject(i);
                        T item = jsonModelParser.parseData(jbc);
                        getLoadDataStore().getItems().add(item);
                    }

                    notifyItemRangeInserted(startPoint, jsonArray.length());

                    // Check if all loaded
                    if (jsonModelCount <= maxCount) {
                        allLoaded();
                    }

                    if (jsonModelCount > maxCount) {
                        getCurrentDataStore().setPageCount(getCurrentDataStore().getPageCount() + 1);
                    }

                } else {
                    allLoaded();
                    getCurrentDataStore().setLoading(false);
                    fetchingDataDone();

                }
            } catch (JSONException e) {
                allLoaded();
            } finally {
                getLoadDataStore().setLoading(false);
                fetchingDataDone();
            }
        }

        private void clearItems() {
            getLoadDataStore().clearItems();
            notifyDataSetChanged();
        }

        protected AdapterLoadData<T> getLoadDataStore() {
            return getCurrentDataStore();
        }

        protected String getlastLoadedIdx(JSONObject jbc) {
            try {
                return jbc.getString("post_idx");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "0";
        }


        /**
         * Parse additional information from the response.
         */
        protected void parseAdditionalInfo(JSONObject jbtMain) throws JSONException {

        }


        protected boolean shouldNotifyChange() {
            return true;
        }

    }


    /**
     * A failed page request ends the loading state and the refresh; the error itself gets the
     * base handling only.
     */
    public class RetroLoadErrorListener extends NetworkListener.RetroErrorListener {
        @Override
        public void onErrorResponse(int errorCode) {
            // Unlike the other error listeners, this one does not call allLoaded(), so the
            // load-more row stays in the list after the failure.
            super.onErrorResponse(errorCode);
            getCurrentDataStore().setLoading(false);
            fetchingDataDone();
        }
    }

    public class RetroErrorResponseListener extends NetworkListener.RetroErrorListener {

        /**
         * When set, this is the post that the close action blocks before leaving; the no-argument
         * constructor leaves it null, and then only the close happens.
         */
        String postIdx;

        public RetroErrorResponseListener(String postIdx) {
            this.postIdx = postIdx;
        }

        public RetroErrorResponseListener() {

        }

        @Override
        public void onErrorResponse(int errorCode) {
            // Every error first ends loading, reports completion and removes the load-more row,
            // before the code-specific handling below.
            super.onErrorResponse(errorCode);
            getCurrentDataStore().setLoading(false);
            onRefreshDoneListener.onRefreshDone();
            allLoaded();

            // Each of the listed codes gets the same click action, and the map is handed to the
            // base handler in the non-401 branch.
            HashMap<Integer, View.OnClickListener> map = new HashMap<Integer, View.OnClickListener>();
            map.put(411, getOnClickListener());
            map.put(421, getOnClickListener());
            map.put(426, getOnClickListener());
            map.put(422, getOnClickListener());
            // 401: the access token has expired, refresh it
            if (errorCode == 401) {
                if (context instanceof AbstractValdavoActivity) {
                    SimpleProgressDialog progressDialog = SimpleProgressDialog.show(context, null);

                    AbstractValdavoActivity abstractValdavoActivity = (AbstractValdavoActivity) context;
                    // The token refresh runs on the activity's executor. A logged-in account uses
                    // the auth refresh token, a guest uses the guest token, and anyone else only
                    // dismisses the dialog. After a successful refresh the list is reloaded from
                    // scratch through refresh(), and every branch dismisses the progress dialog.
                    abstractValdavoActivity.executor.execute(() -> {
                        if (AccountManager.getInstance().isLoggedIn(context)) {
                            AccountManager.getInstance().startGetRefreshToken(context, AuthClientManager.getAuthRefreshToken(context), b -> {
                                if (b) {
                                    onRefreshDoneListener.onRefreshDone();
                                    refresh();

                                    progressDialog.dismiss();
                                } else {
                                    progressDialog.dismiss();
                                }
                            }, "Auth");
                        } else if (AccountManager.getInstance().isGuestLoggedIn(context)) {
                            AccountManager.getInstance().startGetRefreshToken(context, AuthClientManager.getGuestRefreshToken(context), b -> {
                                if (b) {
                                    onRefreshDoneListener.onRefreshDone();
                                    refresh();

                                    progressDialog.dismiss();
                                } else {
                                    progressDialog.dismiss();
                                }
                            }, "Guest");
                        } else {
                            progressDialog.dismiss();
                        }
                    });
                }
            } else {
                super.onErrorResponse(context, errorCode, map);
            }
        }

        /**
         * Does nothing unless the context is an Activity. Otherwise it blocks the post named by
         * postIdx when ModelManager has it, then closes the screen, using closeActivity() for a
         * PageDepthActivity and finish() for any other Activity.
         */
        protected View.OnClickListener getOnClickListener() {
            return v -> {
                if (context instanceof Activity) {
                    if (postIdx != null) {
                        Post post = ModelManager.getInstance().getPost(postIdx);
                        if (post != null) {
                            post.block(context);
                        }
                    }
                    if (context instanceof PageDepthActivity)
                        ((PageDepthActivity) context).closeActivity();
                    else
                        ((Activity) context).finish();
                }
            };
        }
    }

    /**
     * Ends loading, reports completion and removes the load-more row, with no code-specific
     * handling.
     */
    public class RetroErrorResponseListAllLoadedListener extends NetworkListener.RetroErrorListener {
        @Override
        public void onErrorResponse(int errorCode) {
            super.onErrorResponse(errorCode);
            getCurrentDataStore().setLoading(false);
            onRefreshDoneListener.onRefreshDone();
            allLoaded();
        }
    }


    /**
     * Same code-to-action mapping as RetroErrorResponseListener but built on
     * NetworkListener.ErrorResponseListener. It has no 401 branch, and its click action only
     * closes the screen without blocking any post.
     */
    public class ErrorResponseListener extends NetworkListener.ErrorResponseListener {
        @Override
        public void onErrorResponse(int errorCode) {
            super.onErrorResponse(errorCode);
            getCurrentDataStore().setLoading(false);
            onRefreshDoneListener.onRefreshDone();
            allLoaded();

            HashMap<Integer, View.OnClickListener> map = new HashMap<Integer, View.OnClickListener>();
            map.put(411, getOnClickListener());
            map.put(421, getOnClickListener());
            map.put(426, getOnClickListener());
            map.put(422, getOnClickListener());
            super.onErrorResponse(context, errorCode, map);
        }

        /**
         * Prefers closeActivity() for a PageDepthActivity and falls back to finish() for any other
         * Activity; any other context is left alone.
         */
        private View.OnClickListener getOnClickListener() {
            return v -> {
                if (context instanceof PageDepthActivity)
                    ((PageDepthActivity) context).closeActivity();
                else if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            };
        }
    }


    /**
     * The ErrorResponseListener-based counterpart of RetroErrorResponseListAllLoadedListener: it
     * ends loading, reports completion and removes the load-more row.
     */
    public class ErrorResponseListAllLoadedListener extends NetworkListener.ErrorResponseListener {
        @Override
        public void onErrorResponse(int errorCode) {
            super.onErrorResponse(errorCode);
            getCurrentDataStore().setLoading(false);
            onRefreshDoneListener.onRefreshDone();
            allLoaded();
        }
    }

    /**
     * ITEM and LOAD_MORE are the only values getItemViewType returns here. Because
     * onCreateViewHolder builds the load-more row for LOAD_MORE, a subclass adding its own row
     * types has to pick values other than 1.
     */
    public interface ViewType {
        int ITEM = 0;
        int LOAD_MORE = 1;
        int EMPTY = 522;
    }

}
