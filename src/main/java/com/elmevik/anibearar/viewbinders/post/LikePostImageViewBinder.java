/*
 * Binds a thumbnail for a liked post. bindData stores the post and asks GoogleStorageDAO to load
 * its image into the ImageView. A click opens the uploaded-posts list for the post's user at this
 * item's position. position is not set by bindData, so callers must call setPosition for the click
 * to target the right item.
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

public class LikePostImageViewBinder implements ViewBinder<Post>, View.OnClickListener{

    private Context context;
    private final ImageView thumbnail;
    private LocateListener locateListener;
    private Post post;
    private int position;

    public LikePostImageViewBinder(View viewBinder, LocateListener locateListener) {
        this.context = viewBinder.getContext();
        this.locateListener = locateListener;
        this.thumbnail = viewBinder.findViewById(R.id.thumbnail);

        thumbnail.setOnClickListener(this);
    }

    @Override
    public void bindData(Post model, int position) {
        this.post = model;

        GoogleStorageDAO googleStorageDAO = new GoogleStorageDAO(context);
        googleStorageDAO.getPostImageUrl(model, thumbnail);
    }

    @Override
    public void onClick(View view) {
        synchronized (view) {
            // The view is disabled during the click and re-enabled by a Handler 600 ms later,
            // which drops rapid repeat taps.
            view.setEnabled(false);
            if (view == thumbnail) {
                // This needs bindData to have run first, because it reads the stored post's user.
                locateListener.locateToUploadedListPosts(ModelManager.getInstance().getTabCount(), position, 3, "", post.getUser().getIdx(), "", "", "", null);
            }
            new Handler().postDelayed(()-> {
                view.setEnabled(true);
            }, 600);
        }
    }

    /**
     * This is the only writer of position; if it is never called, clicks use 0.
     */
    public void setPosition(int position){
        this.position = position;

    }
}
