/*
 * A notification record that can only be created through Builder, since the constructor is
 * private; each instance is registered with ModelManager as it is built. The user index doubles as
 * the inherited idx, so getIdx and getUserIdx return the same value. delete announces removal to
 * observers and does nothing else.
 */
package com.elmevik.anibearar.models;

import android.content.Context;

import com.elmevik.anibearar.managers.ModelManager;

public class Notification extends AbstractIdxModel {

    /**
     * Fields left unset keep Java defaults: null strings, count 0 and isRead false. Setters return
     * the builder for chaining, and each build call creates and registers a new Notification.
     */
    public static class Builder {
        private int count;
        private boolean isRead;
        private String postIdx;
        private String userIdx;
        private String pushType;
        private String registeredTime;
        private String targetUserIdx;
        private String userNickName;

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setPostIdx(String postIdx) {
            this.postIdx = postIdx;
            return this;
        }

        public Builder setPushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder setRead(boolean read) {
            this.isRead = read;
            return this;
        }

        public Builder setRegisteredTime(String registeredTime) {
            this.registeredTime = registeredTime;
            return this;
        }

        public Builder setTargetUserIdx(String targetUserIdx) {
            this.targetUserIdx = targetUserIdx;
            return this;
        }

        public Builder setUserNickName(String userNickName) {
            this.userNickName = userNickName;
            return this;
        }

        public Builder setUserIdx(String userIdx) {
            this.userIdx = userIdx;
            return this;
        }

        public Notification build() {
            return new Notification(userIdx, postIdx, registeredTime, count, isRead, userNickName, targetUserIdx, pushType);
        }
    }

    public interface ObservableKey {
        Integer DELETE = 5;
    }

    private String postIdx;
    private String registeredTime;
    private int count;
    private boolean isRead;
    private String userNickName;
    private String targetUserIdx;
    private String pushType;
    private String userIdx;

    /**
     * ModelManager receives the object only after every field is assigned, so it never sees a
     * partly built Notification.
     */
    private Notification(String userIdx, String postIdx, String registeredTime, int count, boolean isRead, String userNickName, String targetUserIdx, String pushType) {
        super(userIdx);
        this.postIdx = postIdx;
        this.registeredTime = registeredTime;
        this.count = count;
        this.isRead = isRead;
        this.userNickName = userNickName;
        this.targetUserIdx = targetUserIdx;
        this.pushType = pushType;
        this.userIdx = userIdx;

        ModelManager.getInstance().putNotification(this);
    }

    public boolean isRead() {
        return this.isRead;
    }

    public int getCount() {
        return this.count;
    }

    public String getUserIdx() {
        return this.userIdx;
    }

    public String getPostIdx() {
        return postIdx;
    }

    public String getTargetUserIdx() {
        return targetUserIdx;
    }

    public String getPushType() {
        return pushType;
    }

    public String getRegisteredTime() {
        return registeredTime;
    }

    public String getUserNickName() {
        return userNickName;
    }

    /**
     * Notifies observers with the DELETE key declared on User and no data; the context is not
     * used.
     */
    public void delete(Context context) {
        notifyObservers(User.ObservableKey.DELETE, null);
    }
}
