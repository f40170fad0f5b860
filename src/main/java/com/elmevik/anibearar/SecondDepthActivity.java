/*
 * Runs a secondary screen that opens one fragment chosen at launch. On a fresh start,
 * passLocateData reads from the launching intent a locate method name, its parameter types and its
 * arguments, appends a View slot and calls that method on this activity by reflection. Most
 * locateTo overrides add their fragment directly while the back stack is empty and hand off to the
 * superclass once an entry exists. The custom toolbar's back button, title and right-hand text
 * button are wired in onCreate, rebuilt in onResume when cleared, and released in onDestroy. The
 * toolbar back button and the system back key share one rule: pop while more than one entry
 * remains, otherwise disable the content and finish with a slide-out animation. That rule is gated
 * by isUsableBackPressed and forceFinish, and the system key also by the one-shot
 * isDeepLinkBackPressed.
 */
package com.elmevik.anibearar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.elmevik.anibearar.fragments.AgreeTermsFragment;
import com.elmevik.anibearar.fragments.AutoPlaySettingFragment;
import com.elmevik.anibearar.fragments.CouponCodeInputPageFragment;
import com.elmevik.anibearar.fragments.CouponCodeInputResultPageFragment;
import com.elmevik.anibearar.fragments.FavoriteListPostsFragment;
import com.elmevik.anibearar.fragments.LanguageFragment;
import com.elmevik.anibearar.fragments.LikePostFragment;
import com.elmevik.anibearar.fragments.NotificationFragment;
import com.elmevik.anibearar.fragments.PasswordConfirmFragment;
import com.elmevik.anibearar.fragments.PostHashTagFragment;
import com.elmevik.anibearar.fragments.PostReportFragment;
import com.elmevik.anibearar.fragments.PreferencesFragment;
import com.elmevik.anibearar.fragments.SearchFragment;
import com.elmevik.anibearar.fragments.TermsPoliciesFragment;
import com.elmevik.anibearar.fragments.UploadedListPostsFragment;
import com.elmevik.anibearar.fragments.UserBlockFragment;
import com.elmevik.anibearar.fragments.UserChannelFragment;
import com.elmevik.anibearar.fragments.UserListFragment;
import com.elmevik.anibearar.fragments.WebDetailNoticeFragment;
import com.elmevik.anibearar.fragments.WebFaqFragment;
import com.elmevik.anibearar.fragments.WebFragment;
import com.elmevik.anibearar.fragments.WebNoticeFragment;
import com.elmevik.anibearar.fragments.login.AbstractSignupFragment;
import com.elmevik.anibearar.fragments.login.CompleteSignupFragment;
import com.elmevik.anibearar.fragments.login.EmailVerifyFragment;
import com.elmevik.anibearar.fragments.login.LoginFragment;
import com.elmevik.anibearar.fragments.login.PasswordFindFragment;
import com.elmevik.anibearar.fragments.notification.NotificationDetailPostFragment;
import com.elmevik.anibearar.fragments.postwrite.PostReeditableFragment;
import com.elmevik.anibearar.fragments.postwrite.PostWriteFragment;
import com.elmevik.anibearar.fragments.settings.AccountManageFragment;
import com.elmevik.anibearar.fragments.settings.NicknameChangeFragment;
import com.elmevik.anibearar.fragments.settings.PasswordChangeFragment;
import com.elmevik.anibearar.fragments.settings.QuestionFragment;
import com.elmevik.anibearar.fragments.settings.QuestionWriteFragment;
import com.elmevik.anibearar.fragments.settings.ResignFragment;
import com.elmevik.anibearar.fragments.settings.SocialDisconnectPasswordFragment;
import com.elmevik.anibearar.fragments.settings.SocialManageFragment;
import com.elmevik.anibearar.fragments.settings.SocialResignFragment;
import com.elmevik.anibearar.fragments.settings.UserImageChangeFragment;
import com.elmevik.anibearar.fragments.web.WebSocialFragment;
import com.elmevik.anibearar.fragments.web.WebTermsFragment;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.models.LoginInfo;
import com.elmevik.anibearar.utils.LoginHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the FragmentCommunicator for its fragments, so they open further screens and change the
 * toolbar through the locateTo and setter methods below.
 */
public class SecondDepthActivity extends AbstractValdavoActivity implements FragmentCommunicator, View.OnClickListener {
    /**
     * Holds the toolbar itself; onResume also treats a null value here as the sign that the
     * toolbar still needs wiring.
     */
    ViewGroup actionBarLayout;
    ImageView backButton;
    /**
     * Custom title view written by setTitle, separate from the window title.
     */
    TextView title;
    /**
     * Text button on the right of the toolbar; setRightText sets its label and click listener.
     */
    TextView rightButton;

