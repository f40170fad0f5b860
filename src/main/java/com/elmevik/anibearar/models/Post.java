/*
 * Keeps one video post's server fields on top of the author, text and time held by
 * AbstractUserContent, and tells observers when the viewer's like, favorite or comment count
 * changes, or when the post is locked or blocked. Every constructed Post is handed to
 * ModelManager.putPost, and Builder.getBuilder asks ModelManager.getPost for the same idx first.
 * If the post is already known, server data is written straight into that shared object, so every
 * screen holding it sees the new values. Otherwise a NewBuilder collects the values, and its
 * build() constructs and registers a fresh instance.
 */
package com.elmevik.anibearar.models;

import com.elmevik.anibearar.managers.ModelManager;

/**
 * Post model whose constructor registers each new instance with ModelManager. Builder.getBuilder
 * looks a post up there before deciding whether to create a new one or update the cached one.
 * The video id is the one the server calls "vimeoId", also when the encoding service made it.
 */
public class Post extends AbstractUserContent {

    /**
     * Filled by the builders' setVimeoId. It stays "" when a NewBuilder gets no id.
     */
    private String videoId;
    private int likeCount;
    /**
     * A long, unlike the int like and comment counts, so very large view totals fit. The builders
     * keep the same type in setViewCount.
     */
    private long viewCount;
    private String videoUrl;
    private String thumbnail;
    /**
     * Read through both isPostPublic and getPostPublic. A NewBuilder defaults it to true, so a
     * post is public unless the server data says otherwise.
     */
    private boolean postPublic;
    private boolean myLike;
    private boolean myFavorite;
    /**
     * Kept as a string. It is "" for posts built by a NewBuilder without it.
     */
    private String originalPostIdx;
    /**
     * Width and height are 0 when the server data had none. Callers that compute an aspect ratio
     * from them must allow for a zero height.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * NewBuilder.build always passes "" here, and neither builder has a setter for it. Only
     * setM3u8Url changes it, and a CachedBuilder refresh leaves the value already set in place.
     */
    private String m3u8Url;
    /**
     * Null for posts built without thumbnails, which getVideoMp4Url checks before reading the
     * clip.
     */
    private Thumbnails thumbnails;
    private int commentCount;
    /**
     * An int flag rather than a boolean, kept in the form the server sends it.
     */
    private int subscribed;

