/*
 * Shows one post as a single fullscreen video page, or nothing until setPost supplies a post. The
 * play state given to the constructor is stored under the given id in a VideoPlayStateArray that
 * every view holder created here shares. The listeners passed in go straight to each
 * FullscreenVideoViewHolder; the adapter itself only inflates the layout, binds the post and
 * starts playback.
 */
package com.elmevik.anibearar.adapters;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.utils.VideoPlayState;
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray;
import com.elmevik.anibearar.adapters.viewholders.FullscreenVideoViewHolder;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.models.Post;

public class FullscreenPostAdapter extends RecyclerView.Adapter<FullscreenVideoViewHolder> {

    private final VideoPlayStateArray playStates = new VideoPlayStateArray();
    private final LocateListener locateListener;
    private final ActivityCommunicator activityCommunicator;
    private final PageSwipeListener pageSwipeListener;
    private Post post;

    public FullscreenPostAdapter(String id, VideoPlayState videoPlayState, LocateListener locateListener,
                                 ActivityCommunicator activityCommunicator, PageSwipeListener pageSwipeListener) {
        this.playStates.put(id, videoPlayState);
        this.locateListener = locateListener;
        this.pageSwipeListener = pageSwipeListener;
        this.activityCommunicator = activityCommunicator;
    }

    public void setPost(Post post) {
        this.post = post;
        // Redrawing lets getItemCount move between 0 and 1 and binds the page with the new post.
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FullscreenVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_fullscreen_post_video, parent, false);
        // Every holder gets the same playStates instance, so the state stored by the constructor
        // is visible to each of them.
        return new FullscreenVideoViewHolder(view, playStates, locateListener, activityCommunicator, pageSwipeListener);
    }

    @Override
    public void onBindViewHolder(@NonNull FullscreenVideoViewHolder holder, int position) {
        holder.bindData(this.post, position);
        // As in the single-post list of UploadedFullscreenListPostsAdapter, playback starts once
        // this bind has returned; nothing else prepares this screen's player.
        new Handler().post(holder::forcePlay);
    }

    @Override
    public int getItemCount() {
        // Exactly one page when a post is set, none otherwise.
        return (this.post != null) ? 1 : 0;
    }
}
