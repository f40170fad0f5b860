package com.elmevik.anibearar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elmevik.anibearar.adapters.SortingTabsPagerAdapter;
import com.elmevik.anibearar.adapters.post.MainKeyWordSortingAdapter;

import com.android.volley.VolleyError;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.responses.ResponseDetailPost;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponsePost;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.valdavo.andauthclientproject.AuthClientManager;
import com.valdavo.andauthclientproject.GuestLoginProcess;
import com.valdavo.andauthclientproject.LoginProcess;
import com.valdavo.andauthclientproject.interfaces.LoginProcessListener;
import com.valdavo.andauthclientproject.models.OAuth2Token;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import server.Model;
import server.StubServer;

/**
 * What the tests share to drive the app as a user and its hosts would: waiting for the app's
 * network answers on the main looper, the guest session the app opens at start, a member sign-in
 * through the account server's page with the test as the browser, and plain HTTP for the tests'
 * own requests to the server stand-in.
 */
public final class AppDriver {
    /** An error code a Retrofit call answered with (its callbacks run on OkHttp's threads here). */
    public static final AtomicReference<Integer> serverError = new AtomicReference<>();

    private AppDriver() {
    }

    /** What the app runs at start when it has no session: logout, which opens a new guest session. */
    public static Model.User startGuestSession(Activity activity) {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().logout(activity);
        // logout drops authUserId; the guest session stores it (with the guest token) from userinfo.
        await(() -> AuthClientManager.getAuthUserId(app) != null);
        Model.User guest = StubServer.model().byAccessToken(AuthClientManager.getGuestAccessToken(app));
        assertNotNull("the guest token was issued by the server", guest);
        return guest;
    }

    /**
     * LoginHelper's steps (guest code, then LoginProcess opening the sign-in page), with this test
     * as the browser: it signs up a new member on the page and hands the redirect back the way the
     * app's activity receives it, to AccountManager.startIntentLoginProcess.
     */
    public static void signInAsNewMember(Activity activity) throws Exception {
        String name = "member" + UUID.randomUUID().toString().substring(0, 8);
        Uri redirect = signInThroughPage(activity, "email=" + name + "%40example.com&password=secret1&nickname=" + name);
        assertEquals("1", redirect.getQueryParameter("isNewUser"));
    }

    /**
     * The same steps for an account the server already holds (e.g. the seed's
     * "arzone@example.com" / "password1", its admin): the page's e-mail and password.
     */
    public static void signInAs(Activity activity, String email, String password) throws Exception {
        signInThroughPage(activity, "email=" + Uri.encode(email) + "&password=" + Uri.encode(password));
    }

    /** The steps both sign-ins share: the page's form is sent with the fields; returns the page's redirect. */
    private static Uri signInThroughPage(Activity activity, String fields) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installBrowser();
        AtomicReference<Object> code = new AtomicReference<>();
        GuestLoginProcess.getGuestCode(app, AuthClientManager.getGuestAccessToken(app), AuthClientManager.getAuthUserId(app),
                AuthClientManager.getRandomPassword(app), new LoginProcessListener<OAuth2Token, VolleyError>() {
                    @Override
                    public void onResponse(OAuth2Token response) {
                        code.set(response);
                    }

                    @Override
                    public void onNetworkResponse(int statusCode) {
                        if (statusCode != 200) code.set(statusCode);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        code.set(error);
                    }
                });
        await(() -> code.get() != null);
        assertTrue("guest code: " + code.get(), code.get() instanceof OAuth2Token);

        AuthorizationService authorizationService = new AuthorizationService(app);
        LoginProcess.getProcess(app, ((OAuth2Token) code.get()).getGuestCode(), R.color.main_bg,
                LoginProcess.HANDLE_LOGIN_RESPONSE, authorizationService);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the sign-in page was opened", opened);
        Uri page = ((Intent) opened.getParcelableExtra("authIntent")).getData();
        AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(opened.getStringExtra("authRequest"));

