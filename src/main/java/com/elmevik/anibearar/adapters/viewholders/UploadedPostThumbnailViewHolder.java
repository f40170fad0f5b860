/*
 * Shows an uploaded post's thumbnail in a RecyclerView row by handing all work to one
 * UploadedPostImageViewBinder built at construction. The three constructors differ only in how
 * many extra string values they pass to the binder, and any value not given becomes an empty
 * string. The adapter picks a ViewType code when it creates the holder, then calls bindData once
 * per bound position.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.view.View;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.viewbinders.post.UploadedPostImageViewBinder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UploadedPostThumbnailViewHolder extends RecyclerView.ViewHolder {

    private UploadedPostImageViewBinder uploadedPostImageViewBinder;

    /**
     * Source-retention IntDef: lint checks that viewType arguments are one of the nine codes 0 to
     * 8, but the annotation is gone at run time, so nothing stops another int at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ViewType.SEARCH, ViewType.CHANNEL, ViewType.HASHTAG, ViewType.FAVORITE, ViewType.NOTIFICATION, ViewType.SEARCH_POST, ViewType.META_DATA_MOTION, ViewType.META_DATA_CHARACTER, ViewType.META_DATA_ARZONE})
    public @interface ViewType {
        int SEARCH = 0;
        int CHANNEL = 1;
        int HASHTAG = 2;
        int FAVORITE = 3;
        int NOTIFICATION = 4;
        int SEARCH_POST = 5;
        int META_DATA_MOTION = 6;
        int META_DATA_CHARACTER = 7;
        int META_DATA_ARZONE = 8;
    }

    /**
     * Single-value form; the binder receives "" for its second and third values.
     */
    public UploadedPostThumbnailViewHolder(LocateListener locateListener, View v, @ViewType int viewType, String value) {
        super(v);
        this.uploadedPostImageViewBinder = new UploadedPostImageViewBinder(v, viewType, value, "", "", locateListener);
    }

    /**
     * Two-value form; only the third value is passed as "".
     */
    public UploadedPostThumbnailViewHolder(LocateListener locateListener, View v, @ViewType int viewType, String value1, String value2) {
        super(v);
        this.uploadedPostImageViewBinder = new UploadedPostImageViewBinder(v, viewType, value1, value2, "", locateListener);
    }

    public UploadedPostThumbnailViewHolder(LocateListener locateListener, View v, @ViewType int viewType, String value1, String value2, String value3) {
        super(v);
        this.uploadedPostImageViewBinder = new UploadedPostImageViewBinder(v, viewType, value1, value2, value3, locateListener);
    }

    /**
     * The binder keeps the views from construction, so rebinding a recycled row only swaps in the
     * new post and position.
     */
    public void bindData(Post data, int position) {
        uploadedPostImageViewBinder.bindData(data, position);
    }
}
