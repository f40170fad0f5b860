/*
 * Loads pages of posts for one meta entry (character, AR zone, or otherwise motion, keyed by
 * metaIdx) from the network and shows them as thumbnail rows after the rows the base adapter
 * places first. fetchData picks the PostDAO call by type and hands the response to parseItems.
 * parseItems turns each ResponsePost into a Post, appends it to the current data store and
 * notifies the inserted range, then either marks everything loaded or advances the page count.
 * While the store is empty, a single placeholder row replaces the normal rows. The running request
 * is kept so fetchDataCancel can stop it.
 */
package com.elmevik.anibearar.adapters.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.viewholders.HashtagPostsViewHolder;
import com.elmevik.anibearar.adapters.viewholders.UploadedPostThumbnailViewHolder;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.MetaType;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponsePost;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.stringhelper.StringHelper;

import java.util.List;

import retrofit2.Call;

public class MetaDataPostsAdapter extends AbstractPostsAdapter {
    private final Context context;

    /**
     * Page size sent with each request; a response with more than this many items signals that
     * another page exists (see parseItems).
     */
    private final int count = 10;
    private final String metaIdx;
    private final LocateListener locateListener;
    /**
     * Captured when the adapter is created and sent unchanged with each page request in fetchData,
     * so later pages are asked for against the same time as the first.
     */
    private String utcTime = TimeHelper.getCurrentTimeInUTCGoogle();

    /**
     * Latest request started by fetchData; each new fetch overwrites it, so only that one can be
     * cancelled.
     */
    private Call<ResponseNewPosts> networkRequest;

    private final MetaType type;
    private final String title;

