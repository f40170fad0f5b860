/*
 * Supplies a RecyclerView with full-screen post pages for one of several list kinds, chosen by a
 * viewType code: a user's posts, keyword or hashtag search results, liked posts, a single post,
 * and motion, brand or AR-zone listings. For some kinds the constructor seeds data store 0 with
 * posts that ModelManager already holds. The base adapter calls fetchData, which sends the
 * matching DAO request and keeps the Retrofit Call so fetchDataCancel can stop it. Base-class
 * listeners, parseItems or an inline listener turn each response into Post models, append them to
 * the current data store, notify the inserted range, advance the page count and signal completion.
 * An empty list shows one placeholder row that swipes the page away, and observed Post events
 * remove items or clear the list.
 */
package com.elmevik.anibearar.adapters.post;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.viewholders.FullScreenPostViewHolder;
import com.elmevik.anibearar.adapters.viewholders.UploadedListPostsEmptyViewHolder;
import com.elmevik.anibearar.bus.ChannelCountEvent;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.bus.SearchBadgeEvent;
import com.elmevik.anibearar.dao.MeDAO;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.dao.UserDAO;
import com.elmevik.anibearar.dao.parsers.JsonPostParser;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.FullscreenPostListener;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.OnRefreshDoneListener;
import com.elmevik.anibearar.interfaces.PageContainerListener;
import com.elmevik.anibearar.interfaces.RecyclerViewScrollChanged;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.ResponseDetailPost;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponsePost;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.stringhelper.StringHelper;
import com.franmontiel.localechanger.LocaleChanger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * Chooses its request, autoplay rule and removal rule from the viewType fixed at construction, and
 * leaves paging state to the data stores of AbstractFullPostsAdapter.
 */
public class UploadedFullscreenListPostsAdapter extends AbstractFullPostsAdapter {
    /**
     * Set once in the constructor; this is the list-kind code, separate from the RecyclerView item
     * view type passed to onCreateViewHolder.
     */
    private int viewType;
    private String userIdx, postIdx, metaIdx, searchName;
    /**
     * Holds only the most recent Call from fetchData, so fetchDataCancel can cancel only the
     * latest request.
     */
    private Call networkRequest;
    /**
     * Position restored after the first page arrives through parseItems; it is then reset to 0 so
     * later pages do not move the list.
     */
    private int scrollPosition;
    /**
     * Page size sent to the brand, AR-zone and motion endpoints, which parseItems also uses to
     * decide whether more pages exist.
     */
    private int count;
    private RecyclerViewScrollChanged recyclerViewScrollChanged;
    /**
     * Taken once when the adapter is built and reused for every motion, brand and AR-zone page,
     * while the other branches read a fresh time for each request.
     */
    private String utcTime = TimeHelper.getCurrentTimeInUTCGoogle();

