/*
 * Lets the user describe a newly recorded video as a post and hand it to an upload service.
 * onCreate builds or reuses a LocalPost keyed by a local row index. createViewBinder wires the
 * thumbnail, a bottom sheet of the user's videos and the text field, and picking another video
 * arrives as a MyVideoEvent that replaces the post. doActualPostWrite saves the post to the local
 * database, starts PostUploadService and, after a three-second animation, moves to the user's
 * page. A broadcast receiver, registered only between onResume and onPause, copies the server
 * index into the local row when a broadcast for the same row arrives.
 */
package com.elmevik.anibearar.fragments.postwrite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.post.PostNewWriteAdapter;
import com.elmevik.anibearar.bus.MyVideoEvent;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.LocalPost;
import com.elmevik.anibearar.models.MyVideo;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.services.PostUploadService;
import com.elmevik.anibearar.ui.decorations.GridListDecoration;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.database.LocalDbConnector;
import com.elmevik.anibearar.viewbinders.postwrite.PostNewWriteViewBinder;
import com.elmevik.anibearar.viewbinders.postwrite.PostWriteViewBinder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.common.base.Strings;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostNewWriteFragment extends PostWriteFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    @Override
    int getResourceId() {
        return R.layout.fragment_post_new_write;
    }

    public static final String KEY_ROW_IDX = "ROW_IDX";
    public static final String KEY_VIDEO_PATH = "VIDEO_PATH";
    public static final String KEY_VIDEO_METADATA_PATH = "VIDEO_METADATA_PATH";
    public static final String KEY_THUMBNAIL_PATH = "THUMBNAIL_PATH";
    public static final String KEY_ORIGINAL_POST_IDX = "ORIGINAL_POST_IDX";
    public static final String KEY_PREVIOUS_PAGE = "KEY_PREVIOUS_PAGE";

    /**
     * The paths start from the arguments and are replaced whenever another video is chosen from
     * the sheet.
     */
    private String videoPath;
    private String videoMetadataPath;
    private String thumbnailPath;
    private String originalPostIdx;

    /**
     * One of the PreviousPage values, read from the arguments with MAIN as the default.
     */
    private int previousPage;

    private RelativeLayout newWriteContainer;
    private RelativeLayout startUploadContainer;

    private PostNewWriteAdapter adapter;
    private RecyclerView bottomRecyclerView;
    private View bottomSheetContainer;
    private ImageView showingImage;
    private TextView emptyVideoText;

    /**
     * Local database row of the post; 0 when the arguments carry none.
     */
    private long rowIdx;

    /**
     * Number of grid columns in the video sheet; full-width items span all of them.
     */
    private static int GRID_SPAN_COUNT = 3;
    private static int FULL_SPAN_COUNT = 1;
    private BroadcastReceiver broadcastReceiver;

    private AnimationDrawable frameAnimation;
    private ImageView progressImage;
    private Boolean isPreventedBackPress = false;      // 영상 업로드 시작시 화면 전이를 막기 위해서 사용된다.

    /**
     * Allowed values for previousPage. With SOURCE retention they are checked by lint only, not at
     * run time.
     */
    @IntDef({
            PreviousPage.MAIN,
            PreviousPage.UNITY,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface PreviousPage {
        int MAIN = 0;
        int UNITY = 1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing arguments fall back to 0 or empty strings.
        rowIdx = bundle.getLong(KEY_ROW_IDX, 0);
        videoPath = bundle.getString(KEY_VIDEO_PATH, "");
        videoMetadataPath = bundle.getString(KEY_VIDEO_METADATA_PATH, "");
        thumbnailPath = bundle.getString(KEY_THUMBNAIL_PATH, "");
        originalPostIdx = bundle.getString(KEY_ORIGINAL_POST_IDX, "");
        previousPage = bundle.getInt(KEY_PREVIOUS_PAGE, 0);
        broadcastReceiver = new PostUploadBroadcastReceiver();

        // rowIdx selects a cached LocalPost from ModelManager. When none is cached, a new one is
        // built from the paths, so post is never null after this.
        post = ModelManager.getInstance().getLocalPost(rowIdx);
        if (post == null) {
            post = new LocalPost(getContext(), rowIdx, videoPath, videoMetadataPath, thumbnailPath);
        }
        // Set on both the cached and the new post, so a reused post also carries the current
        // argument.
        post.setOriginalPostIdx(originalPostIdx);
        adapter = new PostNewWriteAdapter(getContext(), videoPath);
    }

    @Override
    protected PostWriteViewBinder createViewBinder(View view) {
        bottomRecyclerView = view.findViewById(R.id.bottom_recyclerview);
        LinearLayoutManager layoutManager = getLayoutManager();
        bottomRecyclerView.setLayoutManager(layoutManager);
        bottomRecyclerView.setAdapter(adapter);
        // Spacing uses the smallest margin and the same span count as the layout manager.
        bottomRecyclerView.addItemDecoration(new GridListDecoration(
                getResources().getDimensionPixelSize(R.dimen.smallest_margin), GRID_SPAN_COUNT));

        bottomSheetContainer = view.findViewById(R.id.bottom_sheet_container);
        // The sheet starts pushed down by the full display height, off screen, until
        // showBottomRecyclerView slides it to 0.
        bottomSheetContainer.setTranslationY(Utils.getDisplayHeight());
        bottomSheetContainer.setOnClickListener(this);

        // Focus on the video list is the single switch for the sheet: onClick and
        // receiveMyVideoEvent request or clear that focus, and this listener shows or hides the
        // sheet.
        bottomRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showBottomRecyclerView();
                } else {
                    hideBottomRecyclerView();
                }
            }
        });

        newWriteContainer = view.findViewById(R.id.post_write_container);
        startUploadContainer = view.findViewById(R.id.upload_start_container);
        progressImage = view.findViewById(R.id.progress_image);
        // The progress image's background is cast to a frame animation, which doActualPostWrite
        // starts and stops.
        frameAnimation = (AnimationDrawable)progressImage.getBackground();
        contentEditText = view.findViewById(R.id.post_write_content_edit_text);

        // 업로드 중에는 뒤로가기 키 입력을 소비한다
        view.setOnKeyListener((v, keyCode, event) -> {
            // Only the release of the back key is consumed, and only while isPreventedBackPress is
            // true; all other keys pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                return isPreventedBackPress;
            }
            return false;
        });

        showingImage = view.findViewById(R.id.showing_image);
        showingImage.setOnClickListener(this);
        // Glide loads the thumbnail file cropped to fill the preview.
        Glide.with((getContext()))
                .load(new File(thumbnailPath))
                .apply(new RequestOptions().centerCrop())
                .into(showingImage);

        emptyVideoText = view.findViewById(R.id.storage_empty_video);
        // The empty-state label is looked up with a null check, and its text follows the
        // user-selected locale.
        if (emptyVideoText != null) {
            emptyVideoText.setText(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.storage_empty_video));
        }

        return new PostNewWriteViewBinder(view, locateListener, this);
    }

    @Override
    void doActualPostWrite() {
        // 서비스로 업로드를 넘긴 뒤에는 뒤로가기를 막는다
        isPreventedBackPress = true;

        contentEditText.clearFocus();
        contentEditText.setEnabled(false);

        hideKeyboard();
        // updatePost returns the post with the form's values. It is stored in the local database
        // before the service starts, and the service receives only the row index under
        // POST_ROW_IDX.
        Post updatedPost = postWriteViewBinder.updatePost(post);
        LocalDbConnector.updateLocalPost(getContext(), (LocalPost)updatedPost);
        Intent intent = new Intent(getActivity().getBaseContext(), PostUploadService.class);
        intent.putExtra("POST_ROW_IDX", ((LocalPost)updatedPost).getRowIdx());
        getActivity().startService(intent);

        // Shows the upload overlay and starts the frame animation for the three-second delay
        // below.
        startUploadContainer.setVisibility(View.VISIBLE);
        frameAnimation.start();

        // After 3000 ms the animation stops. Moving to the user's page and unblocking back press
        // happen only if no account dialog is showing and the fragment still has a context.
        startUploadContainer.postDelayed(() -> {
            frameAnimation.stop();

            // 튜토리얼이 작동하려면 이 조건이 충족되어야 한다.
            if (!AccountManager.getInstance().isShowingDialog() && getContext() != null) {
                AccountManager.getInstance().clickQuickGuide(getContext());
                locateListener.locateToMyPage();
                isPreventedBackPress = false;
            }
        }, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is checked in both directions so repeated resume and pause calls do not
        // register or unregister twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elmevik.valdavo.services.PostUploadService");
        // The overload taking RECEIVER_NOT_EXPORTED exists from API 33; on those versions the
        // receiver accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Pairs with the registration in onResume, so the receiver and EventBus listen only while
        // the screen is in front.
        getContext().unregisterReceiver(broadcastReceiver);
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // On the keyboard's done action the keyboard is hidden and focus moves to the container,
        // taking it off the text field. Returning false leaves the default handling of the action
        // in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
            }
            newWriteContainer.requestFocus();
        }
        return false;
    }

    /**
     * Items of view type 1 or 2 take all GRID_SPAN_COUNT columns (3 / 1 = 3), so each fills a row.
     * Every other type takes one column, which gives three per row.
     */
    protected LinearLayoutManager getLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), GRID_SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 1:
                        return GRID_SPAN_COUNT / 1;
                    case 2:
                        return GRID_SPAN_COUNT / 1;
                    default:
                        return FULL_SPAN_COUNT;
                }
            }
        });
        return gridLayoutManager;
    }

    /**
     * Slides the sheet down by 1920 pixels and hides it when the slide ends.
     */
    private void hideBottomRecyclerView() {
        bottomSheetContainer.animate()
                .translationY(1920f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        bottomSheetContainer.setVisibility(View.GONE);
                    }
                });
    }

    private void showBottomRecyclerView() {
        // The empty-video label is shown only when the adapter has no items.
        if (adapter.getItemCount() > 0) {
            emptyVideoText.setVisibility(View.GONE);
        } else {
            emptyVideoText.setVisibility(View.VISIBLE);
        }

        bottomSheetContainer.setVisibility(View.VISIBLE);
        bottomSheetContainer.animate()
                .translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Tapping the preview or the sheet toggles the sheet through list focus. When the text
        // field holds focus, the keyboard is hidden first.
        if (v == showingImage || v == bottomSheetContainer) {
            if (bottomRecyclerView.hasFocus()) {
                bottomRecyclerView.clearFocus();
            } else {
                if (contentEditText.hasFocus()) {
                    hideKeyboard();
                }
                bottomRecyclerView.requestFocus();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMyVideoEvent(MyVideoEvent myVideoEvent) {
        // Events that arrive after the fragment has detached are ignored.
        if (getContext() == null) {
            return;
        }
        MyVideo myVideo = myVideoEvent.getMyVideo();
        videoPath = myVideo.getVideoPath();
        thumbnailPath = myVideo.getThumbnailPath();
        videoMetadataPath = myVideo.getVideoMetadataPath();
        // The current post is put back into ModelManager, then replaced by a new LocalPost with
        // the same row index and the new paths, keeping originalPostIdx.
        if (post != null) {
            ModelManager.getInstance().putPost(post);
            post = new LocalPost(getContext(), rowIdx, videoPath, videoMetadataPath, thumbnailPath);
            post.setOriginalPostIdx(originalPostIdx);
        }
        Glide.with((getContext()))
                .load(new File(thumbnailPath))
                .apply(new RequestOptions().centerCrop())
                .into(showingImage);
        // Clearing focus closes the sheet through the focus listener.
        if (bottomRecyclerView.hasFocus()) {
            bottomRecyclerView.clearFocus();
        }
    }

    /**
     * Handles the broadcasts registered in onResume and records the server index on the matching
     * local post.
     */
    private class PostUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long rowIdx = intent.getLongExtra("POST_ROW_IDX", 0);
            String postIdx = intent.getStringExtra("POST_IDX");
            // Broadcasts without a positive row index or a server index are ignored, as are
            // broadcasts for a different row than the current post.
            if (rowIdx <= 0 || Strings.isNullOrEmpty(postIdx)) {
                return;
            }
            if (post != null && ((LocalPost)post).getRowIdx() != rowIdx) {
                return;
            }

            // When no post is held, it is loaded from the local database by row index; nothing
            // happens if that also yields none.
            if (isPostNull(context, rowIdx)) {
                return;
            }

            updatePost(context, postIdx);
            uploadSuccess((LocalPost)post);

        }

        /**
         * Has the side effect of filling post from the database, and returns true only if post is
         * still null.
         */
        private boolean isPostNull(Context context, long rowIdx) {
            if (post == null) {
                post = LocalDbConnector.getLocalPost(context, rowIdx);
            }
            return post == null;
        }

        private void updatePost(Context context, String postIdx) {
            ((LocalPost)post).setIdx(postIdx);
            // Stores the server index and the current UTC time as the registration time, then
            // writes the row back.
            post.setRegisteredTime(TimeHelper.getCurrentTimeInUTC());
            LocalDbConnector.updateLocalPost(context, (LocalPost)post);
        }
    }

    private void uploadSuccess(LocalPost post) {
        // 업로드 완료 후 특별한 액션이 없는 상태
    }
}