        assertEquals(200, http("GET", page.toString(), null).getResponseCode());
        HttpURLConnection post = http("POST", page.buildUpon().clearQuery().build().toString(), page.getEncodedQuery() + "&" + fields);
        assertEquals(302, post.getResponseCode());
        Uri redirect = Uri.parse(post.getHeaderField("Location"));

        Intent back = new AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent();
        back.setAction(LoginProcess.HANDLE_LOGIN_RESPONSE);
        AtomicReference<Boolean> done = new AtomicReference<>();
        AccountManager.getInstance().startIntentLoginProcess(back, activity, authorizationService, done::set);
        await(() -> done.get() != null);
        assertTrue("sign-in finished", done.get());
        return redirect;
    }

    /** A browser the app's AuthorizationService can pick (Robolectric's device has none). */
    public static void installBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.signatures = new Signature[]{new Signature("0123")};
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        shadowOf(app.getPackageManager()).installPackage(browser);
        ComponentName component = new ComponentName(browser.packageName, "com.example.browser.Browser");
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        info.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    public static HttpURLConnection http(String method, String url, String form) throws Exception {
        return http(method, url, form, null);
    }

    /** One HTTPS call to url as the holder of the token (null: none), with the form (null: no body). */
    public static HttpURLConnection http(String method, String url, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        c.getResponseCode();
        return c;
    }

    public static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    public static NetworkListener.RetroErrorListener failOnError() {
        return new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                serverError.set(errorCode);
            }
        };
    }

    /** Runs the main looper (where Volley, Retrofit and AppAuth deliver) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (serverError.get() != null) fail("server answered " + serverError.get());
            if (System.nanoTime() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the app from its launcher as a user does and goes on to the home screen: StartActivity
     * runs the update and maintenance gate (opening a guest session first when there is none); on a
     * first run the user taps the permission screen's button (the test answers the system's
     * permission dialog with "allow") and "Start" on the last intro page. Returns MainActivity
     * resumed, with the first page of the home feed loaded from the server stand-in.
     */
    public static MainActivity startToHome() {
        return startToHome(null, null);
    }

    /**
     * startToHome() with extras on the launch intent (a notification tap's "link" and "value"; may
     * be null), calling eachScreen (may be null) with every screen the path shows, once it is shown.
     */
    public static MainActivity startToHome(Bundle launchExtras, Consumer<Activity> eachScreen) {
        return followToHome(launchApp(launchExtras), eachScreen);
    }

    /**
     * From a screen on the way (StartActivity, the permission screen, the intro) on to the home
     * screen as startToHome() does, calling eachScreen (may be null) with every screen, this first
     * one included.
     */
    public static MainActivity followToHome(Activity screen, Consumer<Activity> eachScreen) {
        while (!(screen instanceof MainActivity)) {
            if (eachScreen != null) eachScreen.accept(screen);
            if (screen instanceof PermissionRequestActivity) {
                allowPermissions((PermissionRequestActivity) screen);
            } else if (screen instanceof IntroActivity) {
                tapIntroStart((IntroActivity) screen);
            }
            screen = nextScreen();
        }
        MainActivity main = (MainActivity) screen;
        await(() -> homeFeed(main) != null && homeFeed(main).getAdapter() instanceof MainKeyWordSortingAdapter
                && !((MainKeyWordSortingAdapter) homeFeed(main).getAdapter()).getCurrentDataStore().getItems().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        if (eachScreen != null) eachScreen.accept(main);
        return main;
    }

    /**
     * The user starts the app from the launcher (the launcher's intent with the extras, may be
     * null): StartActivity is shown and its gate is under way. A screen of the app still in front
     * is left first (leaveApp).
     */
    public static StartActivity launchApp(Bundle launchExtras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launchExtras != null) launch.putExtras(launchExtras);
        return (StartActivity) openIntent(launch);
    }

    /**
     * The system opens the app's activity that the intent names (a launcher or notification tap),
     * after the user left the screen in front (leaveApp), and shows it.
     */
    public static Activity openIntent(Intent intent) {
        leaveApp();
        return show(intent);
    }

    /**
     * Waits for the next activity the app starts and shows it (created, started, resumed) over the
     * screen in front, which is paused, then stopped, and destroyed when it finished itself.
     */
    public static Activity nextScreen() {
        Application app = RuntimeEnvironment.getApplication();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<? extends Activity> covered = topScreen();
        boolean running = covered != null && !topStopped;
        if (running) covered.pause();
        Activity next = show(intent);
        if (running) covered.stop();
        if (covered != null && covered.get().isFinishing() && !covered.get().isDestroyed()) covered.destroy();
        return next;
    }

    /**
     * The user leaves the app (Home): the screen in front, if any, is paused and stopped, and the
     * process lifecycle reports the app in the background.
     */
    public static void leaveApp() {
        ActivityController<? extends Activity> top = topScreen();
        if (top != null && !topStopped) {
            top.pause().stop();
            topStopped = true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The screen in front, shown by this driver in the running test's application, or null. */
    private static ActivityController<? extends Activity> topScreen() {
        return topApp == RuntimeEnvironment.getApplication() ? top : null;
    }

    private static ActivityController<? extends Activity> top;
    private static Application topApp;
    private static boolean topStopped;

    private static Activity show(Intent intent) {
        if (intent.getComponent() == null) {
            // An implicit intent goes to the activity whose intent filter matches, as the system resolves it.
            ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent.setClassName(target.packageName, target.name);
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            top = controller;
            topApp = RuntimeEnvironment.getApplication();
            topStopped = false;
            controller.setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(intent.toString(), e);
        }
    }

    /** The system re-creates the screen in front (the phone turns): its state is saved and restored. */
    public static Activity recreateScreen() {
        top.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return top.get();
    }

    /** The user taps the permission screen's button and allows everything the system dialog asks. */
    public static void allowPermissions(PermissionRequestActivity screen) {
        screen.findViewById(R.id.request_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("the permissions were requested", request);
        // The system's permission dialog, which the test answers here.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user swipes to the last intro page and taps its start button. */
    public static void tapIntroStart(IntroActivity screen) {
        ViewPager pager = screen.findViewById(R.id.intro_view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the home tab's selected page (the feed), null before it is shown. */
    public static RecyclerView homeFeed(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.sorting_viewpager);
        if (pager == null || !(pager.getAdapter() instanceof SortingTabsPagerAdapter)) return null;
        SortingTabsPagerAdapter pages = (SortingTabsPagerAdapter) pager.getAdapter();
        if (pages.getCount() == 0) return null;
        View page = pages.getItem(pager.getCurrentItem()).getView();
        return page == null ? null : page.findViewById(R.id.recycler_view);
    }

    /**
     * The test as the browser for the page the app just opened through AppAuth (sign-in after a tap
     * on a login button, or an account page): AppAuth's management screen opens the page, the test submits its
     * form with the fields ("email=…&password=…"), and AppAuth's redirect receiver hands the result
     * back. Returns the intent the app is sent back with (to MainActivity for a plain login).
     */
    public static Intent signInOnPage(String fields) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthorizationManagementActivity.class.getName(), start.getComponent().getClassName());
        ActivityController<AuthorizationManagementActivity> tab = Robolectric.buildActivity(AuthorizationManagementActivity.class, start).setup();
        Uri page = shadowOf(app).getNextStartedActivity().getData();
        assertEquals(200, http("GET", page.toString(), null).getResponseCode());
        HttpURLConnection post = http("POST", page.buildUpon().clearQuery().build().toString(), page.getEncodedQuery() + "&" + fields);
        assertEquals(302, post.getResponseCode());
        Robolectric.buildActivity(RedirectUriReceiverActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(post.getHeaderField("Location")))).create();
        tab.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app was sent back", back);
        tab.pause().stop().destroy();
        return back;
    }
}
