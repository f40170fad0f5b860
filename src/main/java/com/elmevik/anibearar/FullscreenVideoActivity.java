/*
 * Shows one post's video full screen in a vertical RecyclerView. It loads the post from the id
 * passed in the launch intent and builds User and Post models from the detail response. A top
 * sheet that slides down offers edit, delete, report and block actions. A comment panel slides up
 * when the adapter asks for it, or on launch when the intent requests it. The post field holds the
 * post these actions act on; the detail response and onChangeUserPost both replace it. Back
 * presses first close the comment panel and then finish through the swipe-back helper, and Toro
 * handles the list only while the activity is resumed.
 */
package com.elmevik.anibearar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.adapters.FullscreenPostAdapter;
import com.elmevik.anibearar.adapters.utils.VideoPlayState;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.bus.ToastEvent;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.dao.UserBlockDAO;
import com.elmevik.anibearar.interfaces.ActivityCommunicator;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.ResponseDetailPost;
import com.elmevik.anibearar.models.responses.ResponsePost;
import com.elmevik.anibearar.ui.swipeback.SwipeBackActivityHelper;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.ui.widgets.VideoView;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.CustomViewDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.views.CommentView;
import com.elmevik.stringhelper.StringHelper;
import com.franmontiel.localechanger.LocaleChanger;

