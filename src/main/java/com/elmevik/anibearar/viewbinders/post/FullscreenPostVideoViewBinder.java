/*
 * Binds one Post to a fullscreen video page and handles every interaction on it. bindData fills in
 * the thumbnail, video source and size, caption, author, like, comment, favourite and follow
 * state, and queues a view-count request. It then fetches the post's metadata and turns it into
 * tappable tag rows and a sound label. The binder registers itself as an observer of the post and
 * its author, so update() redraws only the part named by each change key. Click handlers, external
 * playback callbacks and the download path (FFmpeg conversion, copy to DCIM, media scan) all read
 * the bound post, so bindData must run before any of them.
 */
package com.elmevik.anibearar.viewbinders.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.utils.VideoPlayStateArray;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.dao.GoogleStorageDAO;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.dao.UserDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.FullscreenPostListener;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.interfaces.PageContainerListener;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.FFmpegManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.Meta;
import com.elmevik.anibearar.models.responses.MetaData;
import com.elmevik.anibearar.models.responses.MetaType;
import com.elmevik.anibearar.models.responses.ResponseMetaData;
import com.elmevik.anibearar.ui.widgets.VideoView;
import com.elmevik.anibearar.utils.AnimationHelper;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.utils.FileHelper;
import com.elmevik.anibearar.utils.HashTagHelperValdavo;
import com.elmevik.anibearar.utils.HashtagHelperCreator;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.VibrateUtil;
import com.elmevik.anibearar.utils.network.NetworkHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;
import com.elmevik.anibearar.utils.observer.WeakReferenceObserver;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.elmevik.stringhelper.StringHelper;
import com.elmevik.thumbnailextractor.ThumbnailExtractListener;
import com.arthenica.mobileffmpeg.util.SingleExecuteCallback;
import com.franmontiel.localechanger.LocaleChanger;
import com.sackcentury.shinebuttonlib.ShineButton;

import im.ene.lab.toro.media.Cineer;
import im.ene.lab.toro.media.OnVideoSizeChangedListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the page's click and long-click listener, as an observer of Post and User changes, and
 * as the video-size listener. Outside playback code drives it through onPlaybackStarted,
 * onPlaybackPaused, onVideoPreparing and onVideoPrepared.
 */
public class FullscreenPostVideoViewBinder implements ViewBinder<Post>, View.OnClickListener, View.OnLongClickListener, WeakReferenceObserver, OnVideoSizeChangedListener, ThumbnailExtractListener {

    public static final String TAG = "FullscreenPostVideoViewBinder";
    private final ActivityCommunicator activityCommunicator;
    private final LocateListener locateListener;

    private final View container;
    private final ImageView thumbnailImage;
    private final VideoView videoView;
    private final ImageButton volumeButton;
    private final ImageButton fullscreenButton;
    private final ImageView playIndicatorImage;
    private final ImageView lockImage;
    private final ProgressBar loadingBar;
    /**
     * Per-post flags for playing and sound, keyed by post idx. Playback callbacks read them, so a
     * mute set while watching still holds when playback restarts.
     */
    private final VideoPlayStateArray playStates;

    private final TextView postContentTextView;
    private final HashTagHelperValdavo hashTagHelper;
    private final TextView userTagNameText;
    private final PageContainerListener pageContainerListener;
    private final PageSwipeListener pageSwipeListener;
    private final FullscreenPostListener fullscreenPostListener;
    private final ImageView userImage;
    private final ImageButton likeButton;
    private final ImageButton commentButton;
    private final TextView commentCountText;
    private final TextView likeCountText;
    private final ImageButton shareButton;
    private final ImageButton downButton;
    private final LinearLayout postTagContainer;
    private final LinearLayout postTagExpandContainer;
    private final LinearLayout postSoundContainer;
    private final LinearLayout viewContainer;
    private final Group saveSuccessGroup;
    private final CheckBox postBtnFollow;

    /**
     * Null until bindData runs. Most handlers and callbacks dereference it without a check.
     */
    private Post post;
    /**
     * Cleared by bindData and onVideoPreparing, and set by onVideoPrepared. A tap on the container
     * only starts or pauses the video while it is true.
     */
    private boolean videoReady = false;
    /**
     * The no-argument Handler posts to the looper of the thread that built this binder. Each bind
     * removes any pending view-count runnable before queueing one.
     */
    private Handler viewCountIncreaseHandler = new Handler();
    private Runnable viewCountIncreaseRunnable = new Runnable() {
        @Override
        public void run() {
            // Fire-and-forget: both result listeners are null, so success and failure are ignored.
            new PostDAO(container.getContext()).increaseViewCount(post.getIdx(), null, null);
        }
    };
    /**
     * Holds Character, Deco, Filter and Arzone entries for the tag rows. Sounds go only into
     * metaSoundList. Both lists are cleared on every metadata response or error.
     */
    private List<Meta> metaTagList = new ArrayList<>();
    private List<Meta> metaSoundList = new ArrayList<>();
    private ShineButton shineButtonHeart;