    /**
     * 게시물 전체화면 목록을 보여주는 refresh 어뎁터(예 해시태그 들어갔을때 선정된 포스트 갤러리등)
     *
     *
     * @param scrollPosition 더보기 스크롤 포지션
     * @param context Context
     * @param userIdx User(자신 또는 타인), 검색 및 해시태그 타임라인인 경우 null
     * @param postIdx Post, 한 게시물을 보여주는 경우 해당 게시물 idx
     * @param metaIdx 브랜드, AR존, 모션 게시물 목록을 가져올 때 사용하는 idx
     * @param searchName 검색 키워드
     * @param viewType 어떤 목록을 표시할것인지 나타내는 view type(1.유저의 포스트, 0.검색, 2.해시태그, 3.좋아요, 4.한 게시물, 5 검색 시 결과 값 도출 없이 바로 포스트 나오는 경우, 6.모션, 7.브랜드, 8.AR존)
     * @param refreshListener 데이터 refresh 끝났을때 리스너
     * @param locateListener 데이터 refresh 끝났을때 데이터가 가변적으로 변할때 위치 리스너
     * @param communicator Activity 커뮤니케이터
     * @param containerListener FullScreen 컨테이너
     * @param fullscreenPostListener 전체화면 게시물 리스너
     * @param recyclerViewScrollChanged 목록 스크롤 위치 변경 리스너
     */
    public UploadedFullscreenListPostsAdapter(int scrollPosition, Context context, String userIdx, String postIdx, String metaIdx, String searchName, int viewType,
                                              OnRefreshDoneListener refreshListener, LocateListener locateListener, ActivityCommunicator communicator,
                                              PageContainerListener containerListener,FullscreenPostListener fullscreenPostListener, RecyclerViewScrollChanged recyclerViewScrollChanged) {
        // The base adapter keeps the context and listeners; pageContainerListener and
        // activityCommunicator are used later by the empty row and the error dialog.
        super(context, refreshListener, locateListener, communicator, containerListener,fullscreenPostListener);
        this.userIdx = userIdx;
        this.postIdx = postIdx;
        this.metaIdx = metaIdx;
        this.viewType = viewType;
        this.searchName = searchName;
        this.scrollPosition = scrollPosition;
        // The first page must reach the entry the user came from. For scrollPosition 25, count is
        // 26, so indices 0..25 arrive together; for scrollPosition 3, count stays 10.
        count = scrollPosition > 9 ? scrollPosition + 1 : 10;
        this.recyclerViewScrollChanged = recyclerViewScrollChanged;

        // 미리 넘어온 포스트 데이터 들어갔을때 이 어뎁터에 미리 들어오는 데이터를 파싱하기 위한 작업
        if (1 == viewType)      loadDataStores.put(0, ModelManager.getInstance().getUserPagePosts(userIdx));
        else if (viewType == 0) loadDataStores.put(0, ModelManager.getInstance().getSearchPosts());
        else if (2 == viewType) { if (ModelManager.getInstance().getHashtagPosts() != null) loadDataStores.put(0, ModelManager.getInstance().getHashtagPosts());
        } else if (3 == viewType) loadDataStores.put(0, ModelManager.getInstance().getFavoritePosts());
        else if (5 == viewType) loadDataStores.put(0, ModelManager.getInstance().getSearchPosts());

        // The single-post view has nothing preloaded, so it starts loading as soon as it is
        // constructed.
        if (4 == viewType) refresh();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 522 is the value getItemViewType returns while the list is empty, so this branch builds
        // the placeholder row.
        if (viewType == 522){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_hashtagpost_empty, parent, false);
            return new UploadedListPostsEmptyViewHolder(view);
        }else{
            return super.onCreateViewHolder(parent,viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The base class binds the post first; this method only adds autoplay or the delayed exit
        // on top.
        super.onBindViewHolder(holder, position);

        if (holder instanceof FullScreenPostViewHolder) {
            // Removes the header rows counted by getAdditionalICountPriorToItems to get the index
            // within the items. For example, adapter position 1 with one header row gives 0.
            int i = holder.getAdapterPosition() - getAdditionalICountPriorToItems();
            // 스와이프 형태로 리스트 목록 표시할때 첫번째 항목일때 영상플레이 시작
            if ((viewType == 2 || viewType == 4 || viewType == 7 || viewType == 6 || viewType == 8) && i == 0) {
                // Posting forcePlay to a Handler runs it after the current bind pass has finished,
                // not during it.
                new Handler().post(((FullScreenPostViewHolder) holder)::forcePlay);
            }
        } else if (holder instanceof UploadedListPostsEmptyViewHolder) {
            // 게시물 가져오는 도중 아무것도 없어서 빈 layout 보여줘야 할때 300ms 딜레이 후 화면 나가도록 조치
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs each time the empty row is bound, leaving the page 300 ms after the
                    // placeholder appears.
                    pageContainerListener.onSwipeBack();
                }
            }, 300);
        }
    }

    @Override
    public void update(WeakReferenceObservable observable, Integer eventCode, Object arg) {
        // Only Post observables matter here. DELETE always removes the post, LOCK removes it
        // unless this is the signed-in user's own page, and BLOCK removes one post for type 5 but
        // clears the whole list otherwise.
        if (observable instanceof Post) {
            if (Post.ObservableKey.DELETE.equals(eventCode)) removeItem((Post) observable);
            if (Post.ObservableKey.LOCK.equals(eventCode)) {
                // userIdx is null for search and hashtag lists, so a locked post always leaves
                // those lists.
                if (userIdx == null) {
                    removeItem((Post) observable);
                } else {
                    // A locked post stays only when the page belongs to the signed-in account; on
                    // anyone else's page it is removed.
                    if (!userIdx.equals(AccountManager.getInstance().getUserIdx(context))) removeItem((Post) observable);
                }
            }
            if (Post.ObservableKey.BLOCK.equals(eventCode)) {
                // Outside type 5 the whole current store is emptied and redrawn, not just the
                // blocked post.
                if (viewType == 5) removeItem((Post) observable);
                else { getCurrentDataStore().clearItems(); notifyDataSetChanged(); }
            }
        }
    }

    /**
     * 리스트 데이터 가져오기
     */
    @Override
    protected void fetchData() {
        // Each branch requests the current data store's page number, and the listeners move that
        // number forward when another page exists.
        if (1 == viewType) {
            // 자신 홈페이지 또는 타인 홈페이지
            networkRequest = new UserDAO(context).getMyPosts(userIdx, getCurrentDataStore().getPageCount(), TimeHelper.getCurrentTimeInUTCGoogle(), new RetroPostListResponseListener<>(), new RetroErrorResponseListener());
        } else if (0 == viewType) {
            // search 검색
            networkRequest = new PostDAO(context).search("post", searchName, getCurrentDataStore().getPageCount(),
                    TimeHelper.getCurrentTimeInUTCGoogle(),
                    new RListResponseListener(new JsonPostParser()),
                    new RetroErrorResponseListener());
        } else if (2 == viewType) {
            // hashtag 검색
            networkRequest = new PostDAO(context).search("tagPost", searchName, getCurrentDataStore().getPageCount(),
                    TimeHelper.getCurrentTimeInUTCGoogle(),
                    new RListResponseListener(new JsonPostParser()) {
                        @Override
                        public void onResponse(String response) {
                            super.onResponse(response);
                            // Runs after super has appended the page and reports scroll position 0
                            // to the scroll listener on every response.
                            recyclerViewScrollChanged.scrollChanged(0);
                        }
                    }, new RetroErrorResponseListener() {
                        @Override
                        public void onErrorResponse(int status) {
                            super.onErrorResponse(status);
                        }
                    });
        } else if (3 == viewType) {
            // My favorite 좋아요 목록
            networkRequest = new MeDAO(context).getLikePosts(getCurrentDataStore().getPageCount(),
                    new NetworkListener.RetroGenericResopnseListener<ResponseNewPosts>() {
                        // A response with more than 10 posts means another page exists; the extra
                        // post is dropped before display.
                        private int maxCount = 10;
                        // Keeps the size before trimming, because the paging decision below needs
                        // the untrimmed count.
                        private int jsonModelCount = 0;
                        @Override
                        public void onResponse(ResponseNewPosts newPosts) {
                            super.onResponse(newPosts);

                            // A total of 0 leaves the stored favorite count untouched; any other
                            // total updates the signed-in user and announces the change over
                            // EventBus.
                            if(newPosts.getTotalCount() != 0){
                                User me = AccountManager.getInstance().getSelf();
                                if(me != null){
                                    me.setFavoriteCount(newPosts.getTotalCount());
                                    EventBus.getDefault().post(new ChannelCountEvent(me));
                                }
                            }

                            List<ResponsePost> posts = newPosts.getPosts();
                            // An empty page marks the list fully loaded and ends loading without
                            // notifying any insert.
                            if (newPosts.getPosts().size() == 0) {
                                allLoaded();
                                getCurrentDataStore().setLoading(false);
                                fetchingDataDone();
                                return;
                            }

                            // The first page replaces whatever the store held, including posts
                            // seeded in the constructor.
                            if (getCurrentDataStore().getPageCount() == 1) {
                                clearItems();
                            }
                            jsonModelCount = newPosts.getPosts().size();

                            // For example, 11 posts trim to 10 and the page count advances; 10 or
                            // fewer are all shown and the list is marked fully loaded.
                            if(jsonModelCount > maxCount) posts.remove(newPosts.getPosts().size()-1);

                            // Computed before appending, so the insert notice starts at the first
                            // new adapter position, counting header rows.
                            int start = getCurrentDataStore().getItems().size() + getAdditionalICountPriorToItems();
                            for (ResponsePost post : posts) {

                                int width = 0;
                                int height = 0;
                                String tempSize = post.getVideoSize();

                                // videoSize is read as width, then "x", then height; for example
                                // "720x1280" gives 720 and 1280. Null, empty or the literal "null"
                                // leaves both at 0. With no "x", substring throws and both stay 0;
                                // if only the height fails to parse, width keeps its value.
                                if (!StringHelper.isNullOrEmpty(tempSize) && !tempSize.equals("null")) {
                                    try{
                                        int index = tempSize.indexOf("x");
                                        String strWidth = tempSize.substring(0, index);
                                        String strHeight = tempSize.substring(index + 1);
                                        width = Integer.parseInt(strWidth);
                                        height = Integer.parseInt(strHeight);
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The response uses int flags, so a photo value of 1 marks the
                                // profile image as set.
                                User user = User.Builder.getBuilder(post.getUserId())
                                        .setNickname(post.getNickname())
                                        .setImageSet(post.getPhoto() == 1)
                                        .setProfileUrl(post.getProfileUrl())
                                        .build();

                                // Like, favorite and privacy flags are ints here, and only 1 maps
                                // to true.
                                Post item = Post.Builder.getBuilder(post.getPostId()).setUser(user)
                                        .setContent(post.getDoc())
                                        .setLikeCount(post.getLikeCount())
                                        .setViewCount(post.getViewCount())
                                        .setRegisteredTime(post.getRegDate())
                                        .setVideoUrl(post.getVideoUrl())
                                        .setPostPublic(post.getPrivacy() == 1)
                                        .setMyLike(post.getMyLike() == 1)
                                        .setMyFavorite(post.getMyFavorite() == 1)
                                        .setOriginalPostIdx(post.getPostId())
                                        .setThumbnails(post.getThumbnails())
                                        .setVideoWidth(width)
                                        .setVideoHeight(height)
                                        .setSubscribed(post.getSubscribed())
                                        .build();
                                getCurrentDataStore().getItems().add(item);
                            }
                            // Uses the trimmed size, so the dropped extra post is never announced.
                            notifyItemRangeInserted(start, posts.size());

                            if(jsonModelCount <= maxCount) allLoaded();
                            if(jsonModelCount > maxCount) getCurrentDataStore().setPageCount(getCurrentDataStore().getPageCount()+1);
                            getCurrentDataStore().setLoading(false);
                            fetchingDataDone();
                        }
                        // Same as the outer clearItems, declared on the anonymous listener so the
                        // inline parser can use it.
                        void clearItems(){
                            getCurrentDataStore().clearItems();
                            notifyDataSetChanged();
                        }
                    }, new RetroLoadErrorListener());
        }else if (4 == viewType) {
            // The single-post view uses the detail endpoint; the listener classes at the end of
            // this class build the one Post and turn error statuses into dialogs.
            networkRequest = new PostDAO(context).getDetailPost(postIdx, new RetroPostDetailListResponseListener<>(), new RetroPostErrorResponseListener());
        }else if(5 == viewType){
            // 검색 시 검색 결과값 바로 나오는 경우
            networkRequest = new PostDAO(context).search("post", searchName, getCurrentDataStore().getPageCount(),
                    TimeHelper.getCurrentTimeInUTCGoogle(),
                    new RListResponseListener(new JsonPostParser()) {
                        @Override
                        public void onResponse(String response) {
                            super.onResponse(response);
                            // The search badge event is posted only when the parsed response held
                            // at least one post.
                            if(getJsonModelCount() > 0) {
                                EventBus.getDefault().post(new SearchBadgeEvent(1,true));
                            }
                        }
                    }, new RetroErrorResponseListener());
        }else if (7 == viewType) { // 브랜드 태그 게시물
            // Brand posts are paged with the fixed utcTime and the count computed from
            // scrollPosition, then handed to parseItems.
            networkRequest = new PostDAO(context).getBrandPosts(metaIdx, utcTime, getCurrentDataStore().getPageCount(), count,
                    new NetworkListener.RetroGenericResopnseListener<ResponseNewPosts>() {
                        @Override
                        public void onResponse(ResponseNewPosts newPostResponse) {
                            super.onResponse(newPostResponse);
                            parseItems(newPostResponse.getPosts());
                        }
                    }, new RetroLoadErrorListener());
        }else if (8 == viewType) {  // AR존 게시물 가져오는 경우
            // Same paging as the brand branch, against the AR-zone endpoint.
            networkRequest = new PostDAO(context).getArZonePosts(metaIdx, utcTime, getCurrentDataStore().getPageCount(), count,
                    new NetworkListener.RetroGenericResopnseListener<ResponseNewPosts>() {
                        @Override
                        public void onResponse(ResponseNewPosts newPostResponse) {
                            super.onResponse(newPostResponse);
                            parseItems(newPostResponse.getPosts());
                        }
                    }, new RetroLoadErrorListener());
        }else if (6 == viewType) {
            // 모션 게시물 가져오는 경우
            networkRequest = new PostDAO(context).getMotionPosts(metaIdx, utcTime, getCurrentDataStore().getPageCount(), count,
                    new NetworkListener.RetroGenericResopnseListener<ResponseNewPosts>() {
                        @Override
                        public void onResponse(ResponseNewPosts newPostResponse) {
                            super.onResponse(newPostResponse);
                            parseItems(newPostResponse.getPosts());
                        }
                    }, new RetroLoadErrorListener());
        }
    }

    @Override
    public int getItemCount() {
        // The single-post view always has exactly one row, and an empty list has one placeholder
        // row; getItemViewType decides which of the two that row is.
        if (viewType == 4) return 1;
        else if (isEmpty()) return 1;
        else return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // While the list is empty every position maps to the placeholder type that
        // onCreateViewHolder checks for.
        if (isEmpty()) return 522;
        else return super.getItemViewType(position);
    }

    /**
     * 네트워크 요청 취소
     */
    @Override
    public void fetchDataCancel() {
        // Null until fetchData has sent a request.
        if (networkRequest != null) {
            networkRequest.cancel();
        }
    }

    private void clearItems() {
        getCurrentDataStore().clearItems();
        notifyDataSetChanged();
    }

    /**
     * Shared by the motion, brand and AR-zone lists. The response holds up to count items, plus
     * one extra when another page exists; that extra is trimmed and the page count advances.
     */
    private void parseItems(List<ResponsePost> posts){
        // Reads the page size into a local so the same value governs trimming and the more-pages
        // check.
        final int count = this.count;
        // A null or empty page ends paging and signals completion without inserting anything.
        if (posts == null || posts.size() == 0) {
            allLoaded();
            getCurrentDataStore().setLoading(false);
            fetchingDataDone();
            return;
        }

        // Page 1 replaces whatever the store already held.
        if(getCurrentDataStore().getPageCount() == 1) clearItems();
        int jsonModelCount = posts.size();
        // For example, with count 26, 27 returned posts trim to 26 and another page is requested
        // later; 26 or fewer mark the list as fully loaded.
        if(jsonModelCount > count) posts.remove(posts.size()-1);

        int start = getCurrentDataStore().getItems().size() + getAdditionalICountPriorToItems();
        for (ResponsePost post : posts) {

            int width = 0;
            int height = 0;
            String tempSize = post.getVideoSize();

            if (!StringHelper.isNullOrEmpty(tempSize) && !tempSize.equals("null")) {
                try{
                    int index = tempSize.indexOf("x");
                    String strWidth = tempSize.substring(0, index);
                    String strHeight = tempSize.substring(index + 1);
                    width = Integer.parseInt(strWidth);
                    height = Integer.parseInt(strHeight);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            User user = User.Builder.getBuilder(post.getUserId())
                    .setNickname(post.getNickname())
                    .setImageSet(post.getPhoto() == 1)
                    .setProfileUrl(post.getProfileUrl())
                    .build();

            // Unlike the liked-posts parser, this builder also sets the comment count from the
            // response.
            Post item = Post.Builder.getBuilder(post.getPostId()).setUser(user)
                    .setContent(post.getDoc())
                    .setLikeCount(post.getLikeCount())
                    .setViewCount(post.getViewCount())
                    .setRegisteredTime(post.getRegDate())
                    .setVideoUrl(post.getVideoUrl())
                    .setPostPublic(post.getPrivacy() == 1)
                    .setMyLike(post.getMyLike() == 1)
                    .setMyFavorite(post.getMyFavorite() == 1)
                    .setOriginalPostIdx(post.getPostId())
                    .setCommentCount(post.getComments())
                    .setVideoWidth(width)
                    .setVideoHeight(height)
                    .setSubscribed(post.getSubscribed())
                    .build();
            getCurrentDataStore().getItems().add(item);
        }
        notifyItemRangeInserted(start, posts.size());

        if(jsonModelCount <= count) allLoaded();
        if(jsonModelCount > count) getCurrentDataStore().setPageCount(getCurrentDataStore().getPageCount()+1);
        getCurrentDataStore().setLoading(false);
        fetchingDataDone();

        if (scrollPosition > 0) { // 리스트에서 들어온 경우 위치한 값을 받아옴
            // count made the first page large enough to contain this position, so the scroll
            // target exists once the first page is inserted.
            recyclerViewScrollChanged.moveToScroll(scrollPosition);
            scrollPosition = 0;
        }
    }

    /**
     * Supplies the hooks RetroListResponseListener uses to turn a ResponseDetailPost into a single
     * Post row; it reads boolean accessors where the list parsers compare ints.
     */
    public class RetroPostDetailListResponseListener<T> extends RetroListResponseListener<T> {
        @Override
        protected T getDataWithCreate(T model, int position) {
            // The unchecked cast assumes this listener is used only for detail-post responses, as
            // in the type 4 branch.
            ResponsePost responsePost = ((ResponseDetailPost) model).getPost();

            int width = 0;
            int height = 0;
            String tempSize = responsePost.getVideoSize();

            if (!StringHelper.isNullOrEmpty(tempSize) && !tempSize.equals("null")) {
                try{
                    int index = tempSize.indexOf("x");
                    String strWidth = tempSize.substring(0, index);
                    String strHeight = tempSize.substring(index + 1);
                    width = Integer.parseInt(strWidth);
                    height = Integer.parseInt(strHeight);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Unlike the list parsers, the detail response also carries whether the viewer follows
            // the author.
            User user = User.Builder.getBuilder(responsePost.getUserId())
                    .setNickname(responsePost.getNickname())
                    .setImageSet(responsePost.isPhoto())
                    .setFollowing(responsePost.isFollowing())
                    .setProfileUrl(responsePost.getProfileUrl())
                    .build();
            return (T) Post.Builder.getBuilder(responsePost.getPostId()).setUser(user).setContent(responsePost.getDoc())
                    .setLikeCount(responsePost.getLikes()).setViewCount(responsePost.getViewCount())
                    .setRegisteredTime(responsePost.getRegDate()).setVideoUrl(responsePost.getVideoUrl())
                    .setPostPublic(responsePost.isPostPublic())
                    .setMyLike(responsePost.isMyLike())
                    .setMyFavorite(responsePost.isMyFavorite())
                    .setOriginalPostIdx(responsePost.getPostId())
                    .setVideoWidth(width)
                    .setVideoHeight(height)
                    .setSubscribed(responsePost.getSubscribed())
                    .build();
        }

        @Override
        protected int getListsCount(T model) {
            // A detail response always counts as one item, and anything else counts as none.
            if (model instanceof ResponseDetailPost) return 1;
            else return 0;
        }

        @Override
        protected String getLastIdx(T model, int position) {
            // The post's own id is reported as the last idx.
            return ((ResponseDetailPost) model).getPost().getPostId();
        }
    }

    /**
     * Maps the detail request's error statuses to message strings. Any other status gets only the
     * base handling.
     */
    private class RetroPostErrorResponseListener extends RetroErrorResponseListener {
        @Override
        public void onErrorResponse(int status) {
            super.onErrorResponse(status);
            int errorMessageId;
            switch (status) {
                case 423:   // BLOCKED
                    errorMessageId = R.string.post_blocked;
                    break;
                case 403:   // PRIVATE POST
                    errorMessageId = R.string.post_private;
                    break;
                case 404:   // POST DELETED
                    errorMessageId = R.string.notify_deleted_post;
                    break;
                case 424:   // resigned user
                    errorMessageId = R.string.post_user_resigned;
                    break;
                default:
                    errorMessageId = 0;
                    break;
            }
            // Only the four mapped statuses produce a dialog.
            if (errorMessageId != 0) {
                // With no context no dialog is posted, though the base handling has already run.
                if (context != null) {
                    // Text is resolved for LocaleChanger's current locale, and confirming the
                    // dialog finishes the activity with false.
                    EventBus.getDefault().post(new DialogEvent(
                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(),errorMessageId),
                            LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(),R.string.confirm),
                            (dialog) -> activityCommunicator.finish(false)
                    ));
                }
            }
        }
    }
}
