/*
 * User profile model keyed by idx that holds social counters, image state and flags, and notifies
 * observers of nickname, authorization, follow, delete and block changes. Builder.getBuilder is
 * the entry point: it asks ModelManager for a user with the given idx and either edits that
 * instance in place through CachedBuilder or collects values in NewBuilder, whose build calls the
 * constructor that registers the new instance with ModelManager. toggleFollow ties two users
 * together by adjusting this user's follower count and the signed-in account's following count.
 * Fields outside the builders (authorized, popularity, post likes, channel visibility, image url
 * and timestamp) change only through their setters.
 */
package com.elmevik.anibearar.models;

import android.content.Context;

import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.stringhelper.StringHelper;

public class User extends AbstractIdxModel {

    /**
     * Counters are longs filled from the constructor or builders; followerCount and followingCount
     * also change locally through toggleFollow and updateFollowingCount.
     */
    private long followerCount;
    private long followingCount;
    private long favoriteCount;
    private long postCount;
    private String email;
    private String nickname;
    private boolean imageSet;
    private boolean following;
    private boolean authorized;
    private String profileUrl;
    /**
     * These defaults mean a user built without them starts as not resigned and with no uploaded
     * image; the empty lastImageUpdated is what isImageUploaded treats as no upload.
     */
    private boolean resigned = false;
    private String lastImageUpdated = "";
    private String imageUrl = "";
    /**
     * popularityCount, postLikeCount and channelPublic are not in the constructor or builders, so
     * they stay 0 or false until their setters run.
     */
    private int popularityCount;
    private int postLikeCount;
    private boolean channelPublic;


    /**
     * The subscribed parameter is stored as following. Because every constructed User, including
     * one from NewBuilder.build, is handed to ModelManager, a later getBuilder with the same idx
     * finds that instance and edits it.
     */
    public User(
            String idx,
            String email,
            String nickname,
            long followerCount,
            long postCount,
            long followingCount,
            long favoriteCount,
            boolean imageSet,
            boolean subscribed,
            boolean resigned,
            String profileUrl) {
        super(idx);
        this.email = email;
        this.nickname = nickname;
        this.followerCount = followerCount;
        this.followingCount = followingCount;
        this.favoriteCount = favoriteCount;
        this.postCount = postCount;
        this.imageSet = imageSet;
        this.following = subscribed;
        this.resigned = resigned;
        this.profileUrl = profileUrl;

        // Runs after every field is assigned, so the instance handed to ModelManager is fully
        // populated.
        ModelManager.getInstance().putUser(this);
    }

    /**
     * Returns true whenever the given timestamp differs from the stored one; with the default
     * empty stored value any non-empty argument, or null, counts as updated, and passing the
     * stored string back returns false.
     */
    public boolean isImageUpdated(String lastImageUpdated) {
        return ! this.lastImageUpdated.equals(lastImageUpdated);
    }

    public void setLastImageUpdated(final String lastImageUpdated) {
        this.lastImageUpdated = lastImageUpdated;
    }

    public String getLastImageUpdated() {
        return this.lastImageUpdated;
    }

    /**
     * True once lastImageUpdated holds a non-empty value; null or an empty string mean no upload
     * is recorded.
     */
    public boolean isImageUploaded() {
        return !StringHelper.isNullOrEmpty(lastImageUpdated);
    }

    public void setImageUrl(final String url) {
        this.imageUrl = url;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Notifies with the NICKNAME key after assigning, so observers read the new value;
     * CachedBuilder.setNickname goes through here and triggers the same notification.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
        notifyObservers(ObservableKey.NICKNAME, null);
    }

    public long getPostCount() {
        return postCount;
    }

    /**
     * Unlike setNickname and setAuthorized, the plain count and flag setters do not notify
     * observers.
     */
    public void setPostCount(long postCount) {
        this.postCount = postCount;
    }

    public long getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(long followerCount) {
        this.followerCount = followerCount;
    }