    /**
     * Name of the folder under the public DCIM directory where downloaded videos are copied.
     */
    private static final String VALDAVO = "ValdaVo";
    /**
     * The page container's context. It is used for DAOs, inflation, strings, dialogs and starting
     * activities. updateLayout casts the container's own context to Activity.
     */
    Context context;

    /**
     * Looks up every child view by id, so pContainer must contain them all. It wires this object
     * as the click listener and sets initial view states. The sound row starts hidden until
     * metadata with a sound arrives.
     */
    public FullscreenPostVideoViewBinder(View pContainer, VideoPlayStateArray playStates, LocateListener locateListener, ActivityCommunicator activityCommunicator, PageContainerListener pageContainerListener, PageSwipeListener pageSwipeListener,
                                         FullscreenPostListener fullscreenPostListener) {
        context = pContainer.getContext();
        this.activityCommunicator = activityCommunicator;
        this.locateListener = locateListener;
        this.playStates = playStates;
        this.pageContainerListener = pageContainerListener;
        this.pageSwipeListener = pageSwipeListener;
        this.fullscreenPostListener = fullscreenPostListener;

        container = pContainer.findViewById(R.id.post_fullscreen_video_layout_wrap);
        thumbnailImage = pContainer.findViewById(R.id.post_fullscreen_video_image);
        videoView = pContainer.findViewById(R.id.post_fullscreen_video_view);
        volumeButton = pContainer.findViewById(R.id.post_fullscreen_video_volume_button);
        fullscreenButton = pContainer.findViewById(R.id.fullscreen_restore_icon);
        playIndicatorImage = pContainer.findViewById(R.id.post_fullscreen_video_play_icon);
        lockImage = pContainer.findViewById(R.id.lock_image);
        loadingBar = pContainer.findViewById(R.id.loading_bar);

        postContentTextView = pContainer.findViewById(R.id.post_content_text);
        // A hashtag tap goes ahead only while AccountManager allows hashtag clicks. After
        // locating, it turns that flag off, and this class never turns it back on. The tapped text
        // is first widened to the full tag through getOriginHashTag.
        hashTagHelper = HashtagHelperCreator.createHashTagHelper(postContentTextView, new HashTagHelperValdavo.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                if (AccountManager.getInstance().isCanClickHashtag()) {
                    if (FullscreenPostVideoViewBinder.this.locateListener != null) {
                        FullscreenPostVideoViewBinder.this.locateListener.locateToPostHashtag(getOriginHashTag(hashTag), post.getUser().getIdx(), null);
                        AccountManager.getInstance().setCanClickHashtag(false);
                    }
                }
            }
        });

        userTagNameText = pContainer.findViewById(R.id.post_timeline_user_name);
        userImage = pContainer.findViewById(R.id.user_tag_image);
        likeButton = pContainer.findViewById(R.id.post_like_button);
        commentButton = pContainer.findViewById(R.id.post_comment_button);
        commentCountText = pContainer.findViewById(R.id.post_comment_count_text);
        likeCountText = pContainer.findViewById(R.id.post_like_count_text);
        shareButton = pContainer.findViewById(R.id.post_share_button);
        downButton = pContainer.findViewById(R.id.post_down_button);
        postTagContainer = pContainer.findViewById(R.id.post_tag_container);
        postTagExpandContainer = pContainer.findViewById(R.id.post_tag_expand_container);
        postSoundContainer = pContainer.findViewById(R.id.post_sound_container);
        postSoundContainer.setVisibility(View.GONE);
        viewContainer = pContainer.findViewById(R.id.view_layout);
        saveSuccessGroup = pContainer.findViewById(R.id.save_success_group);
        container.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        userImage.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        userTagNameText.setOnClickListener(this);
        likeCountText.setOnClickListener(this);
        videoView.setOnLongClickListener(this);

        // The indicator starts fully transparent. It only becomes visible through the fade in and
        // out on a container tap, with its selected state showing play or pause.
        playIndicatorImage.setSelected(true);
        playIndicatorImage.setAlpha(0f);
        fullscreenButton.setSelected(true);
        videoView.setOnVideoSizeChangedListener(this);

        shineButtonHeart = pContainer.findViewById(R.id.shine_button_heart);
        postBtnFollow = pContainer.findViewById(R.id.post_btn_follow);
        viewContainer.setVisibility(View.VISIBLE);
        // Hands the video view to the hosting activity with no extra argument.
        activityCommunicator.videoControl(videoView, null);
    }

    @Override
    public void update(WeakReferenceObservable observable, Integer key, Object data) {
        if (observable instanceof Post) {
            if (Post.ObservableKey.LIKE.equals(key)) {
                bindLikeData();
            }
            if (Post.ObservableKey.FAVORITE.equals(key)) {
                bindFavoriteData();
            }
            if (Post.ObservableKey.COMMENT.equals(key)) {
                bindCommentData();
            }
        }
        if (observable instanceof User) {
            if (User.ObservableKey.FOLLOWER.equals(key)) {
                // bindFollowData reads the post's subscribed flag, not the user's. So the user's
                // following state is copied into it (1 or 0) before redrawing.
                post.setSubscribed(post.getUser().isFollowing() ? 1 : 0);
                bindFollowData();
            }
        }
    }

    /**
     * Re-parses the full caption saved in the text view's tag, which is the same newline-free text
     * bindData displayed. An exact match is returned as is. Otherwise the first tag that starts
     * with the clicked text wins, and "" is returned when none does. For example, a click
     * reporting "cat" against tags ["catlover", "cats"] returns "catlover".
     */
    private String getOriginHashTag(String hashTag) {
        TextView temp = new TextView(context);
        temp.setText(postContentTextView.getTag().toString());
        List<String> hashTagList = HashtagHelperCreator.createHashTagHelper(temp, null).getAllHashTags();
        if (hashTagList.contains(hashTag)) {
            return hashTag;
        }
        for (String s : hashTagList) {
            if (s.startsWith(hashTag)) {
                return s;
            }
        }
        return "";
    }

    @Override
    public void bindData(Post pPost, int position) {
        this.post = pPost;
        pPost.registerObserver(this);
        pPost.getUser().registerObserver(this);

        new GoogleStorageDAO(thumbnailImage.getContext()).getPostImageUrl(pPost, thumbnailImage);
        lockImage.setVisibility(View.GONE);
        videoReady = false;
        videoView.setTag(pPost.getIdx());
        setMedia();
        // Both dimensions must be positive. A post without stored size keeps the previous layout
        // until the player reports one.
        if (pPost.getVideoWidth() > 0 && pPost.getVideoHeight() > 0) {
            videoView.setSize(pPost.getVideoWidth(), pPost.getVideoHeight());
            updateLayout(pPost.getVideoWidth(), pPost.getVideoHeight());
        }

        setDefaultVideoVolume();
        viewCountIncreaseHandler.removeCallbacks(viewCountIncreaseRunnable);

        if (!StringHelper.isNullOrEmpty(post.getContent())) {
            // Newlines become spaces so the caption reads as one line. The same string goes into
            // the tag so hashtag lookups see exactly the displayed text.
            String contentText = pPost.getContent().replaceAll("\n", " ");
            postContentTextView.setText(contentText);
            postContentTextView.setTag(contentText);
        } else {
            postContentTextView.setText(null);
            postContentTextView.setTag(null);
        }
        userTagNameText.setText(String.format("@%s", pPost.getUser().getNickname()));
        new GoogleStorageDAO(userImage.getContext()).loadUserImage(pPost.getUser().getIdx(), userImage, true, false);
        // Asynchronous: tag rows and the sound label appear only when the response or error
        // arrives.
        loadMetaData();
        bindLikeData();
        bindFollowData();
        bindCommentData();
        bindFavoriteData();
        viewCountIncreaseHandler.post(viewCountIncreaseRunnable);
    }

    /**
     * Requests metadata for the bound post. Each group in the response is copied into new Meta
     * objects whose type is set by the group, not taken from the incoming item. On an error both
     * lists are emptied and redrawn, which clears tags left from an earlier post.
     */
    private void loadMetaData() {
        PostDAO postDAO = new PostDAO(context);
        postDAO.getMetadata(post.getIdx(), new NetworkListener.RetroGenericResopnseListener<ResponseMetaData>() {
            @Override
            public void onResponse(ResponseMetaData data) {
                super.onResponse(data);
                metaTagList.clear();
                metaSoundList.clear();
                MetaData metaData = data.getMetadata();
                if (metaData.hasBrands()) {
                    for (Meta meta : metaData.getBrands()) {
                        metaTagList.add(new Meta(MetaType.Character, meta.getAssetType(), meta.getTitle(), meta.getBrandId(), meta.getStoreId(), meta.getUserId()));
                    }
                }
                if (metaData.hasDeco()) {
                    for (Meta meta : metaData.getDeco()) {
                        metaTagList.add(new Meta(MetaType.Deco, meta.getAssetType(), meta.getTitle(), meta.getBrandId(), meta.getStoreId(), meta.getUserId()));
                    }
                }
                if (metaData.hasFilter()) {
                    for (Meta meta : metaData.getFilter()) {
                        metaTagList.add(new Meta(MetaType.Filter, meta.getAssetType(), meta.getTitle(), meta.getBrandId(), meta.getStoreId(), meta.getUserId()));
                    }
                }
                if (metaData.hasSound()) {
                    for (Meta meta : metaData.getSound()) {
                        metaSoundList.add(new Meta(MetaType.Sound, meta.getAssetType(), meta.getTitle(), meta.getBrandId(), meta.getStoreId(), meta.getUserId()));
                    }
                }
                if (metaData.hasArzone()) {
                    for (Meta meta : metaData.getArZone()) {
                        metaTagList.add(new Meta(MetaType.Arzone, meta.getAssetType(), meta.getTitle(), meta.getBrandId(), meta.getStoreId(), meta.getUserId()));
                    }
                }

                bindMetaTagData();
                bindMetaSoundData();

            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                super.onErrorResponse(errorCode);
                metaTagList.clear();
                metaSoundList.clear();
                bindMetaTagData();
                bindMetaSoundData();
            }
        });
    }

    /**
     * Margins are given in dp and converted to pixels; width and height wrap content.
     */
    private FrameLayout.LayoutParams getLayoutParams(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(Utils.dpToPixel(context, left), Utils.dpToPixel(context, top), Utils.dpToPixel(context, right), Utils.dpToPixel(context, bottom));
        return lp;
    }

    /**
     * measure(0, 0) passes UNSPECIFIED for both axes, so the result is the text's natural one-line
     * width. A null or empty view counts as 0.
     */
    private int getTextWidth(TextView textView) {
        if( (textView == null) || textView.length() == 0){
            return 0;
        }
        textView.measure(0, 0);
        return textView.getMeasuredWidth();
    }

    /**
     * Rebuilds the tag area from metaTagList. Rows are horizontal containers. The first two go
     * into postTagContainer and later rows go into postTagExpandContainer, which is hidden at the
     * end. A More button on row two opens the hidden rows and a Close button after the last tag
     * hides them again. With an empty list both containers are just cleared.
     */
    private void bindMetaTagData() {
        if (metaTagList.isEmpty()) {
            Dlog.i(" [" + post.getContent() + "] metaTagList Empty");
            if( postTagContainer.getChildCount() > 0 ){
                postTagContainer.removeAllViews();
            }
            if( postTagExpandContainer.getChildCount() > 0 ){
                postTagExpandContainer.removeAllViews();
            }
            return;
        } else {
            Dlog.i( " [" + post.getContent() + "] metaTagList : " + metaTagList.size());
            for (Meta meta : metaTagList) {
                Dlog.i(" " + meta);
            }
        }

        if( postTagContainer.getChildCount() > 0 ){
            postTagContainer.removeAllViews();
        }
        if( postTagExpandContainer.getChildCount() > 0 ){
            postTagExpandContainer.removeAllViews();
        }

        // Widths in pixels: a 4 dp gap per tag, about 10 dp per character when estimating the next
        // tag, and a 17 dp allowance taken off the display width. padding_in_dp converts 0 dp and
        // so removes nothing.
        int marginPixel = Utils.dpToPixel(context, 4);
        int padding_in_dp = Utils.dpToPixel(context, 0);
        int averageWidthPixel = Utils.dpToPixel(context, 10);
        int btnWidthPixel = Utils.dpToPixel(context, 17);
        int availableWidth = Utils.getDisplayWidth() - (btnWidthPixel + padding_in_dp);
        int calculatedWidth = 0;
        int line = 1;

        LayoutInflater lInflater = LayoutInflater.from(context);
        // Inflated with no parent, so layout attributes on the row's XML root are not applied.
        // Each row is attached explicitly to one of the two containers.
        LinearLayout innerContainer = (LinearLayout) lInflater.inflate(R.layout.post_tag_h_container, null, false);
        // One LayoutParams object is shared by all tag boxes, and another by both buttons.
        FrameLayout.LayoutParams hashTagLP = getLayoutParams(2, 2, 2, 2);
        FrameLayout.LayoutParams buttonLP = getLayoutParams(2, 6, 2, 6);

        FrameLayout btnMore = (FrameLayout) lInflater.inflate(R.layout.post_btn_tag_more, null, false);
        TextView btnMoreTitle = btnMore.findViewById(R.id.title);
        btnMoreTitle.setText(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.post_tag_loadMore));
        btnMore.setLayoutParams(buttonLP);
        // Opening hides More itself and shows the hidden rows. Close reverses both steps.
        btnMore.setOnClickListener(btnMoreView -> {
            btnMoreView.setVisibility(View.GONE);
            if (postTagExpandContainer.getVisibility() == View.GONE) {
                postTagExpandContainer.setVisibility(View.VISIBLE);
            }
        });

        FrameLayout btnClose = (FrameLayout) lInflater.inflate(R.layout.post_btn_tag_close, null, false);
        TextView btnCloseTitle = btnClose.findViewById(R.id.title);
        btnCloseTitle.setText(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.post_tag_close));
        btnClose.setLayoutParams(buttonLP);
        btnClose.setOnClickListener(btnCloseView -> {
            btnMore.setVisibility(View.VISIBLE);
            if (postTagExpandContainer.getVisibility() == View.VISIBLE) {
                postTagExpandContainer.setVisibility(View.GONE);
            }
        });
        // The first row is attached even before any tag is placed, so row one always lives in
        // postTagContainer.
        postTagContainer.addView(innerContainer);

        // Space kept for the More or Close button: 6 × 10 dp = 60 dp.
        int moreBtnWidth = averageWidthPixel * 6;
        for (int ii = 0; ii < metaTagList.size(); ++ii) {
            Meta meta = metaTagList.get(ii);
            FrameLayout hashTag = (FrameLayout) lInflater.inflate(R.layout.post_tag_box, null, false);
            hashTag.setLayoutParams(hashTagLP);
            hashTag.setTag(meta);
            // Picks the id handed to locateToPostMetaData by type. Arzone uses userId, Character
            // uses brandId, and Deco and Filter use storeId. The title is passed along.
            hashTag.setOnClickListener((View hashtagView) -> {
                Meta meta1 = (Meta) hashtagView.getTag();
                if( meta1 != null ) {
                    String code;
                    if ( meta1.getType() == MetaType.Arzone) {
                        code = meta1.getUserId();
                    }
                    else if( meta1.getType() == MetaType.Character ){
                        code = meta1.getBrandId();
                    }
                    else {
                        code = meta1.getStoreId();
                    }
                    locateListener.locateToPostMetaData(meta1.getType(), code, meta1.getTitle(), null);
                }
            });

            String hashTagString = String.format("#%s", meta.getTitle());
            TextView title = hashTag.findViewById(R.id.text);
            title.setText(hashTagString);
            // Worked numbers at density 3 on a 1080 px display: availableWidth = 1080 − 51 = 1029.
            // A tag measuring 150 px takes 150 + 12 = 162 px. On an empty row totalWidth is 162,
            // leaving differenceWidth 867.
            int widthPixel = getTextWidth(title) + marginPixel;
            int totalWidth = calculatedWidth + widthPixel;
            // a tag that starts a new line defines the line's width
            calculatedWidth = widthPixel;
            int differenceWidth = availableWidth - totalWidth;
            // True when what remains on the row after this tag is under the 60 dp button width
            // (180 px at density 3).
            boolean isMoreButtonAppearancePoint = differenceWidth < moreBtnWidth;
            boolean isLastHashTag = ii == (metaTagList.size() - 1);

            boolean isNextPossible = false;
            if( !isLastHashTag ) {
                Meta nextMeta = metaTagList.get(ii + 1);
                // The next tag's width is estimated, not measured: 10 dp per character plus one
                // for '#', plus the gap. A seven-letter title at density 3 gives 30 × 8 + 12 = 252
                // px. isNextPossible is true when that estimate would not fit in the space left.
                int nextWidthPixel = averageWidthPixel * (nextMeta.getTitle().length() + 1) + marginPixel;
                isNextPossible = differenceWidth < nextWidthPixel;
            }


            // The tag fits on the current row. With the room tight on row two, More ends that row
            // and the tag opens the first hidden row. On row one, a next tag that won't fit makes
            // this tag start row two. On hidden rows, a tight fit starts a new row unless this is
            // the last tag. Otherwise the tag is simply appended and the row width grows.
            if (totalWidth < availableWidth) {
                // he has some width left to add tag
                if (line == 2 && ( isMoreButtonAppearancePoint || isNextPossible ) ){
                    // 3번째 태그일때 more 버튼이 추가된다면
                    innerContainer.addView(btnMore);
                    innerContainer = (LinearLayout) lInflater.inflate(R.layout.post_tag_h_container, null, false);
                    postTagExpandContainer.addView(innerContainer);
                    innerContainer.addView(hashTag);
                    line++;
                } else if( line < 2 && isNextPossible ) {
                    innerContainer = (LinearLayout) lInflater.inflate(R.layout.post_tag_h_container, null, false);
                    postTagContainer.addView(innerContainer);
                    innerContainer.addView(hashTag);
                    line++;
                } else if( line > 2 && ( isMoreButtonAppearancePoint || isNextPossible ) && !isLastHashTag) {
                    innerContainer = (LinearLayout) lInflater.inflate(R.layout.post_tag_h_container, null, false);
                    postTagExpandContainer.addView(innerContainer);
                    innerContainer.addView(hashTag);
                    line++;
                }
                else {
                    innerContainer.addView(hashTag);
                    calculatedWidth = totalWidth;
                }

                // After the last tag on a hidden row, Close joins the current row when more than
                // 60 dp remain. Otherwise it gets its own new row, and its 60 dp becomes that
                // row's width.
                if (line > 2 && isLastHashTag) {
                    boolean isClosePointOver = availableWidth - calculatedWidth > moreBtnWidth;
                    if( isClosePointOver ) {
                        innerContainer.addView(btnClose);
                        calculatedWidth += moreBtnWidth;
                    } else {
                        innerContainer = (LinearLayout) lInflater.inflate(R.layout.post_tag_h_container, null, false);
                        postTagExpandContainer.addView(innerContainer);
                        innerContainer.addView(btnClose);
                        line++;
                        calculatedWidth = moreBtnWidth;
                    }
                }

            } else {
                // 남은 공간이 없어
                if (line > 1) {
                    innerContainer = (LinearLayout) lInflater.inflate(R.layout.post_tag_h_container, null, false);
                    postTagExpandContainer.addView(innerContainer);
                    innerContainer.addView(hashTag);
                    if( ii == (metaTagList.size() - 1) ) {
                        innerContainer.addView(btnClose);
                        calculatedWidth += calculatedWidth;
                    }
                } else {
                    // New line + move up maxHorizontal counter ( 2 line hold )
                    innerContainer = (LinearLayout) lInflater.inflate(R.layout.post_tag_h_container, null, false);
                    postTagContainer.addView(innerContainer);
                    innerContainer.addView(hashTag);
                }
                line++;
            }
        }
        // Each rebuild ends collapsed. The newly inflated More button starts visible.
        postTagExpandContainer.setVisibility(View.GONE);
    }

    /**
     * Shows only the first sound's title and starts the icon's rotation animation. With no sounds
     * the row is hidden.
     */
    private void bindMetaSoundData() {
        if (metaSoundList.isEmpty()) {
            postSoundContainer.setVisibility(View.GONE);
            return;
        } else {
            Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_icon);
            postSoundContainer.setVisibility(View.VISIBLE);
            TextView bgmTitle = postSoundContainer.findViewById(R.id.bgm_title);
            bgmTitle.setText(metaSoundList.get(0).getTitle());
            postSoundContainer.findViewById(R.id.sns_bgm_icon).startAnimation(rotateAnimation);
        }
    }

    private void bindLikeData() {
        likeButton.setSelected(post.isMyLike());
        likeCountText.setText(StringHelper.numberToString(post.getLikeCount()));
    }

    /**
     * Starts from a neutral state: follow unchecked and hidden, download hidden. The download
     * button appears only on the signed-in user's own post. The follow checkbox appears only on
     * others' posts not yet subscribed. The listener acts only on checked events, so the reset to
     * unchecked sends no request.
     */
    private void bindFollowData() {

        postBtnFollow.setChecked(false);
        postBtnFollow.setVisibility(View.GONE);
        downButton.setVisibility(View.GONE);
        if (AccountManager.getInstance().isLoggedIn(context) && post.getUser().getIdx().equals(AccountManager.getInstance().getUserIdx(context))) {
            downButton.setVisibility(View.VISIBLE);
        } else if (post.getSubscribed() == 0) {

            downButton.setVisibility(View.GONE);
            postBtnFollow.setVisibility(View.VISIBLE);
            postBtnFollow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (AccountManager.getInstance().isLoggedIn(context)) {
                            // On success the author's follow state is toggled, then the checkbox
                            // scales down and is hidden when the animation ends. On error it is
                            // unchecked again, which the listener ignores. A signed-out user gets
                            // the checkbox unchecked and the login prompt instead.
                            new UserDAO(context).subscribe(post.getUser().getIdx(), true, new NetworkListener.RetroResponseListener<String>() {
                                @Override
                                public void onResponse(String data) {
                                    super.onResponse(data);
                                    post.getUser().toggleFollow(context);

                                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_down);
                                    anim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            postBtnFollow.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    buttonView.startAnimation(anim);
                                }
                            }, new NetworkListener.RetroErrorListener() {
                                @Override
                                public void onErrorResponse(int errorCode) {
                                    super.onErrorResponse(errorCode);

                                    postBtnFollow.setChecked(false);
                                }
                            });
                        } else {
                            postBtnFollow.setChecked(false);
                            LoginHelper.show(context, false);
                        }
                    }
                }
            });
        }
    }

    private void bindCommentData() {
        commentCountText.setText(StringHelper.numberToString(post.getCommentCount()));
    }

    private void bindFavoriteData() {
        shareButton.setSelected(post.isMyFavorite());
    }

    /**
     * Runs on every bind, so each newly bound post starts with sound on, replacing any mute stored
     * for that idx.
     */
    private void setDefaultVideoVolume() {
        volumeButton.setSelected(true);
        playStates.putSound(post.getIdx(), true);
        videoView.setVolume(1f);
    }

    private void setMedia() {
        videoView.setMedia(Uri.parse(post.getVideoUrl()));
    }

    /**
     * Volume comes from the stored sound flag, so a mute chosen before playback started takes
     * effect now.
     */
    public void onPlaybackStarted() {
        videoView.setVisibility(View.VISIBLE);
        videoView.setVolume(playStates.isSound(post.getIdx()) ? 1f : 0f);
    }

    public void onPlaybackPaused() {
        // A position of zero or less means nothing has played, so the thumbnail stays over the
        // video. Once playback has advanced, the thumbnail is hidden so the paused frame shows,
        // and a still-pending view-count request is dropped.
        if (videoView.getCurrentPosition() <= 0L) {
            thumbnailImage.setVisibility(View.VISIBLE);
        } else {
            thumbnailImage.setVisibility(View.GONE);
            viewCountIncreaseHandler.removeCallbacks(viewCountIncreaseRunnable);
        }
    }

    public void onVideoPrepared() {
        videoReady = true;
        loadingBar.setVisibility(View.GONE);
    }

    public boolean isVideoReady() {
        return videoReady;
    }

    /**
     * While a source prepares, the video view is hidden behind the thumbnail and taps cannot start
     * playback.
     */
    public void onVideoPreparing() {
        videoReady = false;
        videoView.setVisibility(View.GONE);
        thumbnailImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(final View view) {
        synchronized (view) {
            view.setEnabled(false);

            if (!AccountManager.getInstance().isLoggedIn(context) && view == likeButton) {
                LoginHelper.show(context, false);
                new Handler().postDelayed(() -> view.setEnabled(true), 600);
                return;
            }

            if (view == container) {
                // The indicator flashes even when the video is not ready. Playback only changes
                // once videoReady is true.
                playIndicatorImage.setSelected(!videoView.isPlaying());
                AnimationHelper.fadeInThenOut(playIndicatorImage, null);
                if (videoReady) {
                    // Records the state the tap is about to produce (the inverse of the current
                    // one) before toggling the player.
                    playStates.putPlaying(post.getIdx(), !videoView.isPlaying() ? true : false);
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                }
            } else if (view == volumeButton) {
                // Flips the button, stores the flag under the post idx for later playback
                // callbacks, and applies 1 or 0 volume at once.
                boolean selected = !volumeButton.isSelected();
                volumeButton.setSelected(selected);
                playStates.putSound(post.getIdx(), selected);
                videoView.setVolume(selected ? 1f : 0f);
            } else if (view == fullscreenButton) {
                activityCommunicator.finish(true);
            } else if (view == userImage || view == userTagNameText) {
                if (pageContainerListener != null) {
                    pageContainerListener.onSwipeUserProfile();
                }
            } else if (view == likeButton) {
                onLikeClick(view);
            } else if (view == shareButton) {
                onShareClick();
            } else if (view == commentButton) {
                onCommentClick(view);
            } else if (view == likeCountText) {
                onLikeCountClick(view);
            } else if (view == downButton) {
                onDownClick();
            }

            new Handler().postDelayed(() -> view.setEnabled(true), 600);
        }
    }

    @Override
    public boolean onLongClick(View view) {

        if (!AccountManager.getInstance().isLoggedIn(thumbnailImage.getContext())) {
            LoginHelper.show(context, false);
            return true;
        }

        if (post.isMyLike()) {
            return true;
        }

        showHeartAnimation();

        // The like is flipped locally first so the UI changes at once, and the new state is sent
        // to the server. On error the post is handed to the shared error handling.
        post.toggleLike();
        new PostDAO(view.getContext()).likePost(post.getIdx(), post.isMyLike(), new NetworkListener.RetroResponseListener() {
            @Override
            public void onResponse(Object data) {
                super.onResponse(data);
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                super.onErrorResponse(container.getContext(), errorCode, post);
            }
        });
        return true;
    }

    @Override
    public void onVideoSizeChanged(Cineer cineer, int i, int i1) {
        updateLayout(i, i1);
    }

    /**
     * Sizes the video and its container from the source size. A zero dimension is ignored, which
     * also avoids dividing by zero. A wider-than-tall video is scaled to the display width.
     * Otherwise, including square video, it is scaled to the display height. The portrait and
     * landscape branches apply the same rule. The container's context must be an Activity for the
     * orientation lookup cast.
     */
    private void updateLayout(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        Size displaySize = Utils.getDisplaySize();
        int displayWidth = displaySize.getWidth();
        int displayHeight = displaySize.getHeight();
        if( Utils.getScreenOrientation(((Activity)(container.getContext())).getWindowManager()) == Configuration.ORIENTATION_PORTRAIT ) {
            if (width > height) {
                // Example: 1920×1080 on a 1080×2340 display gives a ratio of 0.5625 and a height
                // of 607. A 720×1280 video gives a ratio of about 1.83 and a width of 1316, which
                // is wider than the display.
                float ratio = (float) displayWidth / width;
                int newH = (int) (height * ratio);
                videoView.setSize(displayWidth, newH);
                layoutParams.width = displayWidth;
                layoutParams.height = newH;
            } else {
                float ratio = (float) displayHeight / height;
                int newW = (int) (width * ratio);
                videoView.setSize(newW, displayHeight);
                layoutParams.width = newW;
                layoutParams.height = displayHeight;
            }
        }
        else {
            if (width > height) {
                float ratio = (float) displayWidth / width;
                int newH = (int) (height * ratio);
                videoView.setSize(displayWidth, newH);
                layoutParams.width = displayWidth;
                layoutParams.height = newH;
            } else {
                float ratio = (float) displayHeight / height;
                int newW = (int) (width * ratio);
                videoView.setSize(newW, displayHeight);
                layoutParams.width = newW;
                layoutParams.height = displayHeight;
            }
        }
        container.setLayoutParams(layoutParams);
    }

    private void onLikeClick(final View view) {
        // The heart animation plays only when going from unliked to liked. The toggle and request
        // run both ways.
        if (!post.isMyLike()) {
            showHeartAnimation();
        }

        post.toggleLike();
        new PostDAO(view.getContext()).likePost(post.getIdx(), post.isMyLike(), new NetworkListener.RetroResponseListener() {
            @Override
            public void onResponse(Object data) {
                super.onResponse(data);
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                super.onErrorResponse(container.getContext(), errorCode, post);
            }
        });
    }


    /**
     * Shares the post's landing page through the system chooser as a subject, plain text and HTML
     * text. The two empty strings fill the remaining format arguments of both templates.
     */
    private void onShareClick() {
        String elmevikUrl = NetworkHelper.getLandingPageUrl(post);
        String title = this.context.getString(R.string.sharer_title);
        String descriptionHtml = this.context.getString(R.string.sharer_html_content_with_landingurl, elmevikUrl, "", "");
        String description = this.context.getString(R.string.sharer_content_with_landingurl, elmevikUrl, "", "");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, description);
        sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, descriptionHtml);
        this.context.startActivity(Intent.createChooser(sendIntent, this.context.getString(R.string.home_timeline_share)));
    }

    private void onDownClick() {
        // Each download gets a unique temporary name from the current time in milliseconds, under
        // the first external media directory's videos folder.
        String timeStamp = String.valueOf(Calendar.getInstance().getTime().getTime());
        final File tempSrc = new File(this.context.getExternalMediaDirs()[0], String.format(Locale.getDefault(), "videos" + File.separator + "valdavo-%1$s.mp4", timeStamp));
        // ffmpeg writes only into an existing folder, and nothing makes this one before a
        // recording is saved.
        tempSrc.getParentFile().mkdirs();

        // The conversion script reads the post's video URL with every "https" replaced by "http"
        // and writes to the temporary file.
        String script = FFmpegManager.generateHLStoMP4Script(post.getVideoUrl().replace("https", "http"), tempSrc.getAbsolutePath());
        if( fullscreenPostListener != null )
            fullscreenPostListener.showProgressDialog(videoView.getDuration());
        // The conversion runs asynchronously. On success the progress dialog stays open until
        // downloadVideo's scan finishes. On a failed conversion or copy it is closed and an error
        // dialog is posted.
        FFmpegManager.executeAsync(new SingleExecuteCallback() {
            @Override
            public void apply(int result, String s) {
                // 0 means the conversion succeeded
                if (result == 0) {
                    try {
                        downloadVideo(context, tempSrc.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        if( fullscreenPostListener != null )
                            fullscreenPostListener.hideProgressDialog();
                        notiEventDialog(R.string.error);
                    }
                } else {
                    if( fullscreenPostListener != null )
                        fullscreenPostListener.hideProgressDialog();
                    notiEventDialog(R.string.error);
                }
            }
        }, script);
    }

    /**
     * Copies the converted file into the public DCIM folder, creating the folder if needed, then
     * asks the media scanner to index it so it shows in galleries. The scan callback is moved to
     * the UI thread, and only when the context is an Activity. There it closes the progress
     * dialog. Success is reported only if the temporary file still exists and deletes cleanly.
     */
    private void downloadVideo(final Context context, String sourcePath) throws IOException {
        File Valdavo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), VALDAVO);
        Valdavo.mkdirs();

        File srcFile = new File(sourcePath);
        File destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + VALDAVO, srcFile.getName());

        FileHelper.copy(srcFile, destFile);
        MediaScannerConnection.scanFile(context, new String[]{destFile.getAbsolutePath()}, null, (path, uri) -> {
            if( context instanceof Activity ) {
                ((Activity)context).runOnUiThread(() ->
                {
                    if( fullscreenPostListener != null )
                        fullscreenPostListener.hideProgressDialog();

                    if (srcFile.exists()) {
                        if( srcFile.delete()) {
                            notiEventDialog(R.string.ar_zone_guide_storage_complete_video);
                        }
                        else {
                            notiEventDialog(R.string.ar_zone_answer_save_video_falil);
                        }
                    } else {
                        notiEventDialog(R.string.ar_zone_answer_save_video_falil);
                    }
                });
            }
        });
    }

    /**
     * Posts a dialog request on the default EventBus with the localized message and a localized
     * confirm label. The third argument is null.
     */
    private void notiEventDialog(int resourseId) {
        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), resourseId), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
    }

    /**
     * The page container listener takes priority and the swipe listener is the fallback. With
     * neither set the tap does nothing.
     */
    private void onCommentClick(final View view) {
        if (pageContainerListener != null) {
            pageContainerListener.onComment(post);
        } else if (pageSwipeListener != null) {
            pageSwipeListener.onComment(post);
        }
    }

    /**
     * Opens the user list for this post's idx through locateListener, when one is set.
     */
    private void onLikeCountClick(final View view) {
        if (locateListener != null) {
            locateListener.locateToUserList(0, post.getIdx(), null);
        }
    }

    /**
     * Skipped entirely when the layout has no heart view. Scrolling is disabled while the
     * animation plays and restored when the heart is cancelled and hidden after 1500 ms. One
     * vibration accompanies it.
     */
    private void showHeartAnimation() {
        if (shineButtonHeart != null) {
            shineButtonHeart.setVisibility(View.VISIBLE);
            shineButtonHeart.showAnim();
            activityCommunicator.setScrollEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shineButtonHeart.setCancel();
                    shineButtonHeart.setVisibility(View.INVISIBLE);
                    activityCommunicator.setScrollEnabled(true);
                }
            }, 1500);
            VibrateUtil.getInstance(context).vibrateSingle();
        }
    }

    @Override
    public void onThumbnailExtractStart() {

    }

    @Override
    public void onThumbnailExtractStop(List<String> list) {

    }

    @Override
    public void onThumbnailExtractStopFail() {

    }
}
