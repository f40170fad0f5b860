/*
 * MainActivity hosts the home timeline inside a drawer layout and owns the action bar above it.
 * onCreate prepares everything in a fixed order: remote config and its defaults, a local push
 * receiver, cache folders, the self model for logged-in users, then the drawer and toolbar views,
 * and finally a CommunityFragment placed in full_container. Every onResume passes the current
 * intent (replaced in onNewIntent) to handleLink. Depending on its action and extras, handleLink
 * starts a login process, copies link extras into handleInfo, or asks DynamicLinkHelper for a
 * dynamic link. isDrawerOpened is shared by the drawer callbacks, the click handler, back handling
 * and saved state. setActionbarMode swaps the right-hand buttons and forwards the mode to
 * MyVideoFragment instances.
 */
package com.elmevik.anibearar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdavo.andauthclientproject.AuthClientManager;
import com.elmevik.anibearar.adapters.MenuAdapter;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.dao.DatabaseReferenceDAO;
import com.elmevik.anibearar.dao.PushDAO;
import com.elmevik.anibearar.dao.StorageDAO;
import com.elmevik.anibearar.fragments.CommunityFragment;
import com.elmevik.anibearar.fragments.MyVideoFragment;
import com.elmevik.anibearar.interfaces.ActionBarCommunicator;
import com.elmevik.anibearar.interfaces.DrawerCommunicator;
import com.elmevik.anibearar.interfaces.DynamicLinkListener;
import com.elmevik.anibearar.interfaces.FragmentCommunicator;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.managers.SecuredPreferenceManager;
import com.elmevik.anibearar.models.GoogleStorage;
import com.elmevik.anibearar.models.responses.ResponseChannel;
import com.elmevik.anibearar.models.responses.ResponseTopic;
import com.elmevik.anibearar.models.responses.ResponseTopics;
import com.elmevik.anibearar.ui.decorations.leftPaddingItemListDecoration;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.utils.AnimationHelper;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.DisplayCutoutHelper;
import com.elmevik.anibearar.utils.Dlog;
import com.elmevik.anibearar.utils.DynamicLinkHelper;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.stringhelper.StringHelper;
import com.facebook.appevents.AppEventsLogger;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * first activity which all activities fragments managed
 */
