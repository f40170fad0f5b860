/*
 * Hosts a four-tab bar that works as a router rather than a page switcher. On create it reads the
 * tab index passed in the intent extras and builds the tabs with that one preselected. Any later
 * selection or reselection either opens the Unity screen (tabs 2 and 3) or stores the index
 * through ModelManager and relaunches MainActivity on that community tab. A quick-guide overlay is
 * animated until AccountManager reports a recorded click, and tapping the overlay or the take tab
 * records that click.
 */
package com.elmevik.anibearar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.utils.AnimationHelper;
import com.elmevik.stringhelper.StringHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class MainSecondActivity extends SecondDepthActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Positions that route to the Unity player instead of MainActivity; position 2 also gets the
     * take icon in getIcon.
     */
    private static final int UNITY_TAb = 2;
    private static final int UNITY_SHOP = 3;
    TabLayout tabLayout;
    ViewGroup quickQuideContainer;

    FrameLayout container;

    /**
     * Taken from the first data extra when a launching method name is present, otherwise left at 0
     * so the first tab is preselected.
     */
    int selectedTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabLayout = findViewById(R.id.tabs);
        container = findViewById(R.id.container);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, android.R.color.transparent));

        Intent intent = getIntent();
        // This one extra decides both the search layout tweak below and whether the extra arrays
        // are read at all.
        String startActivityMethodName = intent.getStringExtra("STARTED_FROM_METHOD");

        if("locateToSearch".equals(startActivityMethodName)){
            hideActionBar();
            // The margin change is posted so it runs once the container has layout params, and it
            // pushes the content below the status bar because the action bar was just hidden. The
            // cast assumes the container's parent is a ConstraintLayout.
            container.post(() -> {
                ConstraintLayout.LayoutParams mlp = (ConstraintLayout.LayoutParams) container.getLayoutParams();
                mlp.setMargins(0, (int) getResources().getDimension(R.dimen.statusbar_size), 0, 0);
                container.setLayoutParams(mlp);
            });
        }

        if (!StringHelper.isNullOrEmpty(startActivityMethodName)) {

            // Both array extras must be present whenever the method name is non-empty, because
            // Arrays.asList throws on a null array. A View type and a null value are appended,
            // matching the trailing clickedView parameter of the locate methods, but only the
            // first data element is read here.
            Class[] methodParameterType = (Class[]) intent.getSerializableExtra("EXTRA_PARAMETER_ARRAY");
            Object[] methodParameterData = (Object[]) intent.getSerializableExtra("EXTRA_DATA_ARRAY");
            ArrayList<Class> parameterArray = new ArrayList<>(Arrays.asList(methodParameterType));
            parameterArray.add(View.class);
            Class[] parameterTypes = parameterArray.toArray(methodParameterType);
            ArrayList<Object> dataArray = new ArrayList<>(Arrays.asList(methodParameterData));
            dataArray.add(null);
            Object[] dataObjects = dataArray.toArray(methodParameterData);
            // The first data element must be an Integer, as locateToCommunityTab packs it, or the
            // cast fails. Example: data {3} preselects tab 3 and stores 3 through registTabIndex.
            selectedTab = (int) dataObjects[0];
            registTabIndex(selectedTab);
        }

        // addTab(tab, true) selects only the tab at selectedTab. The listener is attached after
        // this loop, so the initial selection does not trigger any navigation.
        for (int i = 0; i < 4; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.tab_main);

            bindCustomView(tab.getCustomView(), i);

            tabLayout.addTab(tab, i == selectedTab);
        }

        tabLayout.addOnTabSelectedListener(this);


        quickQuideContainer = findViewById(R.id.quick_guide_container);
        quickQuideContainer.setOnClickListener(this);
        Animation fadeInTransition = AnimationUtils.loadAnimation(this, R.anim.anim_quick_guide);

        // The overlay animates only while no click is recorded. fadeIn is given 1200 ms and a
        // callback that then starts anim_quick_guide on the container.
        if(!AccountManager.getInstance().isClickedQuickQuide(this)) {

            AnimationHelper.fadeIn(quickQuideContainer, () -> {
                quickQuideContainer.startAnimation(fadeInTransition);
            }, 1200L);
        }
    }

    //퀵 가이드 Animation Clear
    public void clearQuickGuide(){
        // The null check covers calls made before onCreate has found the view. The animation is
        // cleared first so it stops before the view is set to GONE.
        if(quickQuideContainer != null) {
            quickQuideContainer.clearAnimation();
            quickQuideContainer.setVisibility(View.GONE);
        }
    }



    @Override
    protected void setUpUi() {
        setContentView(R.layout.activity_main_second);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases view references held by this class and the inherited back button, right button
        // and title after super.onDestroy has run.
        container = null;
        tabLayout = null;
        backButton = null;
        rightButton = null;
        title = null;
    }

    private void bindCustomView(View v, int position) {
        ImageView ivTabIcon = (ImageView) v.findViewById(R.id.icon);
        ivTabIcon.setImageResource(getIcon(position));
    }

    /**
     * Sends the same extras layout this class reads on create: the method name, an Integer type
     * array, a one-element data array, plus LAYOUT set to 1. overridePendingTransition(0, 0)
     * removes the transition animation.
     */
    public void locateToCommunityTab(int selectedTab) {

        Class[] types = new Class[]{
                Integer.class
        };
        Object[] datas = new Object[]{
                selectedTab
        };
        Intent intent = new Intent(MainSecondActivity.this, MainActivity.class);
        intent.putExtra("STARTED_FROM_METHOD", "locateToCommunityTab");
        intent.putExtra("EXTRA_DATA_ARRAY", datas);
        intent.putExtra("EXTRA_PARAMETER_ARRAY", types);
        intent.putExtra("LAYOUT", 1);
        startActivity(intent);

        overridePendingTransition(0, 0);
    }

    /**
     * Called both on create and before relaunching on a community tab, so ModelManager holds the
     * last chosen index.
     */
    private void registTabIndex(int position){
        ModelManager.getInstance()
                .setTabCount(position);
    }

    @Override
    public void locateToFavoriteListPosts(Integer selectedTab, Integer postPosition, View clickedView) {
        super.locateToFavoriteListPosts(selectedTab, postPosition, clickedView);
    }

    @Override
    public void locateToUploadedListPosts(Integer postPosition,
                                          Integer viewType,
                                          Integer selectedTab,
                                          String userNickname,
                                          String title2,
                                          String tag,
                                          String profileImageUrl,
                                          String pictureImageUrl,
                                          View clickedView) {
        super.locateToUploadedListPosts(postPosition, viewType, selectedTab, userNickname, title2, tag, profileImageUrl, pictureImageUrl, clickedView);
    }

    @Override
    public void locateToUserChannel(Integer selectedTab, String userIdx, View clickedView) {
        super.locateToUserChannel(selectedTab, userIdx, clickedView);
    }

    @Override
    public void locateToPostHashtag(String title, String hashtag, View clickedView) {
        super.locateToPostHashtag(title, hashtag, clickedView);
    }

    @Override
    public void locateToSearch(Integer layoutType, View clickedView) {
        super.locateToSearch(layoutType, clickedView);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Reset to TAKE on every selection so that only a shop selection leaves it at SHOP.
        needOpenShop = ScreenRecordUnityPlayerActivity.Type.TAKE;

        // Example: position 2 records the quick-guide click and opens Unity in TAKE mode, position
        // 3 opens it in SHOP mode, and 0 or 1 store the index and relaunch MainActivity.
        if (tab.getPosition() == UNITY_TAb) {
            AccountManager.getInstance().clickQuickGuide(this);
            locateToUnity(false, ScreenRecordUnityPlayerActivity.Type.TAKE, null);
        } else if(tab.getPosition() == UNITY_SHOP){
            needOpenShop = ScreenRecordUnityPlayerActivity.Type.SHOP;

            locateToUnity(false, ScreenRecordUnityPlayerActivity.Type.SHOP, null);
        } else {
            registTabIndex(tab.getPosition());
            locateToCommunityTab(tab.getPosition());
        }

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

        // Routes the same way as onTabSelected.
        // needOpenShop is left as it was.
        if (tab.getPosition() == UNITY_TAb) {
            AccountManager.getInstance().clickQuickGuide(this);
            locateToUnity(false, ScreenRecordUnityPlayerActivity.Type.TAKE, null);
        } else if(tab.getPosition() == UNITY_SHOP){
            locateToUnity(false, ScreenRecordUnityPlayerActivity.Type.SHOP, null);
        } else {
            registTabIndex(tab.getPosition());
            locateToCommunityTab(tab.getPosition());
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Every clicked view is disabled for 600 ms to absorb repeated taps; the Handler uses the
        // calling thread's looper, here the main thread.
        synchronized (view) {
            view.setEnabled(false);

            // Only the quick-guide overlay hides itself and records the click; other views just
            // get the delay.
            if(view == quickQuideContainer) {
                clearQuickGuide();
                AccountManager.getInstance().clickQuickGuide(this);
            }

            new Handler().postDelayed(() -> {
                view.setEnabled(true);
            }, 600);
        }
    }

    /**
     * Positions above 2, including the shop tab at 3, fall to the channel icon.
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

}