    /**
     * When false, neither the toolbar back button nor the system back key navigates or finishes;
     * they do nothing else except reset LoginHelper.isNotView.
     */
    private boolean isUsableBackPressed = true;
    /**
     * One-shot switch: when true, the next system back press is swallowed and the flag clears
     * itself, so only the following press navigates. The toolbar back button ignores it.
     */
    private boolean isDeepLinkBackPressed  = false;

    /**
     * When true, a back action finishes the activity even if several back stack entries remain.
     */
    Boolean forceFinish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holds the enter transition until startPostponedEnterTransition is called, so it can wait
        // for the screen's content to be ready.
        supportPostponeEnterTransition();

        // The layout must be inflated first because setCustomActionBar looks up the toolbar views
        // inside it.
        setUpUi();
        setCustomActionBar();

        // An empty back stack means a fresh start, so the target screen is taken from the intent.
        // A non-empty stack means fragments were restored, and passLocateData must not run again
        // or it would add a second root.
        if(getSupportFragmentManager().getBackStackEntryCount() == 0)
            passLocateData();
        else {
            // On a restored instance the first fragment is detached and reattached so its view is
            // rebuilt against the new content view.
            Fragment fragment = getSupportFragmentManager().getFragments().get(0);
            getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releasing the view references also lets onResume notice, through actionBarLayout, that
        // the toolbar must be wired again.
        actionBarLayout = null;
        backButton = null;
        title = null;
        rightButton = null;
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the toolbar wiring only when onDestroy has cleared it; normally onCreate has
        // already done it.
        if(actionBarLayout == null)  setCustomActionBar();
    }

    /**
     * Subclasses can override this to inflate a different layout. That layout must still contain
     * toolbar, back_button, title, right_button and main_content, because setCustomActionBar and
     * the back handlers look them up by id.
     */
    protected void setUpUi() {

        setContentView(R.layout.activity_second_depth);

    }

    private void setCustomActionBar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        actionBarLayout = mToolbar;
        setSupportActionBar(mToolbar);
        // Zero content insets let the custom toolbar layout use the full width; the minimum height
        // is 200 pixels.
        mToolbar.setContentInsetsAbsolute(0,0);
        mToolbar.setElevation(0);
        mToolbar.setMinimumHeight(200);

        backButton = (ImageView)findViewById(R.id.back_button);
        title = (TextView)findViewById(R.id.title);
        rightButton = findViewById(R.id.right_button);

        // Starts the right button with no text and no listener until a fragment calls
        // setRightText.
        setRightText("", null);