// 홈타임라인, 드로워 레이아웃 사용
public class MainActivity extends AbstractValdavoActivity
        implements LocateListener, DrawerCommunicator,
        FragmentCommunicator, View.OnClickListener,
        DrawerLayout.DrawerListener, ActionBarCommunicator {
    private static final String TAG = "MainActivity";
    /**
     * Slide-offset threshold used by onDrawerSlide. An offset of 0.7 counts as open; 0.5 itself
     * and anything below count as closed.
     */
    private static final float HALF = 0.5f;
    /**
     * Passed to FirebaseRemoteConfig.fetch as the minimum age in seconds. 3600 seconds is one
     * hour, so a cached config younger than that is reused instead of being fetched again.
     */
    private static final long ONE_HOUR = 3600L;
    /**
     * Appended to getExternalCacheDir() to reach the folders made in onCreate, giving paths such
     * as "<cache dir>/users".
     */
    private static final String USERS = "/users";
    private static final String POSTS = "/posts";
    /**
     * Used as both the fragment tag and the back stack name in addFragmentViaHamburger. This is
     * how handleLink, onResume and locateToHome find the timeline with findFragmentByTag.
     */
    private static final String COMMUNITY_FRAGMENT_TAG = "COMMUNITY_FRAGMENT";


    /**
     * Static, so it is shared across every instance of this activity. onResume resets it and
     * closes the drawer 200 ms later when it is true.
     */
    public static boolean isDrawerOpenedFromCouponCode = false;
    /**
     * True while the drawer counts as open. It is written by the drawer callbacks, the close
     * button and hideNavigationView, decides what onBackPressed does, and survives recreation
     * through the saved instance state.
     */
    boolean isDrawerOpened = false;
    /**
     * Set to this activity in onCreate. Lambdas and callbacks use it for AccountManager calls and
     * the progress dialog.
     */
    private Context mContext = null;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private RelativeLayout navHeaderMain;
    private RecyclerView recyclerView;


    ImageView closeImage;


    ImageView hamburgerMenuImage;
    TextView title;
    ViewGroup actionBarLayout;
    ImageView searchImage;
    View notiButton;
    View notiDot;
    TextView rightText;
    TextView secondOfRightTextView;
    TextView versionText;
    FrameLayout mainContainer;

    /**
     * Shown by handleLink while the asynchronous login runs. Each branch of the login callback
     * dismisses it, and onDestroy dismisses it if it is still set.
     */
    SimpleProgressDialog simpleProgressDialog;
    /**
     * Overlay that fades in after start until the user taps it once. The tap is recorded through
     * AccountManager.clickQuickGuide.
     */
    ViewGroup quickQuideContainer;
    TabLayout sortingTabLayout;

    //remote config
    private FirebaseRemoteConfig firebaseRemoteConfig;

    //onResume에서 실행될 intent를 관리
    private void handleLink(Intent intent) {
        // Picks one of three routes from the intent's shape. With extras and an action, it runs
        // the account login process. With extras but no action, it moves the "link" and "value"
        // extras into handleInfo. With no intent or no extras, it asks DynamicLinkHelper for a
        // dynamic link. onResume calls this every time, so each route clears what it used so the
        // same intent is not processed twice.
        String deepLink = null;
        String value = null;

        if (intent != null && intent.getExtras() != null) {
            if (intent.getAction() != null) {
                // The dialog covers the asynchronous login. Each outcome of the callback below
                // dismisses it.
                simpleProgressDialog = SimpleProgressDialog.show(mContext, null);

                // Returns an existing timeline to its first tab. The lookup returns null when no
                // tagged CommunityFragment has been added yet.
                Fragment communityFragment = getSupportFragmentManager().findFragmentByTag(COMMUNITY_FRAGMENT_TAG);
                if (communityFragment != null) {
                    ((CommunityFragment) communityFragment).selectTab(0);
                }

                //auth에서 넘어온 intent의 토큰 처리
                //login을 통한 기존회원/신규회원은 이로 인해서 intent 비워주어야 한다
                AccountManager.getInstance().startIntentLoginProcess(intent, mContext, authorizationService, isSuccessTokenLogin -> {
                    if (isSuccessTokenLogin) {
                        // A successful login for a new user asks for an access code. A non-empty
                        // code opens the auth client's nickname change page; an empty one only
                        // clears the intent.
                        if (Utils.getIsNewUser(intent)) {
                            AccountManager.getInstance().startGetAccessCode(mContext, parameter -> {
                                if (!parameter.equals("")) {
                                    AuthClientManager.callNicknameChangePage(mContext, authorizationService, "com.valdavo.andauthclientproject.HANDLE_USERINFO_RESPONSE", "com.elmevik.authentication://userinfo", parameter, R.color.main_bg);
                                } else {
                                    initIntent(intent);
                                }
                                simpleProgressDialog.dismiss();
                            });
                        } else {
                            //세션, 토큰이 정상적으로 얻어졌을 경우
                            if (intent.getExtras() != null) { // intent가 존재할경우만
                                // initIntent leaves the action null, so the next handleLink takes
                                // the no-action branch instead of repeating the login process.
                                initIntent(intent);
                                //AR존 코드가 존재할 경우
                                if (!AccountManager.getInstance().getArZoneCode(mContext).equals("")) {
                                    // locateToDeepLink reads handleInfo, so the link and value
                                    // must be set before it is called.
                                    handleInfo.setLink("deepLink");
                                    handleInfo.setValue(AccountManager.getInstance().getArZoneCode(mContext));
                                    locateToDeepLink();
                                }
                            }
                            simpleProgressDialog.dismiss();
                        }

                    } else {
                        // A failed token login still clears the intent. When extras are present, a
                        // stored AR zone code is replayed just as on success.
                        if (intent.getExtras() == null) {
                            initIntent(intent);
                        } else { // intent가 존재할경우만
                            initIntent(intent);
                            //AR존 코드가 존재할 경우
                            if (!AccountManager.getInstance().getArZoneCode(mContext).equals("")) {
                                handleInfo.setLink("deepLink");
                                handleInfo.setValue(AccountManager.getInstance().getArZoneCode(mContext));
                                locateToDeepLink();
                            }
                        }
                        simpleProgressDialog.dismiss();
                    }
                });

            } else {
                // Each extra becomes null when absent. An intent with only "link" leaves value
                // null, and handleInfo receives both values anyway, overwriting earlier ones.
                deepLink = intent.hasExtra("link") ? intent.getStringExtra("link") : null;
                value = intent.hasExtra("value") ? intent.getStringExtra("value") : null;
                // Removing the extras keeps the next onResume from applying the same link again.
                intent.removeExtra("link");
                intent.removeExtra("value");

                handleInfo.setLink(deepLink);
                handleInfo.setValue(value);
            }


        } else {
            // No usable extras, so DynamicLinkHelper looks for a dynamic link and reports back
            // through the listener callbacks below.
            DynamicLinkHelper dynamicLinkHelper = new DynamicLinkHelper(MainActivity.this);
            dynamicLinkHelper.setListener(new DynamicLinkListener() {
                @Override
                public void onStatusFromDeepLink(boolean status) {
                    Dlog.d("deepLink -> status : " + status);
                    // When the helper reports no dynamic link, DatabaseReferenceDAO.getInfoEvent
                    // is called instead.
                    if (status == false) {
                        DatabaseReferenceDAO databaseReference = new DatabaseReferenceDAO(MainActivity.this);
                        databaseReference.getInfoEvent();
                    }

                }

                @Override
                public void onReceivedEventFromDeepLink(boolean check, String url, String result) {
                    // 딥링크 값 콜백형태로
                    Dlog.d("deepLink ->  check :" + check
                            + ", url : " + url
                            + ", result : " + result);

                    // The link result becomes the deep link value. It is also saved as the AR zone
                    // code so the login branch can replay it after a later sign-in.
                    handleInfo.setLink("deepLink");
                    handleInfo.setValue(result);

                    AccountManager.getInstance().setArZoneCode(MainActivity.this, result);

                    locateToDeepLink();

                }

                @Override
                public void onFailureFromDeepLink(Exception e) {
                    // Failures are only logged; no navigation happens.
                    Dlog.e("deepLink ->  Faill Error : " + e);
                }
            });
            dynamicLinkHelper.handleDeepLink();
        }
    }

    /**
     * Strips the intent so handleLink will not run its login branch for it again. The extras are
     * replaced by an empty Bundle, and the action, data and flags are reset.
     */
    private void initIntent(Intent intent) {
        intent.removeExtra("type");
        intent.replaceExtras(new Bundle());
        intent.setAction(null);
        intent.setData(null);
        intent.getExtras().clear();
        intent.setFlags(0);
    }

    private void enableNotiDot(boolean enabled) {

        if (notiDot != null) {
            // INVISIBLE rather than GONE keeps the dot's layout space, so the toolbar does not
            // shift when the dot toggles.
            notiDot.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Remote config must exist before onResume calls getVimeoTokenFromFirebase on it.
        initFirebaseRemoteConfig();
        // Writes the token from the defaults XML into secure preferences, so a value exists before
        // the first remote fetch completes.
        setDefaultVimeoToken();

        //푸시 노티피케이션 온리시버
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, new IntentFilter("onMessageReceived"));

        // 캐시 폴더 생성 (posts, users)
        File postDirectory = new File(getExternalCacheDir(), "posts");
        // mkdirs returns false when the folder already exists; that result is ignored. onDestroy
        // empties the users folder.
        postDirectory.mkdirs();

        File usersDirectory = new File(getExternalCacheDir(), "users");
        usersDirectory.mkdirs();

        //처음 접속 (삭제하고 돌아오면 다시 초기로 로딩)
        if (AccountManager.getInstance().isFirstOncreate(this) == true)
            AppEventsLogger.newLogger(this).logEvent("Installation");

        // The layout must be set before setUI and any findViewById below.
        setContentView(R.layout.activity_main);

        // Loads the self model for a logged-in user who has none yet. Success loads upload
        // notifications; a 401 posts a dialog whose confirm button logs out.
        if (AccountManager.getInstance().isLoggedIn(this) && AccountManager.getInstance().getSelf() == null) {
            AccountManager.getInstance().getSelfModelFromServer(this, new NetworkListener.RetroGenericResopnseListener<ResponseChannel>() {
                @Override
                public void onResponse(ResponseChannel channel) {
                    super.onResponse(channel);
                    loadUploadNotifications();
                }
            }, new NetworkListener.RetroErrorListener() {
                @Override
                public void onErrorResponse(int responseCode) {
                    super.onErrorResponse(responseCode);
                    // Only 401 is handled here. Other codes go no further than the base listener.
                    if (responseCode == 401) {
                        EventBus.getDefault().post(new DialogEvent(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.expire_token), LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm), view -> {
                            AccountManager.getInstance().logout(mContext);
                        }));
                    }
                }
            });
        }

        // set collapse drawer ui
        setUI();

        //프로필 네비게이션 홈타임라인
        Intent intent = getIntent();
        // Launch from another screen that passes serialized arrays. The first data element is the
        // timeline tab index. For example, EXTRA_DATA_ARRAY {2} becomes {2, null} after the
        // sourceView slot is added, so tabCount is 2.
        if (!StringHelper.isNullOrEmpty(intent.getStringExtra("STARTED_FROM_METHOD"))) {
            Class[] parameter_type_array = (Class[]) intent.getSerializableExtra("EXTRA_PARAMETER_ARRAY");
            Object[] data_array = (Object[]) intent.getSerializableExtra("EXTRA_DATA_ARRAY");

            ArrayList<Class> parameter_type_list = new ArrayList<>(Arrays.asList(parameter_type_array));
            parameter_type_list.add(View.class);
            Class[] new_parameter_type_array = parameter_type_list.toArray(parameter_type_array);

            ArrayList<Object> data_list = new ArrayList<>(Arrays.asList(data_array));
            data_list.add(null);//sourceView
            Object[] new_data_array = data_list.toArray(data_array);

            int tabCount = (int) new_data_array[0];

            // This fragment is added without COMMUNITY_FRAGMENT_TAG, so tag lookups in handleLink,
            // onResume and locateToHome do not find it.
            getSupportFragmentManager().beginTransaction().replace(R.id.full_container, CommunityFragment.newInstance(tabCount)).addToBackStack(null).commit();
            // Consumed here, so the first onResume does not replace the timeline again while its
            // tab page is still being added.
            intent.removeExtra("STARTED_FROM_METHOD");
            // Both branches register the drawer listener and hamburger click. drawer is only
            // assigned inside setUI, which must run first.
            drawer.addDrawerListener(this);
            hamburgerMenuImage.setOnClickListener(this);
        } else {
            drawer.addDrawerListener(this);
            hamburgerMenuImage.setOnClickListener(this);
            // Normal launch: startSns places or reuses the tagged timeline.
            startSns();
        }

        //퀵가이드 최초 1회만
        quickQuideContainer = findViewById(R.id.quick_guide_container);


        // A tap reaches onClick, which hides the guide and records it so it never appears again.
        quickQuideContainer.setOnClickListener(this);
        //Animation
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_quick_guide);
        // Only until the first tap is recorded. After a 2000 ms delay the guide is faded in
        // through AnimationHelper, with a callback that starts anim_quick_guide on it.
        if (!AccountManager.getInstance().isClickedQuickQuide(this)) {
            new Handler().postDelayed(() -> {
                AnimationHelper.fadeIn(quickQuideContainer, () -> quickQuideContainer.startAnimation(anim), 1200);
            }, 2000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that after recreation onBackPressed still knows whether to close the drawer or
        // ask to exit.
        outState.putBoolean("isDrawerOpened", isDrawerOpened);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults to false when the key is missing.
        isDrawerOpened = savedInstanceState.getBoolean("isDrawerOpened", false);
    }

    /**
     * Expects a JSON response with accessToken and expiration. The expiration is turned into a
     * Date through TimeHelper.serverStringToCalendar, and both are handed to
     * AccountManager.initGoogleStorage. A JSON or parse error is only printed, and storage is not
     * initialized.
     */
    private void initGoogleStorageToken() {
        new StorageDAO(this).getGoogleStorageToken(new NetworkListener.RetroResponseListener<String>() {
                                                       @Override
                                                       public void onResponse(String response) {
                                                           super.onResponse(response);

                                                           try {
                                                               JSONObject javaObject = new JSONObject(response);
                                                               String token = javaObject.getString("accessToken");
                                                               String expirationTime = javaObject.getString("expiration");
                                                               AccountManager.getInstance().initGoogleStorage(MainActivity.this, new GoogleStorage(token, TimeHelper.serverStringToCalendar(expirationTime).getTime()));
                                                           } catch (JSONException | ParseException e) {
                                                               e.printStackTrace();
                                                           }
                                                       }
                                                   }
                , new NetworkListener.RetroErrorListener() {
            // Error responses go no further than the base listener.
            @Override
            public void onErrorResponse(int responseCode) {
                super.onErrorResponse(responseCode);
            }
        });

    }

    /**
     * Finds the containers, builds the slide menu list, shows the version text, then wires the
     * header close button and the toolbar. drawer is only assigned at the very end, in
     * setUpDrawer.
     */
    public void setUI() {

        mainContainer = findViewById(R.id.main_container);

        navHeaderMain = findViewById(R.id.nav_header_main);

        navigationView = findViewById(R.id.nav_view);
        navigationView.bringChildToFront(actionBarLayout);

        // navgationView에 Item Set
        // set drawer ui
        MenuAdapter adapter = new MenuAdapter(this, this);

        recyclerView = (RecyclerView) findViewById(R.id.slider_menu_recycler_view);
        recyclerView.setLayoutManager(new

                LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new leftPaddingItemListDecoration(this));

        versionText = findViewById(R.id.txt_version);
        // Produces text such as "<build name> version <version name>".
        versionText.setText(String.format("%s version %s", Utils.getBuildName(), Utils.getAppVersionName()));

        setDrawHeader();
        setUpNavigationDrawer();
    }

    /**
     * Only delegates to locateToCommunity, which reuses an existing tagged timeline.
     */
    public void startSns() {
        locateToCommunity();
    }

    private void setDrawHeader() {
        closeImage = findViewById(R.id.menu_close);
        closeImage.setOnClickListener(this);
    }

    private void setUpNavigationDrawer() {
        setCustomActionBar();
        setUpDrawer();
    }

    private void setCustomActionBar() {

        //메인, 액션바 제목
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setElevation(0f);
        // 200 is in pixels. A content inset of zero lets the custom views span the toolbar's full
        // width.
        toolbar.setMinimumHeight(200);
        toolbar.setContentInsetsAbsolute(0, 0);

        //액션바 햄버거 버튼
        hamburgerMenuImage = findViewById(R.id.hamburger_button);
        title = findViewById(R.id.title);
        notiDot = findViewById(R.id.noti_dot);
        notiButton = findViewById(R.id.noti_button);
        searchImage = findViewById(R.id.search_button);
        rightText = findViewById(R.id.right_text);

        hamburgerMenuImage.setOnClickListener(this);

        // An empty string leaves rightText unchanged; only the notification button listener is
        // set. Logged-in users open notices, others get the login prompt.
        setRightText("", view -> {
            if (AccountManager.getInstance().isLoggedIn(this))
                locateToNotice(null);
            else
                LoginHelper.show(this, false);

        });

        searchImage.setOnClickListener(view -> {
            locateToSearch(0, null);
        });

        secondOfRightTextView = findViewById(R.id.right_second_button);

        sortingTabLayout = findViewById(R.id.result_tabs);

    }

    /**
     * Gives fragments access to the action bar sorting tabs. It returns null until
     * setCustomActionBar has run.
     */
    public TabLayout getSortingTabLayout() {
        return sortingTabLayout;
    }

    @Override
    public void setRightText(String str, View.OnClickListener listener) {
        // The listener goes on notiButton, not on rightText. The text changes only for a non-empty
        // string, so "" or null keeps the current text.
        notiButton.setOnClickListener(listener);

        if (!TextUtils.isEmpty(str)) rightText.setText(str);
    }

    private void setUpDrawer() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    //홈타임라인 불러오기
    public void locateToCommunity() {
        //커뮤니티 페이지를 바로 새로운 프래그먼트로 붙이는게 아니라
        //백스택에 있는것 체크해서 홈 버튼을 눌렀을때 백스택에 홈 타임라인이 있으면 보여주고
        //아니면 새로 만들어주도록 함
        Fragment communityFragment = getSupportFragmentManager().findFragmentByTag(COMMUNITY_FRAGMENT_TAG);

        // Reuses the tagged fragment when one exists, so the Home button shows the existing
        // timeline. Otherwise a new one is made with ModelManager's tab count.
        if (communityFragment == null) {
            communityFragment = CommunityFragment.newInstance(ModelManager.getInstance().getTabCount());
        }


        addFragmentViaHamburger(communityFragment);

        Dlog.d("MainActivity Tab :" + ModelManager.getInstance().getTabCount());
    }

    private void addFragmentViaHamburger(Fragment fragment) {
        String tag = null;

        // Only CommunityFragment gets a tag. Any other fragment is added untagged with an unnamed
        // back stack entry.
        if (fragment instanceof CommunityFragment) {
            tag = COMMUNITY_FRAGMENT_TAG;
        }

        // Every call pushes a back stack entry, even when the same fragment is reused.
        // commitAllowingStateLoss lets this run after state is saved, at the cost of the
        // transaction not being restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.full_container, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    private void initFirebaseRemoteConfig() {
        //firebase 초기화
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Builder defaults are used for fetch settings. Values from remote_config_defaults apply
        // until a fetch is activated.
        firebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        Dlog.i("fcm token is " + Utils.getFirebaseToken());
    }

    private void subscribeToTopics() {
        // Subscribes Firebase Messaging to each topic the server returns. Errors go to a plain
        // RetroErrorListener.
        PushDAO pushDAO = new PushDAO(this);
        pushDAO.getTopics(new NetworkListener.RetroGenericResopnseListener<ResponseTopics>() {
            @Override
            public void onResponse(ResponseTopics topics) {
                super.onResponse(topics);
                for (ResponseTopic topic : topics.getData()) {
                    FirebaseMessaging.getInstance().subscribeToTopic(topic.getTopic());
                    Dlog.i("Subscribe Topic is " + topic.getTopic());
                }
            }
        }, new NetworkListener.RetroErrorListener());
    }

    /**
     * Scans remote_config_defaults for a key element whose text equals the preference key. It then
     * steps to the next element and reads that element's text as the token. For example, in a
     * key/value entry, nextText on the key leaves the parser at its end tag, next() moves on, and
     * the following nextText reads the value.
     */
    private void setDefaultVimeoToken() {
        String vimeoTokenKey = getString(R.string.secure_pref_key_vimeo_token);
        XmlResourceParser xmlResourceParser = getResources().getXml(R.xml.remote_config_defaults);

        try {
            //default settings resource를 읽어서 vimeo 토큰을 secure preference에 저장한다.
            while (xmlResourceParser.next() != XmlResourceParser.END_DOCUMENT) {
                // The && short-circuits, so nextText is called only on key start tags. A
                // non-matching key's text is consumed and the scan continues.
                if (xmlResourceParser.getEventType() == XmlResourceParser.START_TAG &&
                        xmlResourceParser.getName().equals("key") &&
                        xmlResourceParser.nextText().equals(vimeoTokenKey)) {
                    xmlResourceParser.next();
                    String vimeoToken = xmlResourceParser.nextText();
                    // Stops at the first match. If nothing matches, the preference is left
                    // untouched.
                    SecuredPreferenceManager.getPreferences(this).edit().putString(vimeoTokenKey, vimeoToken).apply();
                    return;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing a dialog that is still showing keeps it from outliving its window.
        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismiss();
        }
        // Marks the first create as done, so the Installation event in onCreate is logged only
        // once per install.
        AccountManager.getInstance().setFirstOncreate(this);
        // Only the users folder is emptied here; the posts folder is kept.
        clearUsersCacheFiles();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        super.onDestroy();

        // Drops view and config references once the base class has finished destroying.
        closeImage = null;
        drawer = null;
        firebaseRemoteConfig = null;
        hamburgerMenuImage = null;
        navigationView = null;
        notiButton = null;
        recyclerView = null;
        rightText = null;
        title = null;
    }

    private void clearPostsCacheFiles() {
        String postsCachePath = getExternalCacheDir() + POSTS;
        // Deletes each entry directly inside the posts folder. File.delete fails on a non-empty
        // subfolder and the result is ignored.
        Arrays.stream(new File(postsCachePath).listFiles()).forEach(postFile -> postFile.delete());
    }

    private void clearUsersCacheFiles() {
        String userProfilesPath = getExternalCacheDir() + USERS;
        File[] userProfileFiles = new File(userProfilesPath).listFiles();
        // 캐시 폴더가 없거나 읽을 수 없으면 listFiles()가 null
        if (userProfileFiles != null) {
            Arrays.stream(userProfileFiles).forEach(userProfileFile -> userProfileFile.delete());
        }
    }

    @Override
    public void onBackPressed() {
        //현재 메뉴 상태에 따라 + 계정 승인 여부에따라 보여주는 메뉴 달라짐
        if (isDrawerOpened == true) {
            hideNavigationView();
            return;
        } else {
            CustomAlertDialog.Builder customAlertDialogBuilder = new CustomAlertDialog.Builder(this);
            customAlertDialogBuilder.setMessage(R.string.home_timeline_exit)
                    .setPositiveButtonText(R.string.yes)
                    .setNegativeButtonText(R.string.no)
                    .setPositiveOnClickListener(view -> finishAffinity())
                    .show();
        }
    }

    private void hideNavigationView() {
        closeDrawer();
        // The flag is cleared at once rather than waiting for onDrawerClosed.
        isDrawerOpened = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume, which follows onNewIntent, see and process
        // the new one through getIntent.
        setIntent(intent);
    }

    //토큰 갱신
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so handleLink relies on clearing what it has already used.
        handleLink(getIntent());

        // Runs on every resume; ONE_HOUR limits how often a real network fetch happens.
        getVimeoTokenFromFirebase();

        //홈타임라인 커뮤니티 셀렉트탭
        Intent intent = getIntent();
        // onCreate removes this extra before the first resume, so this branch runs for intents
        // delivered later through onNewIntent. It builds tabCount the same way as onCreate.
        if (!StringHelper.isNullOrEmpty(intent.getStringExtra("STARTED_FROM_METHOD"))) {
            Class[] parameter_type_array = (Class[]) intent.getSerializableExtra("EXTRA_PARAMETER_ARRAY");
            Object[] data_array = (Object[]) intent.getSerializableExtra("EXTRA_DATA_ARRAY");

            ArrayList<Class> parameter_type_list = new ArrayList<>(Arrays.asList(parameter_type_array));
            parameter_type_list.add(View.class);
            Class[] new_parameter_type_array = parameter_type_list.toArray(parameter_type_array);

            ArrayList<Object> data_list = new ArrayList<>(Arrays.asList(data_array));
            data_list.add(null);//sourceView
            Object[] new_data_array = data_list.toArray(data_array);

            int tabCount = (int) new_data_array[0];
            getSupportFragmentManager().beginTransaction().replace(R.id.full_container, CommunityFragment.newInstance(tabCount)).addToBackStack(null).commit();
        }


        //푸쉬에서 넘어온 인텐트 확인


        Intent intentUploader = getIntent();
        if (intentUploader != null) {
            if (intentUploader.getExtras() != null) {
                String intentText = getIntent().getExtras().getString("tab");
                // A "tab" extra containing "MyPage", such as "MyPage", loads upload notifications
                // and moves the timeline to tab 4. The extra is then removed so this happens only
                // once.
                if (intentText != null && intentText.contains("MyPage")) {
                    loadUploadNotifications();
                    Fragment communityFragment = getSupportFragmentManager().findFragmentByTag(COMMUNITY_FRAGMENT_TAG);

                    if (communityFragment != null) {
                        Dlog.i("Move to MyPage");
                        ((CommunityFragment) communityFragment).selectTab(4); // 업로더 페이지로 이동
                    } else {
                        Dlog.e("Can't Move to MyPage. communityFragment is Null");
                    }
                    getIntent().removeExtra("tab");
                }
            } else {
                Dlog.e("Intent Extra is Null");
            }
        } else {
            Dlog.e("Intent is Null");
        }


        // Set elsewhere. The drawer is closed 200 ms after resume and the flag is reset first, so
        // it only acts once.
        if (isDrawerOpenedFromCouponCode == true) {
            new Handler().postDelayed(() -> {
                isDrawerOpenedFromCouponCode = false;
                if (drawer != null)
                    closeDrawer();
            }, 200);
        }

    }

    private void loadUploadNotifications() {
        // Copies notifications from AccountManager only into an existing but empty list. A null or
        // already filled list is left alone, so repeated calls do not duplicate entries.
        if (ModelManager.getInstance().getUploadNotifications() != null && ModelManager.getInstance().getUploadNotifications().size() == 0) {
            ModelManager.getInstance().putUploadNotifications(AccountManager.getInstance().getUploadNotifications());
        }
    }

    private void getVimeoTokenFromFirebase() {

        String vimeoTokenKey = getString(R.string.secure_pref_key_vimeo_token);

        // fetchAndActivate returns a Task that is not waited on. getString then reads whichever
        // values are active at that moment, which may be defaults or the previous activation.
        firebaseRemoteConfig
                .fetch(ONE_HOUR)
                .addOnCompleteListener(MainActivity.this, task -> {
                    if (task.isSuccessful()) {
                        firebaseRemoteConfig.fetchAndActivate();
                        SecuredPreferenceManager.getPreferences(this).edit().putString(vimeoTokenKey, firebaseRemoteConfig.getString(vimeoTokenKey)).apply();
                    }
                })
                .addOnFailureListener(Throwable::printStackTrace);
    }

    @Override
    public void closeDrawer() {
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void locateToHome(Boolean isLogoClicked, View view) {
        // Both parameters are ignored. The timeline is placed or reused, then moved to its first
        // tab.
        locateToCommunity();
        // The replace is committed asynchronously; running it now makes the tagged fragment
        // findable.
        getSupportFragmentManager().executePendingTransactions();
        CommunityFragment communityFragment = (CommunityFragment) getSupportFragmentManager().findFragmentByTag(COMMUNITY_FRAGMENT_TAG);
        communityFragment.selectTab(0);
    }

    @Override
    public void hideBackButton() {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * A non-empty title shows the text and hides the sorting tabs. An empty or null title does the
     * opposite, showing the tabs and hiding the title.
     */
    @Override
    public void setActivityTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
            sortingTabLayout.setVisibility(View.GONE);
            this.title.setVisibility(View.VISIBLE);
        } else {
            sortingTabLayout.setVisibility(View.VISIBLE);
            this.title.setVisibility(View.GONE);
        }
    }

    public void setTitle(String str) {
        // This overload takes a String and only sets the toolbar title view's text.
        if (title == null)
            title = (TextView) actionBarLayout.findViewById(R.id.title);
        title.setText(str);
    }

    @Override
    public void onClick(View v) {
        // closeDrawer runs for every handled click, including the hamburger button, which then
        // opens the drawer again. The view is re-enabled 600 ms later.
        synchronized (v) { // 여러번 터치 방지
            v.setEnabled(false);
            closeDrawer();

            switch (v.getId()) {
                case (R.id.menu_close):
                    // The drawer was already closed above, so only the flag is reset here.
                    isDrawerOpened = false;

                    break;
                case (R.id.quick_guide_container):
                    clearQuickGuide();
                    AccountManager.getInstance().clickQuickGuide(this); // 최초 1회 플래그
                    break;
                case (R.id.hamburger_button):
                    drawer.openDrawer(GravityCompat.START);
                    break;
            }

            new Handler().postDelayed(() -> v.setEnabled(true), 600);
        }
    }

    public void clearQuickGuide() {
        if (quickQuideContainer != null) {
            quickQuideContainer.clearAnimation();
            quickQuideContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        // For example, 0.7 marks the drawer open and 0.3 marks it closed. onDrawerOpened and
        // onDrawerClosed then set the final value.
        if (slideOffset > HALF) {
            this.isDrawerOpened = true;
        } else {
            this.isDrawerOpened = false;
        }
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        // The drawer is locked open while it is open (locking it closed would shut it at once)
        // and released on close. Both callbacks also keep isDrawerOpened in step with the drawer.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        isDrawerOpened = true;
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        isDrawerOpened = false;
    }


    public void setMainContentMarginTop(int marginTop) {

        // The cast below needs main_content to sit inside a ConstraintLayout. Posting the change
        // to a Handler applies it on a later pass of the main loop.
        ConstraintLayout mainLayout = findViewById(R.id.main_content);

        Handler handler = new Handler();
        handler.post(() -> {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mainLayout
                    .getLayoutParams();
            params.topMargin = marginTop;
            mainLayout.setLayoutParams(params);
        });
    }

    /**
     * Last action-bar mode from 0 to 2. Mode 3 leaves it unchanged, so MyVideoFragment receives
     * the previous value; it starts at 1.
     */
    private Long currentMode = 1L;

    /**
     * Mode 0 button: opens the Unity recording screen in TAKE mode.
     */
    View.OnClickListener takeOnClickListener = (view) -> {
        locateToUnity(false, ScreenRecordUnityPlayerActivity.Type.TAKE, null);
    };

    public void setActionbarMode(Long mode) {
        // Mode 0 shows a take button and mode 1 a select button. Mode 2 shows cancel and delete
        // for multi-delete, and mode 3 restores the notification and search buttons. Modes 1 and 2
        // read the "select", "cancel" and "delete" listeners, so setOnClickListenerHashMap must
        // have been called first. Other values change no views but still forward currentMode.
        switch (mode.intValue()) {
            case 0:
                currentMode = 0L;
                rightText.setText(getString(R.string.storage_move_to_take));
                rightText.setOnClickListener(takeOnClickListener);
                rightText.setTextColor(ContextCompat.getColorStateList(this, R.color.right_text_bg_point));
                notiButton.setVisibility(View.GONE);
                searchImage.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                secondOfRightTextView.setVisibility(View.GONE);
                break;
            case 1:
                currentMode = 1L;
                rightText.setText(getString(R.string.select));
                rightText.setOnClickListener(onClickListenerHashMap.get("select"));
                rightText.setTextColor(ContextCompat.getColorStateList(this, R.color.right_text_bg_point));
                notiButton.setVisibility(View.GONE);
                searchImage.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                secondOfRightTextView.setVisibility(View.GONE);
                break;
            case 2: // 다중삭제 모드
                currentMode = 2L;
                rightText.setText(getString(R.string.menu_profile_00004));
                rightText.setOnClickListener(onClickListenerHashMap.get("cancel"));
                rightText.setTextColor(ContextCompat.getColorStateList(this, R.color.right_text_bg_point));
                secondOfRightTextView.setText(getString(R.string.menu_profile_00009));
                secondOfRightTextView.setOnClickListener(onClickListenerHashMap.get("delete"));
                secondOfRightTextView.setTextColor(ContextCompat.getColorStateList(this, R.color.right_text_bg_point));
                notiButton.setVisibility(View.GONE);
                searchImage.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                secondOfRightTextView.setVisibility(View.VISIBLE);
                break;
            case 3:
                rightText.setVisibility(View.GONE);
                notiButton.setVisibility(View.VISIBLE);
                searchImage.setVisibility(View.VISIBLE);
                secondOfRightTextView.setVisibility(View.GONE);
                break;
        }

        // Reaches only fragments attached directly to this activity's fragment manager, not child
        // fragments. Null entries are filtered out first.
        getSupportFragmentManager()
                .getFragments()
                .stream()
                .filter(Objects::nonNull)
                .filter(fragment -> fragment instanceof MyVideoFragment)
                .forEach(fragment -> ((MyVideoFragment) fragment).setMode(currentMode));
    }

    /**
     * Supplied by a fragment through ActionBarCommunicator. setActionbarMode looks up the keys
     * "select", "cancel" and "delete" in it.
     */
    HashMap<String, View.OnClickListener> onClickListenerHashMap;

    @Override
    public void setOnClickListenerHashMap(HashMap<String, View.OnClickListener> onClickListenerHashMap) {
        this.onClickListenerHashMap = onClickListenerHashMap;
    }

    public void setEnableSecondOfRightTextView(boolean enable) {
        // Turns the delete button shown in mode 2 on or off.
        secondOfRightTextView.setEnabled(enable);
    }

    @Override
    public void locateToNotice(View v) {
        super.locateToNotice(v);
        // Opening notices hides the dot that localReceiver shows when a push arrives.
        enableNotiDot(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Cutout settings are applied again each time the window gains focus, as well as on attach
        // below.
        if (hasFocus) {
            DisplayCutoutHelper displayCutoutHelper = new DisplayCutoutHelper(this);
            displayCutoutHelper.initDisCutoutSetting();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DisplayCutoutHelper displayCutoutHelper = new DisplayCutoutHelper(this);
        displayCutoutHelper.initDisCutoutSetting();
    }

    /**
     * Registered in onCreate for "onMessageReceived" and unregistered in onDestroy. Each matching
     * broadcast shows the notification dot.
     */
    public BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("onMessageReceived")) {
                    enableNotiDot(true);
                }
            }
        }
    };

}
