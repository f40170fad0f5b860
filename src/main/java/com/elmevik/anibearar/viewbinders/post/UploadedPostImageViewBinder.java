/*
 * Binds a post's thumbnail and lock icon into a grid item. On a tap, it asks the LocateListener to
 * open the uploaded-post list at this item's scroll position. The title, user index, meta index
 * and view type are fixed in the constructor, while the post and scroll position change with every
 * bindData. The view type decides which of the title and meta index go into the listener call.
 */
package com.elmevik.anibearar.viewbinders.post;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.GoogleStorageDAO;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.viewbinders.ViewBinder;

public class UploadedPostImageViewBinder implements ViewBinder<Post>, View.OnClickListener {
    private final ImageView thumbnail;
    private Context context;
    private LocateListener locateListener;
    private Post post;
    /**
     * Fixed per binder; onClick compares it against 2, 5, 6, 7 and 8.
     */
    private int viewType = 0;
    private String title;
    private String userIdx;
    private String metaIdx;
    /**
     * Position of the last bound item, forwarded on a tap.
     */
    private int scrollPosition;
    private ImageView lockImage;

    public UploadedPostImageViewBinder(View postImageItem,
                                       int viewType,
                                       String title,
                                       String userIdx,
                                       String metaIdx,
                                       LocateListener locateListener) {
        this.title = title;
        this.userIdx = userIdx;
        this.metaIdx = metaIdx;
        this.viewType = viewType;
        this.context = postImageItem.getContext();
        this.locateListener = locateListener;
        thumbnail = postImageItem.findViewById(R.id.thumbnail);
        lockImage = postImageItem.findViewById(R.id.lock_image);
        thumbnail.setOnClickListener(this);
    }

    /**
     * The lock icon shows only for posts that are not public. Looking up and loading the thumbnail
     * is left to GoogleStorageDAO.
     */
    @Override
    public void bindData(Post post, int scrollPosition) {
        this.post = post;
        this.scrollPosition = scrollPosition;
        if (post.getPostPublic()) {
            lockImage.setVisibility(View.GONE);
        } else {
            lockImage.setVisibility(View.VISIBLE);
        }
        new GoogleStorageDAO(context)
                .getPostImageUrl(post, thumbnail);
    }

    /**
     * Disables the tapped view for 600 ms to drop repeat taps. Every branch passes the tab count
     * from ModelManager, the scroll position, the view type, the title and the user index; the
     * branches differ only in the seventh and eighth arguments.
     */
    @Override
    public void onClick(View view) {
        synchronized (view) {
            view.setEnabled(false);
            if (view == thumbnail) {
                // Types 2 and 5 send an empty meta index and repeat the title as the last string.
                if (viewType == 2
                        || viewType == 5) {
                    locateListener.locateToUploadedListPosts(
                            ModelManager.getInstance().getTabCount(),
                            scrollPosition,
                            viewType,
                            title,
                            userIdx,
                            "",
                            "",
                            title, null);
                } else if (viewType == 7
                        || viewType == 6
                        || viewType == 8) {
                    // Types 6, 7 and 8 send the meta index and repeat the title.
                    locateListener.locateToUploadedListPosts(
                            ModelManager.getInstance().getTabCount(),
                            scrollPosition,
                            viewType,
                            title,
                            userIdx,
                            "",
                            metaIdx,
                            title, null);
                } else {
                    // Any other type sends both of these strings empty.
                    locateListener.locateToUploadedListPosts(
                            ModelManager.getInstance().getTabCount(),
                            scrollPosition,
                            viewType,
                            title, userIdx,
                            "",
                            "",
                            "", null);
                }
            }

            new Handler().postDelayed(() -> view.setEnabled(true), 600);
        }
    }
}
