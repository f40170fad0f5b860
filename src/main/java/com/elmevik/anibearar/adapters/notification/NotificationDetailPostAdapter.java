/*
 * Shows the single post that a notification points to, in a load-more list. fetchData requests
 * that post by postIdx through PostDAO. The success listener turns the one ResponseDetailPost into
 * a Post, parsing its "WIDTHxHEIGHT" video size and building its User. The error listener maps
 * some HTTP status codes to a dialog sent over EventBus, whose confirm button finishes the
 * activity. When loading has finished with no items, getItemCount and getItemViewType collapse the
 * list to one empty-state row.
 */
package com.elmevik.anibearar.adapters.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter;
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray;
import com.elmevik.anibearar.adapters.viewholders.NotificationPostEmptyViewHolder;
import com.elmevik.anibearar.adapters.viewholders.VideoViewHolder;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.ResponseDetailPost;
import com.elmevik.anibearar.models.responses.ResponsePost;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.elmevik.anibearar.viewbinders.post.PostContentListViewBinder;
import com.elmevik.anibearar.viewbinders.post.PostDateViewStatViewBinder;
import com.elmevik.anibearar.viewbinders.post.PostMenuViewBinder;
import com.elmevik.anibearar.viewbinders.user.AbstractUserTagViewBinder;
import com.elmevik.anibearar.viewbinders.user.UserTagViewBinderFactory;
import com.elmevik.stringhelper.StringHelper;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class NotificationDetailPostAdapter extends AbstractLoadMoreAdapter<Post> {
    /**
     * The pending detail request, kept so fetchDataCancel can cancel it. It stays null until
     * fetchData first runs.
     */
    private Call<ResponseDetailPost> networkRequest;
    /**
     * One play-state array shared by every detail holder this adapter creates, so video holders
     * read and write the same state.
     */
    private VideoPlayStateArray playStates = new VideoPlayStateArray();
    private String postIdx;
    private LocateListener locateListener;
    private ActivityCommunicator activityCommunicator;
    public NotificationDetailPostAdapter(String postIdx, ActivityCommunicator activityCommunicator,
                                         Context context, OnRefreshDoneListener refreshDoneListener, LocateListener locateListener) {
        super(context, refreshDoneListener);
        this.postIdx = postIdx;
        this.locateListener = locateListener;
        this.activityCommunicator = activityCommunicator;
    }
    /**
     * Extends the parent's view type codes. POST_EMPTY is the code getItemViewType returns for the
     * single empty-state row.
     */
    private interface ViewType extends AbstractLoadMoreAdapter.ViewType {
        int POST = 2;
        int POST_EMPTY = 5;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 1: 로딩 뷰는 상위 어댑터가 생성
        if (viewType == ViewType.POST_EMPTY) {
            // The empty-state holder gets postIdx along with its inflated layout.
            return new NotificationPostEmptyViewHolder(postIdx, LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notification_post_empty, parent, false));
        } if (viewType == 1) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            // Every remaining view type, including whatever super.getItemViewType returns for item
            // rows, gets a detail holder with the shared playStates.
            return new NotificationPostDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_post_list, parent, false), playStates);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // POST ViewHolder
        if (holder instanceof NotificationPostDetailViewHolder) {
            // The adapter position is shifted by the rows placed before the items. For example,
            // with one such row, adapter position 1 maps to item 0. A negative result, as for a
            // leading row or RecyclerView.NO_POSITION (-1), skips binding.
            int adjPosition = holder.getAdapterPosition() - getAdditionalICountPriorToItems();
            if (adjPosition >= 0) {
                Post item = getCurrentDataStore().getItems().get(adjPosition);
                ((NotificationPostDetailViewHolder) holder).bindData(item, position);
            }
        }
    }
    /**
     * 아이템 뷰 타입 체크하는 함수네
     */

    @Override
    public int getItemViewType(int position) {
        // The empty check comes first so the type agrees with the single row that getItemCount
        // reports in the same state.
        if (isPostEmpty()) {
            return ViewType.POST_EMPTY;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // In the empty state exactly one row is shown, whatever the parent would count for loading
        // rows.
        if (isPostEmpty()) {
            return 1;
        }
        return super.getItemCount();
    }

    private boolean isPostEmpty() {
        // Both conditions are needed: a store that has no items yet but is still loading is not
        // treated as empty, so the loading row can still appear.
        return getCurrentDataStore().isAllLoaded() && getCurrentDataStore().getItems().size() == 0;
    }

    @Override
    protected void fetchData() {
        // The returned Call replaces any earlier one, so only the latest request can be cancelled.
        networkRequest = new PostDAO(context).getDetailPost(postIdx, new RetroPostListResponseListener<>(), new RetroPostErrorResponseListener());
    }

    @Override
    public void fetchDataCancel() {
        // The null check covers a cancel that arrives before any fetch has started.
        if (networkRequest != null) {
            networkRequest.cancel();
        }
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.notify_title);
    }

    /**
     * Reads a detail response as a list of exactly one post.
     */
    public class RetroPostListResponseListener<T> extends RetroListResponseListener<T> {


        @Override
        protected T getDataWithCreate(T responseObj, int index) {
            // Assumes responseObj is a ResponseDetailPost; any other type fails this cast.
            ResponsePost postRes = ((ResponseDetailPost) responseObj).getPost();

            String videoSize = postRes.getVideoSize();
            int videoWidth = 0;
            int videoHeight = 0;
            // Empty values and the literal text "null" leave both sizes at 0. For example,
            // "1280x720" splits at the "x" into width 1280 and height 720. If there is no "x",
            // indexOf gives -1 and substring throws, which is caught and leaves 0x0. With "1280x",
            // the width parses before the height fails, giving 1280x0.
            if (!StringHelper.isNullOrEmpty(videoSize) && !videoSize.equals("null")) {
                try {
                    int delimiterIndex = videoSize.indexOf("x");
                    videoWidth = Integer.parseInt(videoSize.substring(0, delimiterIndex));
                    videoHeight = Integer.parseInt(videoSize.substring(delimiterIndex + 1));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The author is built from the same response object as the post.
            User user = User.Builder.getBuilder(postRes.getUserId())
                    .setNickname(postRes.getNickname())
                    .setImageSet(postRes.isPhoto())
                    .setFollowing(postRes.isFollowing())
                    .setProfileUrl(postRes.getProfileUrl())
                    .build();
            // The original post index is set to this post's own id.
            Post post = Post.Builder.getBuilder(postRes.getPostId())
                    .setUser(user)
                    .setContent(postRes.getDoc())
                    .setLikeCount(postRes.getLikeCount())
                    .setViewCount(postRes.getViewCount())
                    .setRegisteredTime(postRes.getRegDate())
                    .setVideoUrl(postRes.getVideoUrl())
                    .setPostPublic(postRes.isPostPublic())
                    .setMyLike(postRes.isMyLike())
                    .setMyFavorite(postRes.isMyFavorite())
                    .setOriginalPostIdx(postRes.getPostId())
                    .setVideoWidth(videoWidth)
                    .setVideoHeight(videoHeight)
                    .setSubscribed(postRes.getSubscribed())
                    .build();
            // Unchecked cast: T is expected to be the adapter's Post type.
            return (T) post;
        }

        @Override
        protected int getListsCount(T responseObj) {
            // One entry for a detail response, zero for any other object.
            if (responseObj instanceof ResponseDetailPost) {
                return 1;
            }
            return 0;
        }

        @Override
        protected String getLastIdx(T responseObj, int i) {
            // The index argument is ignored because a detail response holds only one post.
            return ((ResponseDetailPost) responseObj).getPost().getPostId();
        }
    }

    private class RetroPostErrorResponseListener extends AbstractLoadMoreAdapter<Post>.RetroErrorResponseListener {
        @Override
        public void onErrorResponse(int statusCode) {
            // Base error handling runs before any dialog is posted.
            super.onErrorResponse(statusCode);

            // 0 means no dialog. Status codes other than the four listed below show nothing extra.
            int stringResourceId = 0;

            switch (statusCode) {
                case 403:
                    stringResourceId = R.string.post_private;
                    break;
                case 423:
                    stringResourceId = R.string.post_blocked;
                    break;
                case 404:
                    stringResourceId = R.string.notify_deleted_post;
                    break;
                case 424:
                    stringResourceId = R.string.post_user_resigned;
                    break;
            }
            // No dialog is posted once context is null. Both texts are resolved for the locale
            // LocaleChanger currently holds, and pressing confirm calls finish(false) on the
            // activity communicator.
            if (stringResourceId != 0 && context != null) {
                EventBus.getDefault().post(new DialogEvent(
                        LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), stringResourceId),
                        LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                        v -> activityCommunicator.finish(false)));
            }
        }
    }

    /**
     * Binds through VideoViewHolder first, then the user tag binders, then the post binders.
     */
    private class NotificationPostDetailViewHolder extends VideoViewHolder {
        private List<ViewBinder<Post>> postViewBinders = new ArrayList<>();
        private List<ViewBinder<User>> userViewBinders;

        NotificationPostDetailViewHolder(View itemView, VideoPlayStateArray playStates) {
            super(itemView, playStates, NotificationDetailPostAdapter.this.locateListener,
                    NotificationDetailPostAdapter.this.activityCommunicator);
            // Post binders run in the order added: content, then date and view stats, then the
            // menu.
            this.postViewBinders.add(new PostContentListViewBinder(itemView, locateListener));
            this.postViewBinders.add(new PostDateViewStatViewBinder(itemView));
            this.postViewBinders.add(new PostMenuViewBinder(itemView, locateListener, NotificationDetailPostAdapter.this.activityCommunicator));

            this.userViewBinders = new ArrayList<>();
            // A single user tag binder from the factory, with style 0 and a null last argument.
            userViewBinders.add(createUserTagViewBinder());
        }

        AbstractUserTagViewBinder createUserTagViewBinder() {
            return UserTagViewBinderFactory.createUserTagViewBinder(0, itemView, locateListener, null);
        }

        @Override
        public void bindData(Post post, int pos) {
            // The video base is bound before the sub-binders fill in their parts of the view.
            super.bindData(post, pos);

            // User binders are skipped when the post has no user. The post binders run regardless.
            if (post.getUser() != null) {
                userViewBinders.forEach(viewBinder -> viewBinder.bindData(post.getUser(), pos));
            }
            postViewBinders.forEach(viewBinder -> viewBinder.bindData(post, pos));
        }

    }
}
