/*
 * Stacks nested screens inside one activity as pages of a ViewPager whose swiping is turned off.
 * setUpUi turns the intent's method name and data array into a Bundle for PageDepthAdapter. The
 * locate methods build further Bundles and push each one as the next page. Back, through the
 * toolbar button or the system key, steps back one page with setPrevItem and finishes the activity
 * only from page 0; both routes are gated by isUsableBackPressed.
 */
package com.elmevik.anibearar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elmevik.anibearar.adapters.PageDepthAdapter;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.ui.swipeback.SwipeBackActivityHelper;
import com.elmevik.anibearar.ui.viewpager.SwipeControllViewPager;
import com.elmevik.stringhelper.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class PageDepthActivity extends AbstractValdavoActivity implements LocateListener, FragmentCommunicator, View.OnClickListener {

    ImageView backButton;
    TextView title;
    TextView rightButton;
    ViewGroup actionBarLayout;

    FrameLayout container;

    /**
     * Defaults to true; while false, neither the back key nor the toolbar back button does
     * anything.
     */
    private boolean isUsableBackPressed = true;

    SwipeBackActivityHelper helper = new SwipeBackActivityHelper();
    SwipeControllViewPager viewPager;
    PageDepthAdapter pageAdapter;
    int selectedTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setUpUi runs first so the content view holding the toolbar exists before
        // setCustomActionBar looks it up. The hideActionBar call just below comes after
        // setSupportActionBar, so it applies to the toolbar-backed action bar.
        setUpUi();
        setCustomActionBar();
        if ("locateToSearch".equals(getIntent().getStringExtra("STARTED_FROM_METHOD"))) {
            hideActionBar();
        }
        // The swipe-back helper is configured with parallax ratio 3 and a background shadow, and
        // init(this) is called before enableSwipeBack.
        helper.setDebuggable(true)
                .setEdgeMode(false)
                .setParallaxMode(true)
                .setParallaxRatio(3)
                .setNeedBackgroundShadow(true)
                .init(this);
        helper.enableSwipeBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (actionBarLayout == null) {
            setCustomActionBar();
        }
    }


    protected void setUpUi() {
        setContentView(R.layout.activity_page_depth);
        container = findViewById(R.id.container);
        Intent intent = getIntent();
        Bundle args = new Bundle();

        // The method name is copied into the args even when null, so the first page can tell how
        // the activity was started.
        String startActivityMethodName = intent.getStringExtra("STARTED_FROM_METHOD");
        args.putString("STARTED_FROM_METHOD", startActivityMethodName);
        if("locateToSearch".equals(startActivityMethodName)){
            hideActionBar();
            container.post(() -> {
                // The post defers the margin change until layout params exist; the cast assumes
                // the container's parent is a RelativeLayout.
                RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) container.getLayoutParams();
                mlp.setMargins(0, (int) getResources().getDimension(R.dimen.statusbar_size), 0, 0);
                container.setLayoutParams(mlp);
            });
        }

        if (!StringHelper.isNullOrEmpty(startActivityMethodName)) {

            // Both arrays must be non-null whenever a method name exists, and data[0] must be an
            // Integer tab index. The remaining elements are read by method name and each cast must
            // match its slot; for example locateToUploadedListPosts expects data {tab, position,
            // viewType, title, userIdx}.
            Class[] methodParameterType = (Class[]) intent.getSerializableExtra("EXTRA_PARAMETER_ARRAY");
            Object[] methodParameterData = (Object[]) intent.getSerializableExtra("EXTRA_DATA_ARRAY");
            ArrayList<Class> parameterArray = new ArrayList<>(Arrays.asList(methodParameterType));
            parameterArray.add(View.class);
            Class[] parameterTypes = parameterArray.toArray(methodParameterType);
            ArrayList<Object> dataArray = new ArrayList<>(Arrays.asList(methodParameterData));
            dataArray.add(null);
            Object[] dataObjects = dataArray.toArray(methodParameterData);

            int index = (int) dataObjects[0];
            args.putInt("tabIndex", index);

            selectedTab = index;

            // Keys such as tabIndex, userIdx and position are the same ones the locate methods
            // below put into their Bundles, so the adapter reads one set of keys.
            if(startActivityMethodName.equals("locateToUserChannel")){
                args.putString("userIdx", (String) dataObjects[1]);
            } else if(startActivityMethodName.equals("locateToUploadedListPosts")){
                args.putInt("position", (Integer) dataObjects[1]);
                args.putInt("viewType", (Integer) dataObjects[2]);
                args.putString("title", (String) dataObjects[3]);
                args.putString("userIdx", (String) dataObjects[4]);
            } else if(startActivityMethodName.equals("locateToPostHashtag")){
                args.putString("hashtag", (String) dataObjects[1]);
            } else if(startActivityMethodName.equals("locateToFavoriteListPosts")){
                args.putInt("position", (Integer) dataObjects[1]);
            }

            registTabIndex(selectedTab);

        }

        pageAdapter = new PageDepthAdapter(getSupportFragmentManager(), this, args);
        viewPager = this.findViewById(R.id.view_pager);
        // With swiping disabled, pages change only through setNextItem and setPrevItem.
        viewPager.setAllowedSwipeDirection(SwipeControllViewPager.SwipeDirection.none);
        viewPager.setAdapter(pageAdapter);

    }

    private void setCustomActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Zero insets and elevation let the custom toolbar layout fill the bar flat; the minimum
        // height is given in pixels.
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setElevation(0);
        toolbar.setMinimumHeight(200);

        this.backButton = findViewById(R.id.back_button);
        this.title = findViewById(R.id.title);
        this.rightButton = findViewById(R.id.right_button);
        setRightText("", null);

        // default back button click listener
        this.backButton.setOnClickListener(this.getBackButtonOnClickListener());

    }

    @Override
    public void hideBackButton() {
    }

    public View.OnClickListener getBackButtonOnClickListener() {
        return (View view) -> {
            if (isUsableBackPressed) {
                // isUsableBackPressed is always true inside this branch, so this re-enables every
                // descendant of main_content before closing.
                disableEnableControls(isUsableBackPressed, (ViewGroup) findViewById(R.id.main_content));
                closeActivity();
            }
        };
    }

    /**
     * Example: on page 2 back moves to page 1; on page 0 the activity finishes with the slide_keep
     * and slide_out_right animations.
     */
    public void closeActivity() {
        int currentPosition = this.viewPager.getCurrentItem();
        if (currentPosition > 0) {
            setPrevItem();
        } else {
            this.supportFinishAfterTransition();
            this.overridePendingTransition(R.anim.anim_slide_keep, R.anim.anim_slide_out_right);
        }
    }


    /**
     * Recurses depth first so nested groups get the same enabled state; the group passed in is not
     * changed itself.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    @Override
    public void onClick(View view) {


    }

    public void hideActionBar() {
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
    }

    @Override
    public void onBackPressed() {
        if (isUsableBackPressed) {
            closeActivity();
        }
    }

    public void setUsableBackPressed(boolean flag) {
        isUsableBackPressed = flag;
    }

    public boolean isUsableBackPressed() {
        return isUsableBackPressed;
    }

    private void registTabIndex(int index) {
        ModelManager.getInstance()
                .setTabCount(index);
    }

    private void bindCustomView(View v, int position) {
        ImageView ivTabIcon = (ImageView) v.findViewById(R.id.icon);
        ivTabIcon.setImageResource(getIcon(position));
    }

    /**
     * Asks the adapter to add a page built from args, then scrolls one step forward. The guard
     * compares the current index with getCount() as read before the adapter adds the page.
     */
    private void setNextItem(Bundle args) {
        int currentPosition = viewPager.getCurrentItem();
        if (currentPosition < pageAdapter.getCount()) {
            pageAdapter.setNextItem(args);
            currentPosition++;
            viewPager.setCurrentItem(currentPosition, true);
        }
    }

    /**
     * Asks the adapter to step back before scrolling one page left; page 0 is left alone, which
     * closeActivity also checks.
     */
    private void setPrevItem() {

        int currentPosition = viewPager.getCurrentItem();
        if (currentPosition > 0) {
            pageAdapter.setPrevItem();
            currentPosition--;
            viewPager.setCurrentItem(currentPosition, true);
        }


    }

    /**
     * Each pushed Bundle carries STARTED_FROM_METHOD so the new page can tell which route built
     * it.
     */
    @Override
    public void locateToFavoriteListPosts(Integer selectedTab, Integer postPosition, View clickedView) {
        Bundle args = new Bundle();
        args.putInt("tabIndex", selectedTab);
        args.putInt("position", postPosition);
        args.putString("STARTED_FROM_METHOD", "locateToFavoriteListPosts");
        setNextItem(args);
    }

    @Override
    public void locateToUploadedListPosts(Integer postPosition,
                                          Integer viewType,
                                          Integer selectedTab,
                                          String userNickname,
                                          String title,
                                          String tag,
                                          String profileImageUrl,
                                          String pictureImageUrl,
                                          View clickedView) {
        super.locateToUploadedListPosts(postPosition, viewType, selectedTab, userNickname, title, tag, profileImageUrl, pictureImageUrl, clickedView);
    }

    @Override
    public void locateToUserChannel(Integer selectedTab, String userIdx, View clickedView) {
        Bundle args = new Bundle();
        args.putInt("tabIndex", selectedTab);
        args.putString("userIdx", userIdx);
        args.putString("STARTED_FROM_METHOD", "locateToUserChannel");
        setNextItem(args);
    }

    @Override
    public void locateToPostHashtag(String title, String hashtag, View clickedView) {
        Bundle args = new Bundle();
        args.putString("hashtag", title);
        args.putString("userIdx", hashtag);
        args.putString("STARTED_FROM_METHOD", "locateToPostHashtag");
        setNextItem(args);
    }

    @Override
    public void locateToSearch(Integer layoutType, View clickedView) {
        Bundle args = new Bundle();
        // layoutType travels under the tabIndex key, like the tab index of the other routes.
        args.putInt("tabIndex", layoutType);
        args.putString("STARTED_FROM_METHOD", "locateToSearch");
        setNextItem(args);
    }

    @Override
    public void setActivityTitle(String title) {
        setTitle(title);
    }

    /**
     * Null or empty titles leave the current text unchanged.
     */
    public void setTitle(String title) {
        if (title != null && title.length() > 0) {
            this.title.setText(title);
        }
    }

    /**
     * Lets a page check whether it is the one currently shown.
     */
    public boolean isCurrentFragment(int position) {
        int currentPage = this.viewPager.getCurrentItem();
        return (position == currentPage);

    }


    /**
     * Positions above 2 fall to the channel icon.
     */
    public int getIcon(int position) {
        switch (position) {
            case 0:
                return R.drawable.ic_tab01;
            case 1:
                return R.drawable.ic_bookmark01;
            case 2:
                return R.drawable.bottombar_btn_03_take_nor;
            default:
                return R.drawable.ic_channel01;
        }
    }

    /**
     * Left empty here, so the setRightText call in setCustomActionBar leaves the right button as
     * the layout defines it.
     */
    @Override
    public void setRightText(String rightTitle, View.OnClickListener onClickListener) {
    }

}
