/*
 * Holds user-written content with its author and a raw registration time string, and signals
 * deletion to observers. The time is kept as given and is converted by TimeHelper only when a
 * Context is passed to getRegisteredTime, while getRegisteredTimeAsIs returns the stored form.
 */
package com.elmevik.anibearar.models;

import android.content.Context;

import com.elmevik.anibearar.utils.TimeHelper;

public class AbstractUserContent extends AbstractIdxModel {

    protected User user;
    protected String content;
    protected String registeredTime;

    /**
     * Integer keys that let observers tell events apart; this class itself only sends DELETE.
     */
    public interface ObservableKey {
        Integer DELETE = 1;
        Integer BLOCK = 7;
        Integer LOCK = 8;
    }

    public AbstractUserContent(String idx, User user, String content, String registeredTime) {
        super(idx);
        this.user = user;
        this.content = content;
        this.registeredTime = registeredTime;
    }

    public User getUser(){
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRegisteredTime(Context context) {
        return TimeHelper.convertToTimeString(context, this.registeredTime);
    }

    public String getRegisteredTimeAsIs() { return this.registeredTime; }

    public void setRegisteredTime(String registeredTime) {
        this.registeredTime = registeredTime;
    }

    /**
     * Only notifies observers with DELETE and no data; the context is not used and nothing is
     * removed here.
     */
    public void delete(Context context) {
        notifyObservers(ObservableKey.DELETE, null);
    }
}
