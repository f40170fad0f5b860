/*
 * Binds one list item that layers a parallax thumbnail over a video player. bindData registers
 * this binder as an observer of the post, sets the video source, loads the thumbnail and counts,
 * and picks a background colour from position mod 3. Playback callbacks change the thumbnail's
 * alpha so it covers the video until frames are showing. Clicks on the item, text or nickname open
 * the fullscreen list. The like icon and a long press like the post: the change is applied locally
 * with toggleLike before the request is sent. The post's LIKE notification then redraws the like
 * views through update.
 */
package com.elmevik.anibearar.viewbinders.post;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray;
import com.elmevik.anibearar.dao.GoogleStorageDAO;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.TabIndexListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.ui.widgets.VideoView;
import com.elmevik.anibearar.utils.HashtagHelperCreator;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.elmevik.stringhelper.StringHelper;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.yayandroid.parallaxrecyclerview.ParallaxImageView;

import im.ene.lab.toro.media.Cineer;
import im.ene.lab.toro.media.OnVideoSizeChangedListener;

public class ParallaxVideoViewBinder implements ViewBinder<Post>, View.OnClickListener, View.OnLongClickListener, OnVideoSizeChangedListener, WeakReferenceObserver {

    private final ParallaxImageView thumbnailImage;
    private final VideoView videoView;
    private final LocateListener locateListener;
    private final TabIndexListener tabIndexListener;
    private final VideoPlayStateArray playStates;
    private final ActivityCommunicator activityCommunicator;
    private Post post;
    private int position;
    private boolean videoReady = false;
    private ShineButton shineButtonHeart;
    private ConstraintLayout container;
    private ImageView postLikeImageView;
    private TextView postLikeCountTextView;
    private TextView postCommentCountTextView;
    private TextView postContentTextView;
    private TextView nickNameTextView;

    public ParallaxVideoViewBinder(View viewBinder, VideoPlayStateArray playStates, LocateListener locateListener, ActivityCommunicator activityCommunicator, TabIndexListener tabIndexListener) {
        this.activityCommunicator = activityCommunicator;
        this.locateListener = locateListener;
        this.tabIndexListener = tabIndexListener;
        this.playStates = playStates;

        viewBinder.isClickable();
        viewBinder.setOnClickListener(this);
        viewBinder.setOnLongClickListener(this);
        // shineButtonHeart is used only by showHeartAnimation, which checks it for null.
        shineButtonHeart = viewBinder.findViewById(R.id.shine_button_heart);
        container = viewBinder.findViewById(R.id.parent_constraint_layout);
        thumbnailImage = viewBinder.findViewById(R.id.thumbnail_image);
        thumbnailImage.setBackgroundColor(thumbnailImage.getContext().getColor(R.color.post_videoBackground));
        videoView = (VideoView) viewBinder.findViewById(R.id.post_video_player);
        postLikeImageView = viewBinder.findViewById(R.id.post_like_image_view);
        postLikeImageView.setOnClickListener(this);
        postLikeCountTextView = viewBinder.findViewById(R.id.post_like_count_text);
        postCommentCountTextView = viewBinder.findViewById(R.id.post_comment_count_text);
        postContentTextView = viewBinder.findViewById(R.id.content_text);
        postContentTextView.setOnClickListener(this);
        nickNameTextView = viewBinder.findViewById(R.id.nickname_text);
        nickNameTextView.setOnClickListener(this);
        // Aspect ratio is turned off here because updateLayout sizes the view explicitly from the
        // reported video dimensions.
        videoView.enableAspectRatio(false);
        videoView.setOnVideoSizeChangedListener(this);
        HashtagHelperCreator.createHashTagHelper(postContentTextView, null);
    }

    public ParallaxImageView getThumbnail() {
        return thumbnailImage;
    }

    @Override
    public void bindData(Post model, int position) {
        this.post = model;
        this.position = position;
        // Registering here lets like changes made elsewhere reach update while this post is bound.
        post.registerObserver(this);
        videoReady = false;

        thumbnailImage.setBackgroundColor(thumbnailImage.getContext().getColor(R.color.post_videoBackground));

        final Context context = thumbnailImage.getContext();
        // The video view is tagged with the post index, linking the player to the bound post.
        videoView.setTag(post.getIdx());
        setMedia();
        // The size is zeroed until onVideoSizeChanged reports real dimensions and updateLayout
        // resizes the view.
        videoView.setSize(0, 0);

        GoogleStorageDAO googleStorageDAO = new GoogleStorageDAO(context);
        googleStorageDAO.getPostImageUrl(model, thumbnailImage);


        // This raw like count is overwritten by bindLikeData below with StringHelper formatting.
        postLikeCountTextView.setText(String.valueOf(post.getLikeCount()));
        postCommentCountTextView.setText(String.valueOf(post.getCommentCount()));
        postContentTextView.setText(model.getContent());
        String temp = String.format("@%s",model.getUser().getNickname());
        nickNameTextView.setText(temp);

        // The colour replaces the one set above. For example, position 4 gives 4 % 3 = 1, the
        // second background.
        switch(position%3){
            case 0 :
                this.thumbnailImage.setBackgroundColor(context.getColor(R.color.parallax_rv_first_bg));
                break;
            case 1 :
                this.thumbnailImage.setBackgroundColor(context.getColor(R.color.parallax_rv_second_bg));
                break;
            case 2 :
                this.thumbnailImage.setBackgroundColor(context.getColor(R.color.parallax_rv_third_bg));
                break;
        }

        bindLikeData();

        // reuse is called last, after the image and background for this bind are in place.
        this.thumbnailImage.reuse();
    }

