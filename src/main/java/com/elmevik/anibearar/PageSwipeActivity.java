/*
 * Hosts one content screen inside a swipe-back activity and shows two overlays over it. On a fresh
 * launch it reads a method name, parameter types and arguments from the launching intent and calls
 * that method on itself by reflection. Most of the locateTo overrides then add the matching
 * fragment; once fragments are on the back stack, those overrides hand off to the superclass
 * navigation instead. The two overlays slide vertically: a top sheet with delete, modify, report
 * and block actions, and a bottom comment panel. Both act on the shared post field, which
 * onChangeUserPost or an EventBus PostEvent sets. Swipe-back is switched off while the top sheet
 * is open or while any page but the first is selected, and EventBus registration follows onStart
 * and onStop.
 */
package com.elmevik.anibearar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.bus.PostEvent;
import com.elmevik.anibearar.bus.ToastEvent;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.dao.UserBlockDAO;
import com.elmevik.anibearar.fragments.FullscreenPostListContainerFragment;
import com.elmevik.anibearar.fragments.PostHashTagFragment;
import com.elmevik.anibearar.fragments.PostMetaDataFragment;
import com.elmevik.anibearar.fragments.SearchFragment;
import com.elmevik.anibearar.fragments.SwipeUserChannelFragment;
import com.elmevik.anibearar.fragments.UploadedPostListContainerFragment;
import com.elmevik.anibearar.fragments.settings.NicknameSettingFragment;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.responses.MetaType;
import com.elmevik.anibearar.ui.swipeback.SwipeBackActivityHelper;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.CustomViewDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.views.CommentView;
import com.franmontiel.localechanger.LocaleChanger;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PageSwipeActivity extends AbstractValdavoActivity implements FragmentCommunicator, View.OnClickListener, PageSwipeListener {

    /**
     * Drives the swipe-to-dismiss gesture. onCreate configures it, enableSwipeBack toggles it, and
     * close() finishes the activity through it so the exit goes through the helper.
     */
    SwipeBackActivityHelper helper = new SwipeBackActivityHelper();

    /**
     * Both fields are assigned to this in onCreate, after setUpUi has run. The anonymous listeners
     * and the network callbacks use context.
     */
    PageSwipeActivity activity;
    Context context;

    View topSheetContainer;
    View selfContainer;
    View otherContainer;
    View moreContainer;
    /**
     * Post that the top sheet, delete, block and report actions work on. It stays null until
     * onChangeUserPost or a PostEvent sets it, so those actions must not run before then.
     */
    Post post;
    CommentView commentView;
    View commentContainer;
    /**
     * True while the comment panel is shown. onBackPressed and the panel's close handlers check it
     * first.
     */
    boolean bOpenComment = false;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run many times during the activity's life and EventBus throws if a
        // subscriber registers twice, so registration happens only when needed. onStop always
        // unregisters.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view and the initial fragment are set up before the swipe-back helper is
        // initialised on this activity.
        setUpUi();
        this.context = this;
        this.activity = this;

        // enable swipe back
        helper.setDebuggable(true)
                .setEdgeMode(true)
                .setParallaxMode(true)
                .setNeedBackgroundShadow(true)
                .init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    protected void setUpUi() {
        setContentView(R.layout.activity_page_swipe);

        // An empty back stack means a fresh launch, so the navigation recorded in the intent is
        // replayed. Otherwise the existing first fragment is detached and reattached in one
        // transaction so that it rebuilds its view inside the newly set content view.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            passLocateData();
        } else {
            Fragment fragment = getSupportFragmentManager().getFragments().get(0);
            getSupportFragmentManager().beginTransaction()
                    .detach(fragment)
                    .attach(fragment)
                    .commit();
        }

        initComment();
        initTopSheetLayout();
    }

    private void passLocateData() {
        Intent intent = getIntent();
        String methodName = intent.getStringExtra("STARTED_FROM_METHOD");
        // The intent carries parallel serialized arrays: parameter types and the argument values
        // that match them.
        Class[] parameterArray = (Class[]) intent.getSerializableExtra("EXTRA_PARAMETER_ARRAY");
        Object[] dataArray = (Object[]) intent.getSerializableExtra("EXTRA_DATA_ARRAY");

        // Each locateTo method here ends with a View sharedElementView parameter, so View.class is
        // appended to the signature and null to the arguments. For example, method
        // "locateToSearch" with types [Integer] and data [2] becomes locateToSearch(2, null).
        List<Class> parameters = new ArrayList<>(Arrays.asList(parameterArray));
        parameters.add(View.class);
        // The list is one longer than the original array, so toArray allocates a new array of the
        // same component type rather than filling the old one.
        parameterArray = parameters.toArray(parameterArray);

        List<Object> datas = new ArrayList<>(Arrays.asList(dataArray));
        datas.add(null);
        dataArray = datas.toArray(dataArray);

        try {
            // getDeclaredMethod searches only methods declared on the runtime class itself, so
            // only the overrides in this class can be reached. Any failure, such as an unknown
            // name, a signature mismatch or an exception thrown inside the target, closes the
            // activity.
            Method method = this.getClass().getDeclaredMethod(methodName, parameterArray);
            method.invoke(this, dataArray);
        } catch(Exception e) {
            supportFinishAfterTransition();
        }
    }

    private void initTopSheetLayout() {
        topSheetContainer = findViewById(R.id.top_sheet_container);
        if(topSheetContainer != null) {
            // The sheet starts a full display height above the screen. openTopSheet and
            // closeTopSheet animate it between that offset and 0.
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
     * true turns swipe-back on with edge mode off. false turns it off with edge mode back on. A
     * missing helper makes this a no-op.
     */
    public void enableSwipeBack(boolean enableScrollingInView) {
        if(helper != null) {
            if (enableScrollingInView) {
                helper.enableSwipeBack();
                helper.setEdgeMode(false);
            } else {
                helper.disableSwipeBack();
                helper.setEdgeMode(true);
            }
        }

    }

    public void close(){
        helper.finish();
    }

    @Override
    public void locateToUserChannel(Integer tabIndex, String userIdx, View sharedElementView) {
        // A negative tab index always goes to the superclass with tab 0. onCommentUserInfo uses
        // this by passing -1.
        if(tabIndex < 0) super.locateToUserChannel(0, userIdx, sharedElementView);
        else  {
            // With fragments on the back stack, the second-to-last fragment must exist. With fewer
            // than two fragments, or a null one at that index, the call is silently ignored.
            if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                int index = fragments.size() - 2;
                if(index < 0 || fragments.get(index) == null) return;
                else super.locateToUserChannel(tabIndex, userIdx, sharedElementView);
            } else {
                Bundle args = new Bundle();
                args.putInt("tabIndex", tabIndex);
                args.putString("userIdx", userIdx);
                // The method name is also put into the arguments, so the fragment can tell it was
                // opened from this launch path.
                args.putString("STARTED_FROM_METHOD", "locateToUserChannel");
                addFragment(SwipeUserChannelFragment.newInstance(args, null));
            }
        }
    }

    @Override
    public void locateToPostHashtag(String hashtag, String userChannelIdx, View sharedElementView) {
        // Same split as the other locateTo overrides: a non-empty back stack uses the superclass
        // navigation, and an empty one adds the fragment directly in this activity.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) super.locateToPostHashtag(hashtag, userChannelIdx, sharedElementView);
        else addFragment(PostHashTagFragment.newInstance(hashtag, userChannelIdx));
    }

    @Override
    public void locateToPostMetaData(MetaType metaType, String id, String name, View sharedElementView) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) super.locateToPostMetaData(metaType, id, name, sharedElementView);
        else addFragment(PostMetaDataFragment.newInstance(metaType, id, name));
    }

    @Override
    public void locateToUploadedListPosts(Integer selectedTabIndex, Integer scrollPosition, Integer viewType, String listTitle, String userIdx, String initPostIdx, String metaIdx, String searchName, View sharedElementView) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) super.locateToUploadedListPosts(selectedTabIndex, scrollPosition, viewType, listTitle, userIdx, initPostIdx, metaIdx, searchName, sharedElementView);
        else {
            Bundle args = new Bundle();
            // scrollPosition and viewType are unboxed by putInt, so they must be non-null on this
            // path.
            args.putInt("scrollPosition", scrollPosition);
            args.putInt("viewType", viewType);
            args.putString("title", listTitle);
            args.putString("userIdx", userIdx);
            args.putString("postIdx", initPostIdx);
            args.putString("metaIdx", metaIdx);
            args.putString("searchName", searchName);
            addFragment(UploadedPostListContainerFragment.newInstance(args));
        }
    }

    @Override
    public void locateToFullscreenPost(String postIdx, Boolean scrollToEnd, View sharedElementView) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) super.locateToFullscreenPost(postIdx, scrollToEnd, sharedElementView);
        else {
            Bundle args = new Bundle();
            args.putString("postIdx", postIdx);
            // scrollToEnd is stored under the "isComment" key that the fragment reads.
            args.putBoolean("isComment", scrollToEnd);
            addFragment(UploadedPostListContainerFragment.newInstance(args));
        }
    }

    @Override
    public void locateToFullscreenPostList(Integer selectedTabIndex, Integer position, String userIdx, Boolean isComment, View sharedElementView) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) super.locateToFullscreenPostList(selectedTabIndex, position, userIdx, isComment, sharedElementView);
        else  {
            Bundle args = new Bundle();
            // selectedTabIndex and position are unboxed here and must be non-null.
            args.putInt("tabIndex", selectedTabIndex);
            args.putInt("position", position);
            args.putString("userIdx", userIdx);
            args.putBoolean("isComment", isComment);
            addFragment(FullscreenPostListContainerFragment.newInstance(args));
        }
    }

    @Override
    public void locateToSearch(Integer currentTabType, View sharedElementView) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) super.locateToSearch(currentTabType, sharedElementView);
        else addFragment(SearchFragment.newInstance());
    }

    @Override
    public void locateToNicknameSetting(Boolean isFromUnity, Boolean isFromSns, String shareUrl, View sharedElementView) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) super.locateToNicknameSetting(isFromUnity, isFromSns, shareUrl, sharedElementView);
        else addFragment(new NicknameSettingFragment(this, isFromUnity, isFromSns, shareUrl));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Tapping the sheet background outside the items dismisses it.
            case R.id.top_sheet_container : {
                closeTopSheet();
                break;
            }
            case R.id.delete_item : {
                closeTopSheet();
                confirmPostDelete();
                break;
            }
            case R.id.modify_item : {
                closeTopSheet();
                // Uses the current post field, which onChangeUserPost or setPost must already have
                // set.
                locateToPostEdit(post.getIdx(), null);
                break;
            }
            case R.id.report_post : {
                // Report and block need a logged-in account. Otherwise the login prompt is shown
                // and the sheet is left open.
                if(!AccountManager.getInstance().isLoggedIn(context)) {
                    LoginHelper.show(context, false);
                    return;
                }
                closeTopSheet();
                locateToPostReport(post.getIdx(), null);
                break;
            }
            case R.id.block_item : {
                if(!AccountManager.getInstance().isLoggedIn(context)) {
                    LoginHelper.show(context, false);
                    return;
                }
                closeTopSheet();
                // Confirmation dialog for the post's author. Only the positive button sends the
                // block request, and the negative button does nothing beyond the dialog itself.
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

                                        // On success, both the author and the post are marked
                                        // blocked locally.
                                        post.getUser().block(context);
                                        post.block(context);

                                        // The progress dialog is dismissed only while a context is
                                        // held.
                                        if(context != null) dismissProgressDialog();
                                    }
                                }, new NetworkListener.RetroErrorListener() {
                                    @Override
                                    public void onErrorResponse(int code) {
                                        super.onErrorResponse(code);
                                        dismissProgressDialog();
                                        // Codes 411, 421, 422 and 426 are registered with no
                                        // listener and passed, with the context, to the inherited
                                        // handler. Codes 470 and 471 additionally post a localized
                                        // message dialog through EventBus.
                                        HashMap<Integer, View.OnClickListener> handlers = new HashMap<>();
                                        handlers.put(411, null);
                                        handlers.put(421, null);
                                        handlers.put(422, null);
                                        handlers.put(426, null);
                                        super.onErrorResponse(context, code, handlers);

                                        if(code == 470) {
                                            if (context != null)
                                                EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_block_nomore),
                                                        LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                                        } else if(code == 471) {
                                            if (context != null)
                                                EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_blocked_account),
                                                        LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), null));
                                        }


                                    }
                                });

                            }
                        })
                        .setNegativeOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                break;
            }
        }
    }

    @Override
    public void hideBackButton() {

    }

    @Override
    public void setActivityTitle(String title) {
        setTitle(title);
    }

    @Override
    public void setRightText(String text, View.OnClickListener listener) {

    }

    /**
     * Hides the toolbar's more button and slides the sheet into view. Swipe-back stays disabled
     * until closeTopSheet turns it back on.
     */
    private void openTopSheet() {
        if(moreContainer != null) moreContainer.setVisibility(View.GONE);
        if(topSheetContainer != null) {
            topSheetContainer.setVisibility(View.VISIBLE);
            topSheetContainer.animate().translationY(0.0f);
            enableSwipeBack(false);
        }
    }

    /**
     * Reverses openTopSheet. The sheet keeps its VISIBLE state and is simply moved off screen.
     */
    private void closeTopSheet() {
        if(topSheetContainer != null) {
            topSheetContainer.animate().translationY(-Utils.getDisplayHeight());
            enableSwipeBack(true);

        }
        if(moreContainer != null) moreContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Looks at the first fragment in the manager's list, and only when the back stack is
     * non-empty.
     */
    private boolean isNicknameSettingFragment() {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            return fragments.get(0) instanceof NicknameSettingFragment;
        }
        return false;
    }

    private boolean isNicknameSettingFromUnity() {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if(fragments.get(0) instanceof NicknameSettingFragment)
                return ((NicknameSettingFragment)fragments.get(0)).getIsFromUnity();
            else return false;
        }
        return false;
    }

    @Override
    public void onSwipePageSelected(int position) {
        // Swipe-back is allowed only on the first page, so the gesture does not compete with
        // paging to later pages.
        if(position == 0) enableSwipeBack(true);
        else enableSwipeBack(false);
    }

    @Override
    public void onClickToolbarMenu(int menuId) {
        switch(menuId) {
            case R.id.btn_back : {
                finish();
                break;
            }
            case R.id.btn_more : {
                // The more button is remembered so that opening and closing the sheet can hide and
                // restore it.
                moreContainer = findViewById(menuId);
                openTopSheet();
                break;
            }
        }
    }

    @Override
    public void onChangeUserPost(Post item) {
        // A null item leaves the previous post in place. The self and other containers come from
        // initTopSheetLayout, so the layout must contain the top sheet.
        if(item != null) {
            this.post = item;

            if(post.getUser().isSelf(this)) {
                selfContainer.setVisibility(View.VISIBLE);
                otherContainer.setVisibility(View.GONE);
            } else {
                selfContainer.setVisibility(View.GONE);
                otherContainer.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back handling runs in a fixed order: close an open comment panel first, then handle the
        // nickname setting screen, and otherwise close the activity.
        if(bOpenComment) {
            hideComment();
            return;
        }

        if(isNicknameSettingFragment()) {
            if(isNicknameSettingFromUnity()) {
                // When the nickname screen was opened from Unity, the current authorization token
                // is sent to Unity's NativeBridge object before closing. When it was not,
                // Utils.startSns runs and this method does not close the activity.
                UnityPlayer.UnitySendMessage("NativeBridge", "UnityLoginCallback", AccountManager.getInstance().getAuthorizationToken(context));
                close();
            } else Utils.startSns(this);
        }

        else close();
    }

    @Override
    public void onSwipeBack() {
        close();
    }

    @Override
    public void onComment(Post post) {
        showComment(post);
    }

    @Override
    public void dismissDialog() {
        dismissProgressDialog();
    }

    /**********************************************************************************************/
    // region :: ProgressDialog

    SimpleProgressDialog progressDialog;

    @Override
    public void showProgressDialog() {
        // Any earlier dialog is dismissed first, so at most one progress dialog is tracked in
        // progressDialog.
        dismissProgressDialog();
        progressDialog = SimpleProgressDialog.show(context, null);
    }

    public void dismissProgressDialog() {
        if(progressDialog != null) progressDialog.dismiss();
    }

    // endregion
    /**********************************************************************************************/

    /**********************************************************************************************/
    // region :: Share Post

    private void sharePost() {
        String shareUrl = NetworkHelper.getLandingPageUrl(post);
        String shareTitle = context.getString(R.string.sharer_title);
        String shareHtmlContent = context.getString(R.string.sharer_html_content_with_landingurl, shareUrl, "", "");
        String shareContent = context.getString(R.string.sharer_content_with_landingurl, shareUrl, "", "");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        sendIntent.putExtra(Intent.EXTRA_HTML_TEXT, shareHtmlContent);

        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.home_timeline_share)));
    }

    /**
     * Deletion happens only after the user confirms in the dialog.
     */
    private void confirmPostDelete() {
        new CustomAlertDialog.Builder(context)
                .setMessage(R.string.home_timeline_isdelete)
                .setPositiveButtonText(R.string.yes)
                .setNegativeButtonText(R.string.no)
                .setPositiveOnClickListener(v -> deletePost())
                .show();
    }

    private void deletePost() {
        // The post is captured at request time, so a later change to the post field cannot
        // redirect the success handling to another post.
        final Post target = post;
        new PostDAO(context).deletePost(target.getIdx(), new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                if (target != null) target.delete(context);

                if (context != null)
                    EventBus.getDefault().post(new ToastEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.home_timeline_deleted)));
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int code) {
                // Errors go only to the inherited handler; no local state changes.
                super.onErrorResponse(code);
            }
        });
    }

    // endregion
    /**********************************************************************************************/

    public void disableSwipeAction() {
        enableSwipeBack(false);
    }

    /**
     * Delivered on the main thread. It replaces the current post without updating the self and
     * other containers, which only onChangeUserPost does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPost(PostEvent event) {
        post = event.getPost();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initComment() {
        // The comment view is looked up once. The container offset and the click listeners are
        // reapplied on every setUpUi call.
        if(commentView == null) {
            commentView = findViewById(R.id.comment_view);
            commentView.setTitleView((TextView) findViewById(R.id.comment_title));
        }
        commentContainer = findViewById(R.id.comment_container);
        // The panel starts a full display height below the screen. showComment slides it up to 0.
        commentContainer.setTranslationY(Utils.getDisplayHeight());

        findViewById(R.id.comment_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bOpenComment) hideComment();
            }
        });

        findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bOpenComment) hideComment();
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

    public void showComment(Post post) {
        // The flag is set even when the panel view is missing, so a later back press still goes
        // through hideComment.
        bOpenComment = true;
        if(commentContainer != null) {
            if(commentView != null) {
                // Loads the given post into the comment view and shows its comment count, which is
                // independent of the post field.
                commentView.setInfo(this, this, post);
                commentView.setCommentCount(post.getCommentCount());
            }
            commentContainer.setVisibility(View.VISIBLE);
            commentContainer.animate().translationY(0.0f);
        }
    }

    public void hideComment() {
        bOpenComment = false;
        if(commentContainer != null) {
            // Only the translation is animated; the panel's visibility is left as is.
            commentContainer.animate().translationY(Utils.getDisplayHeight());
        }
    }

    @Override
    public void onCommentUserInfo(String userIdx) {
        hideComment();
        // hideComment is called first, and the navigation waits 240 ms after that. The tab index
        // -1 sends it through the superclass path with tab 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                locateToUserChannel(-1, userIdx, null);
            }
        }, 240);
    }

    @Override
    public void onCommentReported(String commentIdx) {
        hideComment();
        // The panel is closed before the report screen opens for the current post.
        locateToPostReport(post.getIdx(), null);
    }
}