    public MetaDataPostsAdapter(MetaType type, String title, String metaIdx, Context context, OnRefreshDoneListener onRefreshDoneListener, LocateListener listener, ActivityCommunicator activityCommunicator) {
        super(context, onRefreshDoneListener, listener, activityCommunicator);
        locateListener = listener;
        this.type = type;
        this.title = title;
        this.metaIdx = metaIdx;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 522 is the view type getItemViewType returns while the store is empty, so this inflates
        // the placeholder layout for that single row.
        if (viewType == 522){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_hashtagpost_empty, parent, false);
            return new HashtagPostsViewHolder(view);
        }
        else if(viewType == 1){
            // View type 1 is left to the base adapter to build.
            return super.onCreateViewHolder(parent, viewType);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_uploaded_thumbnail, parent, false);
            UploadedPostThumbnailViewHolder viewHolder;
            // Every other view type becomes a thumbnail row; the number passed to the holder is
            // picked from type (8, 7 or 6), and the holder also gets the title and metaIdx.
            if(type == MetaType.Arzone) {
                viewHolder = new UploadedPostThumbnailViewHolder(locateListener, view, 8, title, "", metaIdx);
            }
            else if(type == MetaType.Character){
                viewHolder = new UploadedPostThumbnailViewHolder(locateListener, view, 7, title, "", metaIdx);
            }
            else{
                viewHolder = new UploadedPostThumbnailViewHolder(locateListener, view, 6, title, "", metaIdx);
            }

            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UploadedPostThumbnailViewHolder) {
            // Adapter positions include the rows the base adapter places before the posts, so that
            // count is subtracted to get the store index; with one leading row, position 3 maps to
            // item 2. Leading rows give a negative index and are skipped.
            final int itemIndex = holder.getAdapterPosition() - super.getAdditionalICountPriorToItems();
            if (itemIndex >= 0) {
                Post post = (Post) getCurrentDataStore().getItems().get(itemIndex);
                ((UploadedPostThumbnailViewHolder) holder).bindData(post, itemIndex);
            }
        }
    }

    @Override
    public int getItemViewType(int position){
        // When empty, every position gets the placeholder type, which matches the count of 1 from
        // getItemCount.
        if(isEmpty()){
            return 522;
        }
        else{
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount(){
        if(isEmpty()){
            // Exactly one row, so the placeholder shows instead of a blank list.
            return 1;
        }
        else{
            return super.getItemCount();
        }
    }

    @Override
    protected void fetchData() {
        // Each branch sends the same arguments (metaIdx, utcTime, current page, page size) to a
        // different PostDAO call: Character uses getBrandPosts, Arzone uses getArZonePosts, and
        // any other type uses getMotionPosts.
        if (type == MetaType.Character) {
            this.networkRequest = new PostDAO(context).getBrandPosts(this.metaIdx, this.utcTime, this.getCurrentDataStore().getPageCount(), this.count, new NetworkListener.RetroGenericResopnseListener<ResponseNewPosts>() {
                @Override
                public void onResponse(ResponseNewPosts response) {
                    // The base listener's handling runs first, then the posts are parsed.
                    super.onResponse(response);
                    parseItems(response.getPosts());
                }
            }, new RetroLoadErrorListener());
        } else if (type == MetaType.Arzone) {
            this.networkRequest = new PostDAO(context).getArZonePosts(this.metaIdx, this.utcTime, this.getCurrentDataStore().getPageCount(), this.count, new NetworkListener.RetroGenericResopnseListener<ResponseNewPosts>() {
                @Override
                public void onResponse(ResponseNewPosts response) {
                    super.onResponse(response);
                    parseItems(response.getPosts());
                }
            }, new RetroLoadErrorListener());
        } else {
            this.networkRequest = new PostDAO(context).getMotionPosts(this.metaIdx, this.utcTime, this.getCurrentDataStore().getPageCount(), this.count, new NetworkListener.RetroGenericResopnseListener<ResponseNewPosts>() {
                @Override
                public void onResponse(ResponseNewPosts response) {
                    super.onResponse(response);
                    parseItems(response.getPosts());
                }
            }, new RetroLoadErrorListener());
        }
    }

    @Override
    public void fetchDataCancel() {
        if (this.networkRequest != null) {
            this.networkRequest.cancel();
        }
    }

    private void parseItems(List<ResponsePost> items) {
        // A missing or empty list ends paging: the list is marked all loaded and loading is
        // finished without touching the existing items.
        if (items == null || items.size() == 0) {
            allLoaded();
            getCurrentDataStore().setLoading(false);
            fetchingDataDone();
            return;
        }

        // Page 1 replaces whatever was shown; later pages append.
        if (getCurrentDataStore().getPageCount() == 1) {
            clearItems();
        }

        // The size is taken before the extra item is dropped, because the checks at the end depend
        // on whether more than count items arrived.
        int fetched = items.size();
        if (fetched > this.count) {
            // an extra item beyond the page size means another page exists; drop it
            items.remove(items.size() - 1);
        }

        // Example: 10 items held and 1 row before the items gives 10 + 1 = 11.
        final int positionStart = getCurrentDataStore().getItems().size() + super.getAdditionalICountPriorToItems();

        for (ResponsePost item : items) {
            String videoSize = item.getVideoSize();
            int width = 0;
            int height = 0;
            // videoSize is read as WIDTHxHEIGHT: "720x1280" gives delimiter 3, width 720 and
            // height 1280. A value without "x" makes indexOf return -1, so substring throws, as
            // does a part that is not a number; the exception is caught and both stay 0. The
            // literal string "null" is skipped like an empty one.
            if (!StringHelper.isNullOrEmpty(videoSize) && !videoSize.equals("null")) {
                try {
                    int delimiter = videoSize.indexOf("x");
                    String widthString = videoSize.substring(0, delimiter);
                    String heightString = videoSize.substring(delimiter + 1);
                    width = Integer.parseInt(widthString);
                    height = Integer.parseInt(heightString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Photo, privacy and the like and favorite flags arrive as ints; only the value 1 maps
            // to true.
            User user = User.Builder.getBuilder(item.getUserId())
                    .setNickname(item.getNickname())
                    .setImageSet(item.getPhoto() == 1)
                    .setProfileUrl(item.getProfileUrl())
                    .build();

            // The post id fills both the post id and the original post index.
            Post post = Post.Builder.getBuilder(item.getPostId())
                    .setUser(user)
                    .setContent(item.getDoc())
                    .setLikeCount(item.getLikeCount())
                    .setViewCount(item.getViewCount())
                    .setRegisteredTime(item.getRegDate())
                    .setVideoUrl(item.getVideoUrl())
                    .setPostPublic(item.getPrivacy() == 1)
                    .setMyLike(item.getMyLike() == 1)
                    .setMyFavorite(item.getMyFavorite() == 1)
                    .setOriginalPostIdx(item.getPostId())
                    .setThumbnails(item.getThumbnails())
                    .setCommentCount(item.getComments())
                    .setVideoWidth(width) // null 값이 올때가 있으니 ㅋㅋ
                    .setVideoHeight(height)
                    .setSubscribed(item.getSubscribed())
                    .build();

            // Posts are appended in response order after the existing items, so they line up with
            // positionStart.
            getCurrentDataStore().getItems().add(post);
        }
        // items.size() is taken after any drop, so at most count rows are reported as inserted.
        notifyItemRangeInserted(positionStart, items.size());

        // With count 10, 11 fetched keeps 10, skips allLoaded and moves to the next page; 7
        // fetched adds all 7 and marks everything loaded without advancing the page.
        if (fetched <= this.count) {
            allLoaded();
        }

        if (fetched > this.count) {
            getCurrentDataStore().setPageCount(getCurrentDataStore().getPageCount() + 1);
        }

        // Loading is cleared and the base adapter is told the fetch finished, the same as on the
        // empty path.
        getCurrentDataStore().setLoading(false);
        fetchingDataDone();
    }

    private void clearItems() {
        getCurrentDataStore().clearItems();
        // A full change is signalled because all posts are removed at once before the new page is
        // appended.
        notifyDataSetChanged();
    }

}