    public long getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(long favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public boolean isImageSet() {
        return imageSet;
    }

    public void setImageSet(boolean imageSet) {
        this.imageSet = imageSet;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    /**
     * Compares the signed-in account's idx from AccountManager with this user's idx.
     */
    public boolean isSelf(Context context) {
        return AccountManager.getInstance().getUserIdx(context).equals(this.idx);
    }

    public long getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(long followingCount) {
        this.followingCount = followingCount;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * Notifies with the AUTHORIZED key after assigning, so observers see the new value.
     */
    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
        notifyObservers(ObservableKey.AUTHORIZED, null);
    }

    public String getEmail() {
        return email;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getPopularityCount() {
        return popularityCount;
    }

    public void setPopularityCount(int popularityCount) {
        this.popularityCount = popularityCount;
    }

    public int getPostLikeCount() {
        return postLikeCount;
    }

    public void setPostLikeCount(int postLikeCount) {
        this.postLikeCount = postLikeCount;
    }

    public boolean isChannelPublic() {
        return channelPublic;
    }

    public void setChannelPublic(boolean channelPublic) {
        this.channelPublic = channelPublic;
    }

    public boolean isResigned() {
        return resigned;
    }

    public void setResigned(boolean resigned) {
        this.resigned = resigned;
    }

    /**
     * The assignment inside the condition flips following first and then tests the new value: with
     * following false and followerCount 10 the result is following true and followerCount 11; a
     * second call returns to false and 10. The FOLLOWER notification fires before the signed-in
     * user's followingCount is adjusted, and that adjustment is skipped when the account's own
     * User is not found in ModelManager.
     */
    public void toggleFollow(Context context) {
        // flip the follow state and adjust this user's follower count accordingly
        if ((following = !following))
            followerCount++;
        else
            followerCount--;

        notifyObservers(ObservableKey.FOLLOWER, null);

        // Looks up the signed-in account's User by idx; its following count moves in the same
        // direction as this user's new follow state.
        User self = ModelManager.getInstance().getUser(AccountManager.getInstance().getUserIdx(context));
        if (self != null)
            self.updateFollowingCount(following);
    }

    /**
     * Increments for plus, otherwise decrements only while above zero, so followingCount 0 with
     * plus false stays 0; the FOLLOWING notification fires either way.
     */
    public void updateFollowingCount(boolean plus) {
        if (plus)
            followingCount++;
        else if (followingCount > 0)
            followingCount--;

        notifyObservers(ObservableKey.FOLLOWING, null);
    }

    /**
     * Only sends the DELETE notification; no field of this user changes.
     */
    public void delete(Context context) {
        notifyObservers(ObservableKey.DELETE, null);
    }

    /**
     * Only sends the BLOCK notification; no field of this user changes.
     */
    public void block(Context context) {
        notifyObservers(ObservableKey.BLOCK, null);
    }

    /**
     * Integer keys passed to notifyObservers to tell observers which kind of change happened.
     */
    public interface ObservableKey {
        Integer FOLLOWER = 1;
        Integer FOLLOWING = 2;
        Integer AUTHORIZED = 3;
        Integer NICKNAME = 4;

        Integer DELETE = 5;
        Integer BLOCK = 7;
    }

    /**
     * Builder over a User already held by ModelManager: each setter writes straight into that
     * instance, so changes are visible to other holders before build is called, and build returns
     * the same object rather than a new one.
     */
    public static class CachedBuilder extends Builder {

        private User cachedUser;

        public CachedBuilder(User user) {
            cachedUser = user;
        }

        @Override
        public CachedBuilder setNickname(String nick) {
            cachedUser.setNickname(nick);
            return this;
        }

        @Override
        public CachedBuilder setFollowerCount(long count) {
            cachedUser.setFollowerCount(count);
            return this;
        }

        @Override
        public CachedBuilder setFollowingCount(long count) {
            cachedUser.setFollowingCount(count);
            return this;
        }

        @Override
        public CachedBuilder setFavoriteCount(long count) {
            cachedUser.setFavoriteCount(count);
            return this;
        }

        @Override
        public CachedBuilder setImageSet(boolean bSet) {
            cachedUser.setImageSet(bSet);
            return this;
        }

        @Override
        public CachedBuilder setPostCount(long count) {
            cachedUser.setPostCount(count);
            return this;
        }

        @Override
        public CachedBuilder setFollowing(boolean subscribed) {
            cachedUser.setFollowing(subscribed);
            return this;
        }

        @Override
        public CachedBuilder setResigned(boolean resigned) {
            cachedUser.setResigned(resigned);
            return this;
        }

        @Override
        public CachedBuilder setEmail(String email) {
            cachedUser.setEmail(email);
            return this;
        }

        @Override
        public CachedBuilder setProfileUrl(String profileUrl) {
            cachedUser.setProfileUrl(profileUrl);
            return this;
        }

        @Override
        public User build() {
            return cachedUser;
        }
    }

    /**
     * Builder for an idx that ModelManager did not return: values are only collected here, with
     * email defaulting to an empty string, counts to 0, imageSet, subscribed and resigned to
     * false, and nickname and profileUrl to null until set.
     */
    public static class NewBuilder extends Builder {

        private String idx;
        private String email = "";
        private String nickname;
        private long followingCount = 0;
        private long followerCount = 0;
        private long favoriteCount = 0;
        private long postCount = 0;
        private boolean imageSet = false;
        private boolean subscribed;
        private boolean resigned = false;
        private String profileUrl;

        public NewBuilder(String idx) {
            this.idx = idx;
        }

        @Override
        public NewBuilder setNickname(String nick) {
            this.nickname = nick;
            return this;
        }

        @Override
        public NewBuilder setFollowingCount(long count) {
            this.followingCount = count;
            return this;
        }

        @Override
        public NewBuilder setFollowerCount(long count) {
            this.followerCount = count;
            return this;
        }

        @Override
        public Builder setFavoriteCount(long count) {
            this.favoriteCount = count;
            return this;
        }

        @Override
        public NewBuilder setPostCount(long count) {
            this.postCount = count;
            return this;
        }

        @Override
        public NewBuilder setImageSet(boolean bSet) {
            this.imageSet = bSet;
            return this;
        }

        @Override
        public NewBuilder setFollowing(boolean subscribed) {
            this.subscribed = subscribed;
            return this;
        }

        @Override
        public NewBuilder setResigned(boolean resigned) {
            this.resigned = resigned;
            return this;
        }

        @Override
        public NewBuilder setEmail(String email) {
            this.email = email;
            return this;
        }

        @Override
        public NewBuilder setProfileUrl(String profileUrl) {
            this.profileUrl = profileUrl;
            return this;
        }

        /**
         * Each call constructs a new User, and the constructor hands it to ModelManager.putUser.
         */
        @Override
        public User build() {
            return new User(idx, email, nickname, followerCount, postCount, followingCount, favoriteCount, imageSet, subscribed, resigned, profileUrl);
        }
    }

    /**
     * Common setter contract for both builders, so callers fill a user the same way whether or not
     * it is already cached.
     */
    public abstract static class Builder {

        public abstract Builder setNickname(String nick);

        public abstract Builder setFollowingCount(long count);

        public abstract Builder setFollowerCount(long count);

        public abstract Builder setFavoriteCount(long count);

        public abstract Builder setPostCount(long count);

        public abstract Builder setImageSet(boolean bSet);

        public abstract Builder setFollowing(boolean subscribed);

        public abstract Builder setResigned(boolean resigned);

        public abstract Builder setEmail(String email);

        public abstract Builder setProfileUrl(String profileUrl);

        public abstract User build();

        /**
         * A null lookup result yields NewBuilder, otherwise CachedBuilder wraps the found user, so
         * repeated building for the same idx updates one shared instance instead of creating
         * another.
         */
        public static Builder getBuilder(String idx) {
            User user = ModelManager.getInstance().getUser(idx);
            if (user == null)
                return new NewBuilder(idx);
            else
                return new CachedBuilder(user);
        }
    }
}