    private void setMedia() {
        this.videoView.setMedia(Uri.parse(post.getVideoMp4Url()));
    }

    public void onPlaybackStarted() {
        thumbnailImage.setAlpha(0);
        // Playback hides the thumbnail, and the volume is 1 or 0 according to the per-post sound
        // state in playStates.
        videoView.setVolume(playStates.isSound(post.getIdx()) ? 1 : 0);
    }

    public void onPlaybackPaused() {
        // When paused at or before the start, the thumbnail shows. When paused mid-video it stays
        // hidden, so the paused frame remains visible.
        if (videoView.getCurrentPosition() <= 0) {
            thumbnailImage.setAlpha(1);
        } else {
            thumbnailImage.setAlpha(0);
        }
    }

    public void onPlaybackCompleted() {

    }

    public void onVideoPrepared() {
        videoReady = true;
    }

    public void onVideoPreparing() {
        thumbnailImage.setAlpha(1);

    }

    @Override
    public void onClick(View view) {
        synchronized (view) {
            // Disabling the view and re-enabling it after 600 ms drops rapid repeat taps.
            view.setEnabled(false);
            if (view == postLikeImageView) {
                // The like icon reuses the long-press path, including its login check and
                // already-liked early return.
                onLongClick(view);
            }else {
                if (view.getContext() instanceof MainActivity) {
                    ((MainActivity) view.getContext()).clearQuickGuide();
                }

                if (locateListener != null) {
                    // The tab index is read at click time from tabIndexListener, together with
                    // this item's position and the author's index.
                    locateListener.locateToFullscreenPostList(tabIndexListener.getTabIndex(), position, this.post.getUser().getIdx(), false, null);
                }
            }
            new Handler().postDelayed(()-> view.setEnabled(true), 600);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A guest sees the login prompt and the event is consumed.
        if (!AccountManager.getInstance().isLoggedIn(thumbnailImage.getContext())) {
            LoginHelper.show(thumbnailImage.getContext(), false);
            return true;
        }
        // An already-liked post returns here, so this path only ever likes and never unlikes.
        // After toggleLike, isMyLike is true, and that is what the request sends.
        if (post.isMyLike())
            return true;

        showHeartAnimation();

        post.toggleLike();

        PostDAO postDAO = new PostDAO(view.getContext());
        postDAO.likePost(post.getIdx(), post.isMyLike(),new NetworkListener.RetroResponseListener(){
            @Override
            public void onResponse(Object result) {
                super.onResponse(result);
            }
        },new NetworkListener.RetroErrorListener(){
            @Override
            public void onErrorResponse(int retrofitErrorCode) {
                // The error is passed to the base handler together with the context and the post.
                super.onErrorResponse(container.getContext(), retrofitErrorCode, post);
            }
        });
        return true;
    }

    @Override
    public void onVideoSizeChanged(Cineer cineer, int width, int height) {
        updateLayout(width, height);
    }

    private void showHeartAnimation() {
        if (shineButtonHeart != null) {
            shineButtonHeart.setVisibility(View.VISIBLE);
            shineButtonHeart.showAnim();
            // Scrolling is disabled while the heart animates, and the delayed runnable enables it
            // again after 1500 ms.
            activityCommunicator.setScrollEnabled(false);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    shineButtonHeart.setCancel();
                    shineButtonHeart.setVisibility(View.INVISIBLE);
                    activityCommunicator.setScrollEnabled(true);
                }
            }, 1500);
        }
    }

    private void updateLayout(int videoWidth, int videoHeight) {
        // Zero dimensions are ignored, which avoids dividing by zero below.
        if (videoWidth != 0 && videoHeight != 0) {
            final Size displaySize = Utils.getDisplaySize();
            final int displayWidth = displaySize.getWidth();
            int videoViewWidth = displayWidth;
            int videoViewHeight = 0;

            // A landscape video is scaled to the display height. With a 1080x1920 display and
            // 1920x1080 video, ratio is 1920, giving width 1920 * (1920/1080) ≈ 3413 and height
            // 1920.
            if (videoWidth > videoHeight) {// landscape
                final float ratio = displaySize.getHeight() / 1.0f;
                videoViewWidth = (int) (videoWidth * (ratio / videoHeight));
                videoViewHeight = (int) (videoHeight * (ratio / videoHeight));

            } else { // portrait
                // A portrait video fills the display width. With a 720x1280 video and a 1080-pixel
                // display width, height is 1080 * (1280/720) = 1920.
                videoViewHeight = (int) (displayWidth * ((float) videoHeight / (float) videoWidth));
            }

            // The view is resized only if both computed sides are non-zero, so a rounding result
            // of 0 leaves the size unchanged.
            if (videoViewWidth != 0 && videoViewHeight != 0) {
                videoView.setSize(videoViewWidth, videoViewHeight);
            }
        }
    }

    private void bindLikeData() {
        // The icon reflects the post's current local like state, which toggleLike has already
        // changed before any network reply.
        int resLike = post.isMyLike() ?
                R.drawable.post_btn_like_on : R.drawable.post_btn_like_off;
        postLikeImageView.setImageResource(resLike);
        postLikeCountTextView.setText(StringHelper.numberToString(post.getLikeCount()));
    }

    @Override
    public void update(WeakReferenceObservable observable, Integer key, Object data) {
        // Only LIKE notifications from a Post redraw anything here; other keys are ignored.
        if (observable instanceof Post) {
            if (key.equals(Post.ObservableKey.LIKE)) {
                bindLikeData();
            }
        }
    }
}