    /**
     * Fields are assigned in full before the ModelManager call at the end, so the object
     * registered there already carries every value passed in.
     */
    public Post(
            String idx,
            User user,
            String content,
            String registeredTime,
            String videoId,
            int likeCount,
            long viewCount,
            String videoUrl,
            String thumbnail,
            boolean postPublic,
            boolean myLike,
            boolean myFavorite,
            String originalPostIdx,
            int videoWidth,
            int videoHeight,
            String m3u8Url,
            Thumbnails thumbnails,
            int commentCount,
            int subscribed) {
        // Idx, user, content and time live in AbstractUserContent, which is why the builders
        // update them through its setters.
        super(idx, user, content, registeredTime);
        this.videoId = videoId;
        this.likeCount = likeCount;
        this.viewCount = viewCount;
        this.videoUrl = videoUrl;
        this.thumbnail = thumbnail;
        this.postPublic = postPublic;
        this.myLike = myLike;
        this.myFavorite = myFavorite;
        this.originalPostIdx = originalPostIdx;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.m3u8Url = m3u8Url;
        this.thumbnails = thumbnails;
        this.commentCount = commentCount;
        this.subscribed = subscribed;

        // Posts with an empty idx (a LocalPost before upload) are not cached here.
        ModelManager.getInstance().putPost(this);
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Plain assignment with no LIKE notification, unlike toggleLike. A CachedBuilder refresh
     * through here changes the number without waking LIKE observers.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * The short MP4 clip of the post (thumbnails.mp4) that the feed plays; the post's own video
     * URL when the server sent no clip.
     */
    public String getVideoMp4Url() {
        // All three checks must pass before the clip is used. With thumbnails present but mp4 ""
        // or null, the result falls through to videoUrl. With thumbnails null, the method returns
        // videoUrl without touching thumbnails.
        if (thumbnails != null && thumbnails.getMp4() != null && !thumbnails.getMp4().isEmpty()) {
            return thumbnails.getMp4();
        }
        return videoUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(Thumbnails thumbnails) {
        this.thumbnails = thumbnails;
    }

    public boolean isPostPublic() {
        return postPublic;
    }

    /**
     * Same value as isPostPublic, under the name the upload notification code reads.
     */
    public boolean getPostPublic() {
        return postPublic;
    }

    public void setPostPublic(boolean postPublic) {
        this.postPublic = postPublic;
    }

    public boolean isMyLike() {
        return myLike;
    }

    public void setMyLike(boolean myLike) {
        // No notification here either, so observers only hear about like changes made through
        // toggleLike.
        this.myLike = myLike;
    }

    public boolean isMyFavorite() {
        return myFavorite;
    }

    public void setMyFavorite(boolean myFavorite) {
        this.myFavorite = myFavorite;
    }

    public String getOriginalPostIdx() {
        return originalPostIdx;
    }

    public void setOriginalPostIdx(String originalPostIdx) {
        this.originalPostIdx = originalPostIdx;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /**
     * The playable stream URL sent as "videoUrl" when the post is created; set by the upload
     * DAOs once the video is ready.
     */
    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        // The only plain setter that notifies. A CachedBuilder.setCommentCount therefore fires
        // COMMENT observers at once, with a null payload, during a server refresh.
        notifyObservers(ObservableKey.COMMENT, null);
    }

    /**
     * 1 when the viewer follows the post's author, as the server sends it.
     */
    public int getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(int subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * Flips the viewer's like and moves the count with it, then notifies LIKE observers. The
     * count never drops below zero.
     */
    public void toggleLike() {
        // The assignment inside the condition flips myLike first, and the branch then tests the
        // new value. Example: false with 4 likes becomes true with 5; toggling again gives false
        // with 4. From false with 0 likes the result is true with 1, and toggling back gives false
        // with 0; a like count already at 0 while liked stays 0.
        if ((myLike = !myLike))
            likeCount++;
        else if (likeCount > 0)
            likeCount--;

        notifyObservers(ObservableKey.LIKE, null);
    }

    public void toggleFavorite() {
        // Unlike toggleLike, no count moves with the favorite flag; only FAVORITE observers are
        // told.
        myFavorite = !myFavorite;
        notifyObservers(ObservableKey.FAVORITE, null);
    }

    /**
     * Only notifies LOCK observers (the post became private); the fields are not changed.
     */
    public void lock() {
        notifyObservers(ObservableKey.LOCK, null);
    }

    /**
     * Only notifies BLOCK observers; the post's fields are not changed.
     */
    public void block(android.content.Context context) {
        notifyObservers(ObservableKey.BLOCK, null);
    }

    /**
     * Keys passed to notifyObservers. DELETE, BLOCK and LOCK come from AbstractUserContent.
     */
    public interface ObservableKey extends AbstractUserContent.ObservableKey {
        /**
         * Boxed Integer constants taken from Integer.valueOf's cache for these small values. An
         * observer comparing keys with == or equals gets the same answer.
         */
        Integer LIKE = 2;
        Integer FAVORITE = 3;
        Integer COMMENT = 4;
    }

    /**
     * Writes every setter straight into the cached Post, so changes take effect immediately, even
     * if build() is never called.
     */
    public static class CachedBuilder extends Builder {

        /**
         * The instance ModelManager returned for this idx. Every setter below writes into it right
         * away, and build hands back this same object.
         */
        private Post cachedPost;

        public CachedBuilder(Post post) {
            cachedPost = post;
        }

        @Override
        public CachedBuilder setUser(User user) {
            // setUser, setContent and setRegisteredTime are inherited from AbstractUserContent,
            // because those fields live there.
            cachedPost.setUser(user);
            return this;
        }

        @Override
        public CachedBuilder setVimeoId(String vimeoId) {
            cachedPost.setVideoId(vimeoId);
            return this;
        }

        @Override
        public CachedBuilder setContent(String content) {
            cachedPost.setContent(content);
            return this;
        }

        @Override
        public CachedBuilder setLikeCount(int count) {
            cachedPost.setLikeCount(count);
            return this;
        }

        @Override
        public CachedBuilder setViewCount(long count) {
            cachedPost.setViewCount(count);
            return this;
        }

        @Override
        public CachedBuilder setRegisteredTime(String registeredTime) {
            cachedPost.setRegisteredTime(registeredTime);
            return this;
        }

        @Override
        public CachedBuilder setVideoUrl(String videoUrl) {
            cachedPost.setVideoUrl(videoUrl);
            return this;
        }

        @Override
        public CachedBuilder setPostPublic(boolean postPublic) {
            cachedPost.setPostPublic(postPublic);
            return this;
        }

        @Override
        public CachedBuilder setMyLike(boolean myLike) {
            cachedPost.setMyLike(myLike);
            return this;
        }

        @Override
        public CachedBuilder setMyFavorite(boolean myFavorite) {
            cachedPost.setMyFavorite(myFavorite);
            return this;
        }

        @Override
        public CachedBuilder setThumbnail(String thumbnail) {
            cachedPost.setThumbnail(thumbnail);
            return this;
        }

        @Override
        public CachedBuilder setThumbnails(Thumbnails thumbnails) {
            cachedPost.setThumbnails(thumbnails);
            return this;
        }

        @Override
        public CachedBuilder setOriginalPostIdx(String originalPostIdx) {
            cachedPost.setOriginalPostIdx(originalPostIdx);
            return this;
        }

        @Override
        public CachedBuilder setVideoWidth(int width) {
            cachedPost.setVideoWidth(width);
            return this;
        }

        @Override
        public CachedBuilder setVideoHeight(int height) {
            cachedPost.setVideoHeight(height);
            return this;
        }

        @Override
        public CachedBuilder setCommentCount(int count) {
            // Goes through Post.setCommentCount, so this builder step, unlike the others, notifies
            // COMMENT observers.
            cachedPost.setCommentCount(count);
            return this;
        }

        @Override
        public CachedBuilder setSubscribed(int subscribed) {
            cachedPost.setSubscribed(subscribed);
            return this;
        }

        @Override
        public Post build() {
            // No new Post is created and putPost is not called again. Anyone already holding this
            // instance sees the values written by the setters above.
            return cachedPost;
        }
    }

    /**
     * Collects values for a post that is not cached. Unset strings default to "", counts to 0,
     * flags to false (public to true) and thumbnails to null.
     */
    public static class NewBuilder extends Builder {

        /**
         * The only value taken from the constructor. User stays null unless setUser is called
         * before build.
         */
        private String idx;
        private User user;
        private String videoId = "";
        private String content = "";
        private int likeCount = 0;
        private long viewCount = 0;
        private String registeredTime = "";
        private String videoUrl = "";
        /**
         * The one flag that defaults to true.
         */
        private boolean postPublic = true;
        private boolean myLike = false;
        private boolean myFavorite = false;
        private String thumbnail = "";
        /**
         * No default object. A post built without setThumbnails gets null, and getVideoMp4Url then
         * returns videoUrl.
         */
        private Thumbnails thumbnails;
        private String originalPostIdx = "";
        private int videoWidth = 0;
        private int videoHeight = 0;
        private int commentCount = 0;
        private int subscribed = 0;

        public NewBuilder(String idx) {
            this.idx = idx;
        }

        @Override
        public NewBuilder setUser(User user) {
            this.user = user;
            return this;
        }

        @Override
        public NewBuilder setVimeoId(String vimeoId) {
            this.videoId = vimeoId;
            return this;
        }

        @Override
        public NewBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        @Override
        public NewBuilder setLikeCount(int count) {
            this.likeCount = count;
            return this;
        }

        @Override
        public NewBuilder setViewCount(long count) {
            this.viewCount = count;
            return this;
        }

        @Override
        public NewBuilder setRegisteredTime(String registeredTime) {
            this.registeredTime = registeredTime;
            return this;
        }

        @Override
        public NewBuilder setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        @Override
        public NewBuilder setPostPublic(boolean postPublic) {
            this.postPublic = postPublic;
            return this;
        }

        @Override
        public NewBuilder setMyLike(boolean myLike) {
            this.myLike = myLike;
            return this;
        }

        @Override
        public NewBuilder setMyFavorite(boolean myFavorite) {
            this.myFavorite = myFavorite;
            return this;
        }

        @Override
        public NewBuilder setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        @Override
        public NewBuilder setThumbnails(Thumbnails thumbnails) {
            this.thumbnails = thumbnails;
            return this;
        }

        @Override
        public NewBuilder setOriginalPostIdx(String originalPostIdx) {
            this.originalPostIdx = originalPostIdx;
            return this;
        }

        @Override
        public NewBuilder setVideoWidth(int width) {
            this.videoWidth = width;
            return this;
        }

        @Override
        public NewBuilder setVideoHeight(int height) {
            this.videoHeight = height;
            return this;
        }

        @Override
        public NewBuilder setCommentCount(int count) {
            this.commentCount = count;
            return this;
        }

        @Override
        public NewBuilder setSubscribed(int subscribed) {
            this.subscribed = subscribed;
            return this;
        }

        @Override
        public Post build() {
            // Goes through the Post constructor, so the new object is passed to
            // ModelManager.putPost. Calling build twice creates two distinct instances with the
            // same idx, each registered in turn.
            return new Post(idx, user, content, registeredTime, videoId, likeCount, viewCount, videoUrl, thumbnail,
                    postPublic, myLike, myFavorite, originalPostIdx, videoWidth, videoHeight, "", thumbnails,
                    commentCount, subscribed);
        }
    }

    /**
     * Both subclasses override these setters with covariant return types, so a chain started on a
     * NewBuilder or a CachedBuilder keeps that concrete type.
     */
    public abstract static class Builder {

        public abstract Builder setUser(User user);

        public abstract Builder setVimeoId(String vimeoId);

        public abstract Builder setContent(String content);

        public abstract Builder setLikeCount(int count);

        public abstract Builder setViewCount(long count);

        public abstract Builder setRegisteredTime(String registeredTime);

        public abstract Builder setVideoUrl(String videoUrl);

        public abstract Builder setPostPublic(boolean postPublic);

        public abstract Builder setMyLike(boolean myLike);

        public abstract Builder setMyFavorite(boolean myFavorite);

        public abstract Builder setThumbnail(String thumbnail);

        public abstract Builder setThumbnails(Thumbnails thumbnails);

        public abstract Builder setOriginalPostIdx(String originalPostIdx);

        public abstract Builder setVideoWidth(int width);

        public abstract Builder setVideoHeight(int height);

        public abstract Builder setCommentCount(int count);

        public abstract Builder setSubscribed(int subscribed);

        public abstract Post build();

        /**
         * A cached post gets a CachedBuilder that updates it in place; otherwise a NewBuilder
         * creates and registers a new Post on build().
         */
        public static Builder getBuilder(String idx) {
            // Example: for an idx ModelManager has no post for, a NewBuilder is returned, and its
            // build registers the result. If getPost then returns that post for the same idx, the
            // next call gets a CachedBuilder that edits it in place.
            Post post = ModelManager.getInstance().getPost(idx);
            if (post == null)
                return new NewBuilder(idx);
            else
                return new CachedBuilder(post);
        }
    }
}