import im.ene.lab.toro.Toro;
import im.ene.lab.toro.media.Cineer;
import im.ene.lab.toro.media.OnPlayerStateChangeListener;
import im.ene.lab.toro.media.PlaybackException;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class FullscreenVideoActivity extends AbstractValdavoActivity implements ActivityCommunicator, View.OnClickListener, PageSwipeListener {

    public static final int FULL_SCREEN_VIDEO_REQUEST = 789;

    View btnBack;
    RecyclerView recyclerView;
    FullscreenPostAdapter fullscreenPostAdapter;

    ActivityCommunicator activityCommunicator;
    /**
     * Last view handed to videoControl. It stays null until the adapter calls that method, and
     * onResume restarts it when it is not playing.
     */
    VideoView videoView =  null;

    View topSheetContainer;
    View selfContainer;
    View otherContainer;
    View moreContainer;

    /**
     * True from the moment showComment is called until hideComment runs, even while the slide
     * animation is still running; back presses and both close controls check it.
     */
    boolean bOpenComment = false;
    boolean isComment;
    View commentContainer;
    CommentView commentView;

    Context             context;
    SimpleProgressDialog progressDialog;
    /**
     * Shared with the adapter created in onCreate.
     */
    VideoPlayState      playState = new VideoPlayState();
    /**
     * The post that the top-sheet actions and the comment report act on; the detail response and
     * onChangeUserPost both set it.
     */
    Post                post;

    /**
     * Read from the intent extras array in onCreate and passed to both the detail request and the
     * adapter.
     */
    String              postIdx;

    SwipeBackActivityHelper helper = new SwipeBackActivityHelper();


    @Override
    public void showProgressDialog() {
        // Dismissing first keeps at most one dialog referenced by progressDialog, so a repeated
        // call does not leave an earlier dialog showing with no reference to it.
        dismissProgressDialog();
        progressDialog = SimpleProgressDialog.show(context, null);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Requires setContentView to have run. The panel starts one display height below the screen,
     * so it stays off screen until showComment slides it to zero. The close button and the area
     * outside the panel both hide it, but only while it is open.
     */
    private void initComment() {
        if (commentView == null) {
            commentView = findViewById(R.id.comment_view);
            commentView.setTitleView((TextView) findViewById(R.id.comment_title));
        }
        commentContainer = findViewById(R.id.comment_container);
        commentContainer.setTranslationY(Utils.getDisplayHeight());

        findViewById(R.id.comment_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bOpenComment) {
                    hideComment();
                }
            }
        });

        findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bOpenComment) {
                    hideComment();
                }
            }
        });

        commentView.setTypingListener(new CommentView.TypingListener() {
            @Override
            public void userStartedTyping() {

            }

            @Override
            public void userStoppedTyping() {

            }
        });
    }

    /**
     * Sets the flag before the null check, so onBackPressed treats the panel as open even if
     * initComment found no container. The post and its comment count are bound before the panel
     * slides in.
     */
    public void showComment(Post post) {
        bOpenComment = true;
        if (commentContainer == null) {
            return;
        }
        if (commentView != null) {
            commentView.setInfo(this, this, post);
            commentView.setCommentCount(post.getCommentCount());
        }
        commentContainer.setVisibility(View.VISIBLE);
        commentContainer.animate().translationY(0);
    }

    /**
     * Slides the panel back down by the display height; its visibility stays VISIBLE, so it is
     * only moved off screen.
     */
    public void hideComment() {
        bOpenComment = false;
        if (commentContainer == null) {
            return;
        }
        commentContainer.animate().translationY(Utils.getDisplayHeight());
    }
    
    /**
     * Parks the sheet one display height above the screen and routes clicks on its backdrop and on
     * each of the four items to onClick. If the layout has no top_sheet_container, none of this is
     * wired.
     */
    private void initTopSheetLayout() {
        topSheetContainer = findViewById(R.id.top_sheet_container);
        if (topSheetContainer != null) {
            topSheetContainer.setTranslationY(-Utils.getDisplayHeight());
            topSheetContainer.setOnClickListener(this);

            selfContainer = topSheetContainer.findViewById(R.id.self_container);
            otherContainer = topSheetContainer.findViewById(R.id.other_container);

            topSheetContainer.findViewById(R.id.delete_item).setOnClickListener(this);
            topSheetContainer.findViewById(R.id.modify_item).setOnClickListener(this);
            topSheetContainer.findViewById(R.id.report_post).setOnClickListener(this);
            topSheetContainer.findViewById(R.id.block_item).setOnClickListener(this);

        }
    }

    /**
     * Hides the more button while the sheet is shown so it cannot be tapped again; closeTopSheet
     * restores it.
     */
    private void openTopSheet() {
        if (moreContainer != null) {
            moreContainer.setVisibility(View.GONE);
        }

        if (topSheetContainer != null) {
            topSheetContainer.setVisibility(View.VISIBLE);
            topSheetContainer.animate().translationY(0);
        }
    }

    private void closeTopSheet() {
        if (topSheetContainer != null) {
            topSheetContainer.animate().translationY(-Utils.getDisplayHeight());
        }

        if (moreContainer != null) {
            moreContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The delete request is sent only after the user confirms with the positive button.
     */
    private void confirmPostDelete() {
        new CustomAlertDialog.Builder(context)
            .setMessage(R.string.home_timeline_isdelete)
            .setPositiveButtonText(R.string.yes)
            .setNegativeButtonText(R.string.no)
            .setPositiveOnClickListener(view -> {
                deletePost();
            })
            .show();
    }

    private void deletePost() {
        // Captures the current post, so a change to the post field during the request does not
        // change which post is marked deleted locally.
        final Post target = post;
        new PostDAO(context).deletePost(target.getIdx(), new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                if (target != null) {
                    target.delete(context);
                }
                // The success toast text is resolved in the current LocaleChanger locale and
                // delivered through EventBus.
                if (context != null)
                    EventBus.getDefault().post(new ToastEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.home_timeline_deleted)));
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int nErrorCode) {
                super.onErrorResponse(nErrorCode);
            }
        });
    }
    
    private void close() {
        // Every exit goes through the swipe-back helper, including finish(boolean) and the error
        // dialogs set up in onCreate.
        helper.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            // A tap on the sheet's backdrop, outside its items, closes it.
            case R.id.top_sheet_container:
                closeTopSheet();
                break;

            case R.id.modify_item:
                closeTopSheet();
                locateToPostEdit(post.getIdx(), null);
                break;

            case R.id.delete_item: {
                closeTopSheet();
                confirmPostDelete();
            }
            break;

            case R.id.block_item: {
                // A logged-out user gets the login prompt and the sheet stays open. The block
                // request is sent only after the user taps the dialog's positive button.
                if (!AccountManager.getInstance().isLoggedIn(context)) {
                    LoginHelper.show(context, false);
                    return;
                }
                closeTopSheet();
                new CustomViewDialog.Builder(context)
                        .setUserIdx(post.getUser().getIdx())
                        .setMessage(String.format(context.getString(R.string.notify_block_user), post.getUser().getNickname()))
                        .setImageResource(R.drawable.comment_profile_default)
                        .setPositiveOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showProgressDialog();
                                new UserBlockDAO(context).performBlock(post.getUser().getIdx(), new NetworkListener.RetroResponseListener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        super.onResponse(response);
                                        // On success both the user and the post are marked blocked
                                        // locally; the progress dialog is dismissed only while
                                        // context is set.
                                        post.getUser().block(context);
                                        post.block(context);
                                        if (context != null)
                                            dismissProgressDialog();
                                    }
                                }, new NetworkListener.RetroErrorListener() {
                                    @Override
                                    public void onErrorResponse(int nErrorCode) {
                                        super.onErrorResponse(nErrorCode);
                                        dismissProgressDialog();
                                        // Each listed code is mapped to a null click listener, and
                                        // the map is handed with the context to the base
                                        // listener's error handler.
                                        HashMap<Integer, View.OnClickListener> stopActivityMap = new HashMap<>();
                                        stopActivityMap.put(411, null);
                                        stopActivityMap.put(421, null);
                                        stopActivityMap.put(422, null);
                                        stopActivityMap.put(426, null);
                                        super.onErrorResponse(context, nErrorCode, stopActivityMap);
                                        // Codes 470 and 471 also post a dialog with a localized
                                        // message and a confirm button; other codes get nothing
                                        // more here.
                                        switch (nErrorCode) {
                                            case 470:
                                                if (context != null)
                                                    EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_block_nomore), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                                                break;
                                            case 471:
                                                if (context != null)
                                                    EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_blocked_account), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            }

                        })
                        .setNegativeOnClickListener(view -> {

                        })
                        .show();
            }
            break;
            
            // As with blocking, reporting needs a logged-in user; the report screen is opened with
            // the post's id.
            case R.id.report_post: {
                if (!AccountManager.getInstance().isLoggedIn(context)) {
                    LoginHelper.show(context, false);
                    return;
                }
                closeTopSheet();
                locateToPostReport(post.getIdx(), null);
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void dismissDialog() {
        dismissProgressDialog();
    }

    @Override
    public void onClickToolbarMenu(int menuId) {
        
        // btn_more is looked up on each tap so that openTopSheet and closeTopSheet can toggle it;
        // until the first tap, moreContainer is null and both methods skip it.
        switch (menuId) {
            case R.id.btn_more:
                moreContainer = findViewById(R.id.btn_more);
                openTopSheet();
                break;

            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onChangeUserPost(Post post) {

        if (post != null) {
            this.post = post;

            if (post.getUser().isSelf(this)) {
                selfContainer.setVisibility(View.VISIBLE);
                otherContainer.setVisibility(View.GONE);
            } else {
                selfContainer.setVisibility(View.GONE);
                otherContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void setFragmentTitle() {

    }

    @Override
    public void onSwipeBack() {
        onBackPressed();
    }

    @Override
    public void setScrollEnabled(boolean setScrollEnbeld) {

    }

    @Override
    public void onSwipePageSelected(int position) {

    }

    @Override
    public void locateToMyPage() {

    }

    @Override
    public void onComment(Post post) {
        showComment(post);
    }

    @Override
    public void onCommentUserInfo(String senderIdx) {
        // The comment panel starts sliding away first. Navigation to the sender's channel is
        // posted 240 ms later on the current thread's looper, so it begins after the hide
        // animation has started.
        hideComment();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                locateToUserChannel(ModelManager.getInstance().getTabCount(), senderIdx, null);
            }
        }, 240);
    }

    @Override
    public void onCommentReported(String commentIdx) {
        // Hides the panel and then opens the report screen for the current post.
        hideComment();

        locateToPostReport(post.getIdx(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests full screen. On Android P and newer it also makes the status bar translucent
        // and lets content extend into the short-edge display cutout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        context = this;
        // The init helpers below look up views, so they must run after the layout is set.
        setContentView(R.layout.activity_fullscreen);

        initComment();

        initTopSheetLayout();

        Object postIdObj[] = null;
        if (getIntent() != null) {
            // The extras array holds the post id as a String at index 0 and, at index 1, a Boolean
            // that says whether to open comments once the post loads.
            postIdObj = (Object[]) getIntent().getSerializableExtra("EXTRA_DATA_ARRAY");
            postIdx = (String) postIdObj[0];
            isComment = (Boolean) postIdObj[1];
        }
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);

        activityCommunicator = this;

        // The swipe-back helper is configured through chained setters and then attached to this
        // activity.
        helper
            .setDebuggable(true)
            .setEdgeMode(true)
            .setParallaxMode(true)
            .setNeedBackgroundShadow(true)
            .init(this);

        // The response handler uses fullscreenPostAdapter, which is assigned only after this call,
        // so it depends on the callback arriving after onCreate returns.
        new PostDAO(this).getDetailPost(postIdx, new NetworkListener.RetroGenericResopnseListener<ResponseDetailPost>() {
            @Override
            public void onResponse(ResponseDetailPost data) {
                super.onResponse(data);
                ResponsePost responsePost = data.getPost();

                int width = 0;
                int height = 0;
                String videoSize;
                videoSize = responsePost.getVideoSize();
                // video size comes as "<width>x<height>"
                if (!StringHelper.isNullOrEmpty(videoSize) && !videoSize.equals("null")) {
                    // Example: "1280x720" gives width 1280 and height 720. With no x, indexOf
                    // returns -1 and substring throws, so both stay 0. If only the height fails to
                    // parse, width keeps its parsed value and height stays 0.
                    try {
                        int index = videoSize.indexOf("x");
                        String strWidth = videoSize.substring(0, index);
                        String strHeight = videoSize.substring(index + 1);
                        width = Integer.parseInt(strWidth);
                        height = Integer.parseInt(strHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                User user = User.Builder.getBuilder(responsePost.getUserId())
                        .setNickname(responsePost.getNickname())
                        .setImageSet(responsePost.isPhoto())
                        .setFollowing(responsePost.isFollowing())
                        .setProfileUrl(responsePost.getProfileUrl())
                        .build();

                // The response's post id serves both as the post's id and as its original post
                // index.
                Post post = Post.Builder.getBuilder(responsePost.getPostId())
                        .setUser(user)
                        .setContent(responsePost.getContent())
                        .setLikeCount(responsePost.getLikes())
                        .setViewCount(responsePost.getViewCount())
                        .setRegisteredTime(responsePost.getRegDate())
                        .setVideoUrl(responsePost.getVideoUrl())
                        .setPostPublic(responsePost.isPostPublic())
                        .setMyLike(responsePost.isMyLike())
                        .setMyFavorite(responsePost.isMyFavorite())
                        .setOriginalPostIdx(responsePost.getPostId())
                        .setVideoWidth(width)
                        .setVideoHeight(height)
                        .setCommentCount(responsePost.getComments())
                        .setSubscribed(responsePost.getSubscribed())
                        .build();

                // Replaces the post field so the top-sheet actions target the loaded post, then
                // hands it to the adapter; comments open automatically only when the intent asked
                // for it.
                FullscreenVideoActivity.this.post = post;
                fullscreenPostAdapter.setPost(post);

                if (isComment) {
                    showComment(post);
                }
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int nErrorCode) {
                super.onErrorResponse(nErrorCode);

                // Each listed code shows a localized message whose confirm button closes the
                // activity. 403 and 421 share one message, and any other code gets only the base
                // handling.
                switch (nErrorCode) {

                    case 403:
                    case 421:
                        dialogToBack(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_hidden_post));
                        break;

                    case 423:
                        dialogToBack(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_block_post));
                        break;

                    case 424:
                        dialogToBack(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_unregister_post));
                        break;

                    case 410:
                        dialogToBack(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_delete_post));
                        break;
                }
            }

            private void dialogToBack(String msg) {
                EventBus.getDefault().post(new DialogEvent(msg,
                        LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                        view -> {FullscreenVideoActivity.this.close();}));
            }
        });

        // The adapter is given the post id, the shared play state, and this activity for each of
        // its remaining arguments.
        fullscreenPostAdapter = new FullscreenPostAdapter(postIdx, playState, this, activityCommunicator, this);
        recyclerView.setAdapter(fullscreenPostAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onPause() {
        // Toro is unregistered before the base pause and registered after the base resume, so it
        // handles the list only while the activity is in the foreground.
        Toro.unregister(recyclerView);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Toro.register(recyclerView);

        // Restarts the last video handed to videoControl when it is not playing.
        if (videoView != null && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    public void onBackPressed() {
        // An open comment panel takes the first back press; only the next press closes the
        // activity.
        if (bOpenComment) {
            hideComment();
        } else {
            close();
        }
    }

    @Override
    public void videoControl(VideoView videoView, Object priParam) {
        // Keeps the view so onResume can restart it. The listener starts playback on state 2 when
        // the video is not playing, and re-prepares the player on state 5 while it is playing.
        this.videoView = videoView;
        videoView.setOnPlayerStateChangeListener(new OnPlayerStateChangeListener() {
            @Override
            public void onPlayerStateChanged(Cineer player, boolean playWhenReady, int playbackState) {

                if (playbackState == 2) {
                    if (videoView != null && !videoView.isPlaying()) {
                        videoView.start();
                    }
                } else if (playbackState == 5) {
                    if (videoView != null && videoView.isPlaying()) {
                        videoView.preparePlayer(true);
                    }
                }
            }

            @Override
            public boolean onPlayerError(Cineer player, PlaybackException error) {
                return false;
            }
        });
    }

    @Override
    public void finish(boolean bAnim) {
        close();
    }
}