        backButton.setOnClickListener(getBackButtonOnClickListener());
    }

    /**
     * Example: with three back stack entries and forceFinish false, a tap pops to two entries.
     * With one entry, or with forceFinish true, the tap disables main_content's children and
     * finishes with the slide-out-right animation.
     */
    public View.OnClickListener getBackButtonOnClickListener(){
        return view -> {
            if(isUsableBackPressed) {
                LoginHelper.isNotView = false;

                if (getSupportFragmentManager().getBackStackEntryCount() > 1 && !forceFinish)
                    getSupportFragmentManager().popBackStack();
                else {
                    // Disabling every child view before finishing stops further taps on the
                    // content during the exit transition.
                    disableEnableControls(false, findViewById(R.id.main_content));
                    supportFinishAfterTransition();
                    overridePendingTransition(R.anim.anim_slide_keep, R.anim.anim_slide_out_right);
                }
            }
        };
    }

    /**
     * Walks the hierarchy depth first and sets the flag on each descendant; the root group itself
     * is left unchanged.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg){
        for (int i = 0; i < vg.getChildCount(); i++){
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup){
                disableEnableControls(enable, (ViewGroup)child);
            }
        }
    }

    public void hideActionBar() {
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    @Override
    public void onBackPressed() {
        // This reset runs on every system back press, even one that is then swallowed or blocked.
        LoginHelper.isNotView = false;

        // Consumes the deep-link flag. That press does nothing else, and normal handling resumes
        // on the next press.
        if(isDeepLinkBackPressed) {
            isDeepLinkBackPressed = false;
        } else {
            if (isUsableBackPressed) {
                // Same rule as the toolbar back button: pop while more than one entry remains and
                // finishing is not forced, otherwise finish with the slide-out animation.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1 && !forceFinish)
                    getSupportFragmentManager().popBackStack();
                else {
                    disableEnableControls(false, findViewById(R.id.main_content));
                    supportFinishAfterTransition();
                    overridePendingTransition(R.anim.anim_slide_keep, R.anim.anim_slide_out_right);
                }
            }
        }
    }

    /**
     * Set by code that wants the next system back press ignored; see isDeepLinkBackPressed.
     */
    public void setIsDeepLinkBackPressed(boolean isDeepLinkBackPressed){
        this.isDeepLinkBackPressed = isDeepLinkBackPressed;
    }

    /**
     * Lets a fragment block all back navigation, for example while an operation must not be
     * interrupted.
     */
    public void setUsableBackPressed(boolean isUsableBackPressed){
        this.isUsableBackPressed = isUsableBackPressed;
    }

    public boolean isUsableBackPressed(){
        return isUsableBackPressed;
    }

    /**
     * Typical locate pattern: once the stack has an entry, the superclass decides how to open the
     * screen. With an empty stack, which only happens during passLocateData, the fragment becomes
     * the root here. In this branch userId is not passed to the fragment.
     */
    @Override
    public void locateToFavoriteListPosts(Integer userId, Integer paymentRefundOrdertype, View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToFavoriteListPosts(userId, paymentRefundOrdertype, view);
        else
            addFragment(FavoriteListPostsFragment.newInstance(paymentRefundOrdertype));
    }

    /**
     * On the empty-stack path, userIdx is not forwarded; only the web, payment and search
     * arguments reach the fragment.
     */
    @Override
    public void locateToUploadedListPosts(Integer userIdx, Integer webId, Integer paymentType, String queryKeyword, String durationOption, String sortOption, String searchType, String searchKeyword, View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToUploadedListPosts(userIdx, webId, paymentType, queryKeyword, durationOption, sortOption, searchType, searchKeyword, view);
        else
            addFragment(UploadedListPostsFragment.newInstance(webId, paymentType, queryKeyword, durationOption, sortOption, searchType, searchKeyword));
    }

    // Invokes the locate method named in the intent, appending a null View argument.
    private void passLocateData() {
        // Both array extras must be present: a null array fails in Arrays.asList before the try
        // block and is not caught.
        Intent i = getIntent();
        String startedFromMethod = i.getStringExtra("STARTED_FROM_METHOD");
        Class[] parameterTypes = (Class[]) i.getSerializableExtra("EXTRA_PARAMETER_ARRAY");
        Object[] data = (Object[]) i.getSerializableExtra("EXTRA_DATA_ARRAY");

        // Copies into an ArrayList because the list from Arrays.asList is fixed-size and cannot
        // take the extra element.
        ArrayList<Class> tempClasseList = new ArrayList(Arrays.asList(parameterTypes));
        tempClasseList.add(View.class);
        // The original array is one slot too short, so toArray allocates a new one. Example:
        // [Integer.class] becomes [Integer.class, View.class].
        parameterTypes = tempClasseList.toArray(parameterTypes);

        ArrayList<Object> tempObjectList = new ArrayList(Arrays.asList(data));
        // The appended null fills the View parameter, so every method reached this way must accept
        // a null view.
        tempObjectList.add(null);
        data = tempObjectList.toArray(data);

        try {
            // getDeclaredMethod only finds methods declared on the runtime class with exactly
            // these types, so Integer and int do not match. A subclass launched this way must
            // declare the target itself.
            Method method = getClass().getDeclaredMethod(startedFromMethod, parameterTypes);
            method.invoke(this, data);
        } catch (Exception e) {
            supportFinishAfterTransition();
        }
    }

    @Override
    public void locateToNotice(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToNotice(view);
        else
            addFragment(new NotificationFragment());
    }

    @Override
    public void locateToNotificationDetail(String postId, View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToNotificationDetail(postId, view);
        else
            addFragment(NotificationDetailPostFragment.newInstance(postId));
    }

    @Override
    public void locateToUserList(Integer userId, String type, View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToUserList(userId, type, view);
        else
            addFragment(UserListFragment.newInstance(userId, type));
    }

    @Override
    public void locateToUserChannel(Integer userId, String userNickname, View view) {
        // With an empty stack only the nickname reaches the fragment; userId is not used.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToUserChannel(userId, userNickname, view);
        else
            addFragment(UserChannelFragment.newInstance(userNickname));
    }

    @Override
    public void locateToWeb(Integer webId, View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToWeb(webId, view);
        else
            addFragment(WebFragment.newInstance(webId));
    }


    @Override
    public void locateToWebTerms(String url, Boolean isShow, View view) {
        // With an empty stack, url and isShow go straight to the terms web fragment.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToWebTerms(url, isShow, view);
        else
            addFragment(WebTermsFragment.newInstance(url, isShow));
    }

    @Override
    public void locateToWebNotice(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToWebNotice(view);
        else
            addFragment(new WebNoticeFragment());
    }

    @Override
    public void locateToWebDetailNotice(String date, String title, String content, View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToWebDetailNotice(date, title, content, view);
        else
            addFragment(WebDetailNoticeFragment.newInstance(date, title, content));
    }

    @Override
    public void locateToWebFaq(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToWebFaq(view);
        else
            addFragment(new WebFaqFragment());
    }

    /**
     * With an empty stack, all four social login arguments go to WebSocialFragment.
     */
    @Override
    public void locateToSocialWeb(String url, Integer loginType, Boolean isFindingPassword, Boolean isClosing, View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToSocialWeb(url, loginType, isFindingPassword, isClosing, view);
        else
            addFragment(WebSocialFragment.newInstance(url, loginType, isFindingPassword, isClosing));
    }

    /**
     * With an empty stack this opens the same fragment as locateToAccountManage.
     */
    @Override
    public void locateToAccountInfo(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToAccountInfo(view);
        else
            addFragment(new AccountManageFragment());
    }

    @Override
    public void locateToPasswordConfirm(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToPasswordConfirm(view);
        else
            addFragment(new PasswordConfirmFragment());
    }

    @Override
    public void locateToPasswordChange(String certificateToken, View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToPasswordChange(certificateToken, view);
        else
            addFragment(PasswordChangeFragment.newInstance(certificateToken));
    }

    @Override
    public void locateToNicknameChange(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToNicknameChange(view);
        else
            addFragment(new NicknameChangeFragment());
    }

    @Override
    public void locateToFavoritePosts(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToFavoritePosts(view);
        else
            addFragment(new LikePostFragment());
    }

    @Override
    public void locateToLogin(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToLogin(view);
        else
            addFragment(new LoginFragment());
    }

    /**
     * Unlike the usual pattern, this ignores the back stack depth and always adds the signup
     * fragment with an animation.
     */
    @Override
    public void locateToSignup(LoginInfo loginInfo, Boolean isNeedCompleteScreen, Boolean isAgreed, View view) {
        addFragmentWithAnim(AbstractSignupFragment.newInstance(loginInfo, isNeedCompleteScreen, isAgreed));
    }

    @Override
    public void locateToResign(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToResign(view);
        else
            addFragment(new ResignFragment());
    }

    @Override
    public void locateToSocialResign(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToSocialResign(view);
        else
            addFragment(new SocialResignFragment());
    }

    @Override
    public void locateToPasswordFind(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToPasswordFind(view);
        else
            addFragment(new PasswordFindFragment());
    }

    @Override
    public void locateToQuestion(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToQuestion(view);
        else
            addFragment(new QuestionFragment());
    }

    @Override
    public void locateToQuestionWrite(String question, View view) {
        // The fragment is built through its constructor with the question text, not through a
        // newInstance factory.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToQuestionWrite(question, view);
        else
            addFragment(new QuestionWriteFragment(question));
    }

    @Override
    public void locateToPostReport(String postId, View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToPostReport(postId, view);
        else
            addFragment(PostReportFragment.newInstance(postId));
    }

    @Override
    public void locateToPostEdit(String postId, View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToPostEdit(postId, view);
        else
            addFragment(PostWriteFragment.newInstance(postId));
    }

    /**
     * The factory receives tag before groupTitle, the reverse of this method's parameter order.
     */
    @Override
    public void locateToPostNew(Long authorId,
                                String authorNickName,
                                String groupId,
                                String groupTitle,
                                String tag,
                                Integer postType,
                                View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToPostNew(authorId, authorNickName, groupId, groupTitle, tag, postType, view);
        else
            addFragment(PostWriteFragment.newInstance(authorId, authorNickName, groupId, tag, groupTitle, postType));
    }

    @Override
    public void locateToPostReeditable(Boolean isEdit, View v) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToPostReeditable(isEdit, v);
        else
            addFragment(PostReeditableFragment.newInstance(isEdit));
    }

    @Override
    public void locateToAgreeTerms(LoginInfo loginInfo, Boolean isNeedCompleteScreen, View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToAgreeTerms(loginInfo, isNeedCompleteScreen, view);
        else
            addFragment(AgreeTermsFragment.newInstance(loginInfo, isNeedCompleteScreen));
    }

    @Override
    public void locateToTermsPolicies(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToTermsPolicies(view);
        else
            addFragment(new TermsPoliciesFragment());
    }


    @Override
    public void locateToAccountManage(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToAccountManage(view);
        else
            addFragment(new AccountManageFragment());
    }

    @Override
    public void locateToUserImageChange(String userImage, String userImageThumb, View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToUserImageChange(userImage, userImageThumb, view);
        else
            addFragment(new UserImageChangeFragment(userImage, userImageThumb));
    }

    @Override
    public void locateToLanguage(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToLanguage(view);
        else
            addFragment(new LanguageFragment());
    }

    /**
     * Always adds with animation, whatever the back stack depth.
     */
    @Override
    public void locateToCompleteSignup(Boolean isSocialUser, Boolean isAgreed, String email, View view) {
        addFragmentWithAnim(CompleteSignupFragment.newInstance(isSocialUser, isAgreed, email));
    }

    /**
     * Like the other signup steps, this always adds with animation and never delegates to the
     * superclass.
     */
    @Override
    public void locateToEmailVerify(LoginInfo loginInfo, Boolean isSocialUser, Boolean isAgreed, View view) {
        addFragmentWithAnim(EmailVerifyFragment.newInstance(loginInfo, isSocialUser, isAgreed));
    }

    /**
     * With an empty stack, the list of social ids goes to SocialManageFragment.newInstance.
     */
    @Override
    public void locateToSocialManage(ArrayList<String> socialIdList, View view) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToSocialManage(socialIdList, view);
        else
            addFragment(SocialManageFragment.newInstance(socialIdList));
    }

    @Override
    public void locateToSocialDisconnectPassword(String socialLoginType, View view) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToSocialDisconnectPassword(socialLoginType, view);
        else
            addFragment(SocialDisconnectPasswordFragment.newInstance(socialLoginType));
    }

    @Override
    public void locateToPostHashtag(String tag, String tagType, View view) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToPostHashtag(tag, tagType, view);
        else
            addFragment(PostHashTagFragment.newInstance(tag, tagType));
    }

    /**
     * On the empty-stack path searchType is not used; SearchFragment is created without arguments.
     */
    @Override
    public void locateToSearch(Integer searchType, View view) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToSearch(searchType, view);
        else
            addFragment(new SearchFragment());
    }

    @Override
    public void locateToUserBlock(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToUserBlock(view);
        else
            addFragment(new UserBlockFragment());
    }

    @Override
    public void locateToPreferences(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToPreferences(view);
        else
            addFragment(new PreferencesFragment());
    }

    @Override
    public void locateToAutoPlay(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToAutoPlay(view);
        else
            addFragment(new AutoPlaySettingFragment());
    }

    @Override
    public void showLoginDialog(Boolean isEmailVerify, Boolean isSocialUser, View view) {
        super.showLoginDialog(isEmailVerify, isSocialUser, view);
    }

    /**
     * Fragments set the title through the communicator, and this forwards it to the custom title
     * view.
     */
    @Override
    public void setActivityTitle(String title) {
        setTitle(title);
    }

    /**
     * The String parameter selects this overload rather than Activity.setTitle(CharSequence), so
     * the text goes to the toolbar's TextView. It needs setCustomActionBar to have run, or title
     * is null.
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * GONE also removes the button's layout space, so the title can shift into it.
     */
    @Override
    public void hideBackButton() {if(backButton != null) backButton.setVisibility(View.GONE);}

    @Override
    public void setRightText(String title, View.OnClickListener listener) {
        if (rightButton != null) {
            rightButton.setOnClickListener(listener);
            rightButton.setText(title);

            if(TextUtils.isEmpty(title))
                rightButton.setOnClickListener(null);
            else
                rightButton.setOnClickListener(listener);
        }
    }

    /**
     * Unlike setRightText, this does not check for null, so it must be called while the toolbar
     * views are wired.
     */
    public void setRightButtonEnabled(boolean value) {
        rightButton.setEnabled(value);
    }

    /**
     * Needs the toolbar views wired; disabling the button stops taps but does not affect the
     * system back key.
     */
    public void setBackButtonEnabled(boolean value) {
        backButton.setEnabled(value);
    }

    /**
     * Sets forceFinish, which makes the next back action from either path finish the activity.
     */
    public void setForceFinish(boolean flag) {
        forceFinish = flag;
    }

    @Override
    public void locateToCouponCodeInputPage(View view) {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            super.locateToCouponCodeInputPage(view);
        else
            addFragment(new CouponCodeInputPageFragment());
    }

    /**
     * Always adds with animation and hands the toolbar's back button to the fragment, so that
     * fragment can act on it directly.
     */
    @Override
    public void locateToCouponCodeInputResultPage(String couponCode, View view) {
        addFragmentWithAnim(new CouponCodeInputResultPageFragment(couponCode, backButton));
    }

    @Override
    public void onClick(View view) {
    }
}
