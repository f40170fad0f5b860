package com.elmevik.anibearar.models;

import com.elmevik.anibearar.dao.VideoDAO;
import com.elmevik.anibearar.dao.VimeoDAO;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;

/**
 * One pending upload of a local post, keyed by the post's database row. It keeps both upload DAOs
 * because which one runs depends on Utils.enableEncodingService.
 * Upload states: 100 uploading, 200 failed, 300 succeeded, 500 encoding.
 */
public class UploadNotification extends WeakReferenceObservable {

    private final long rowIdx;
    private final Post post;
    private final VimeoDAO vimeoDAO;
    private final VideoDAO videoDAO;
    private int uploadState;

    /**
     * Integer keys passed to notifyObservers: UPDATE when the state changed, DELETE when the
     * finished upload left the list.
     */
    public interface NotificationState {
        Integer UPDATE = 1;
        Integer DELETE = 2;
    }

    public UploadNotification(long rowIdx, Post post, VimeoDAO vimeoDAO, VideoDAO videoDAO, int uploadState) {
        this.rowIdx = rowIdx;
        this.post = post;
        this.vimeoDAO = vimeoDAO;
        this.videoDAO = videoDAO;
        this.uploadState = uploadState;
    }

    public long getRowIdx() {
        return rowIdx;
    }

    public Post getPost() {
        return post;
    }

    public VimeoDAO getVimeoDAO() {
        return vimeoDAO;
    }

    public VideoDAO getVideoDAO() {
        return videoDAO;
    }

    public int getUploadState() {
        return uploadState;
    }

    /**
     * 300 (succeeded) takes the notification out of ModelManager and tells observers DELETE, so
     * the channel reloads and shows the new post instead. Any other state tells them UPDATE.
     */
    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
        if (uploadState == 300) {
            ModelManager.getInstance().removeUploadNotification(this);
            notifyObservers(NotificationState.DELETE, null);
        } else {
            notifyObservers(NotificationState.UPDATE, null);
        }
    }
}
