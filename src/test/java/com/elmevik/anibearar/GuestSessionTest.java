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
import net.openid.appauth.AuthorizationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

import server.Model;
import server.StubServer;

/**
 * The app's session against the server stand-in (TestValdavoApp points the app at it): the guest
 * session the app opens at start (guest token, /me/v1/valdavo, userinfo), then a member sign-in
 * through the account server's page and a like that the next read of the post shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestSessionTest {
    /** An error code a Retrofit call answered with (its callbacks run on OkHttp's threads here). */
    private static final AtomicReference<Integer> serverError = new AtomicReference<>();

    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        serverError.set(null);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void guestSessionUsesATokenTheServerIssued() {
        Model.User guest = startGuestSession();

        assertEquals("guest", guest.kind);
        assertTrue("POST /me/v1/valdavo registered the guest", guest.registered);
        assertEquals(AuthClientManager.getUniqueID(app), guest.deviceId);
        assertEquals(guest.id, AuthClientManager.getAuthUserId(app));
        assertEquals(guest.id, AccountManager.getInstance().getGuestUserIdx(app));
        assertEquals(AuthClientManager.getGuestAccessToken(app), AccountManager.getInstance().getGuestAuthToken(app));
    }

    @Test
    public void memberLikeShowsInTheNextRead() throws Exception {
        Model.User guest = startGuestSession();
        signInAsNewMember();

        String token = AccountManager.getInstance().getAuthorizationToken(app);
        Model.User member = StubServer.model().byAccessToken(token);
        assertNotNull("the member token was issued by the server", member);
        assertEquals("member", member.kind);
        assertEquals("signing up keeps the guest's id", guest.id, member.id);
        assertEquals(member.id, AccountManager.getInstance().getUserIdx(app));
        assertTrue(AccountManager.getInstance().isLoggedIn(app));

        PostDAO posts = new PostDAO(app);
        AtomicReference<ResponseNewPosts> feed = new AtomicReference<>();
        posts.getPosts("latest", null, 1, now(), null, new NetworkListener.RetroGenericResopnseListener<ResponseNewPosts>() {
            @Override
            public void onResponse(ResponseNewPosts data) {
                feed.set(data);
            }
        }, failOnError());
        await(() -> feed.get() != null);
        assertEquals("a page of 10 plus one look-ahead", 11, feed.get().getPosts().size());
        ResponsePost target = feed.get().getPosts().get(0);
        assertNotEquals(member.id, target.getUserId());
        assertEquals(0, target.getMyLike());

        AtomicReference<String> liked = new AtomicReference<>();
        posts.likePost(target.getPostId(), true, new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String data) {
                liked.set(data);
            }
        }, failOnError());
        await(() -> liked.get() != null);

        AtomicReference<ResponseDetailPost> detail = new AtomicReference<>();
        posts.getDetailPost(target.getPostId(), new NetworkListener.RetroGenericResopnseListener<ResponseDetailPost>() {
            @Override
            public void onResponse(ResponseDetailPost data) {
                detail.set(data);
            }
        }, failOnError());
        await(() -> detail.get() != null);
        assertTrue(detail.get().getPost().isMyLike());
        assertEquals(target.getLikes() + 1, detail.get().getPost().getLikes());
        assertEquals(target.getLikeCount() + 1, detail.get().getPost().getLikeCount());
    }

    /** What the app runs at start when it has no session: logout, which opens a new guest session. */
    private Model.User startGuestSession() {
        AccountManager.getInstance().logout(activity);
        // logout drops authUserId; the guest session stores it (with the guest token) from userinfo.
        await(() -> AuthClientManager.getAuthUserId(app) != null);
        Model.User guest = StubServer.model().byAccessToken(AuthClientManager.getGuestAccessToken(app));
        assertNotNull("the guest token was issued by the server", guest);
        return guest;
    }

    /**
     * LoginHelper's steps (guest code, then LoginProcess opening the sign-in page), with this test
     * as the browser: it fills in the page's form and hands the redirect back the way the app's
     * activity receives it, to AccountManager.startIntentLoginProcess.
     */
    private void signInAsNewMember() throws Exception {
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

        String name = "member" + UUID.randomUUID().toString().substring(0, 8);
        assertEquals(200, http("GET", page.toString(), null).getResponseCode());
        HttpURLConnection post = http("POST", page.buildUpon().clearQuery().build().toString(),
                page.getEncodedQuery() + "&email=" + name + "%40example.com&password=secret1&nickname=" + name);
        assertEquals(302, post.getResponseCode());
        Uri redirect = Uri.parse(post.getHeaderField("Location"));
        assertEquals("1", redirect.getQueryParameter("isNewUser"));

        Intent back = new AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent();
        back.setAction(LoginProcess.HANDLE_LOGIN_RESPONSE);
        AtomicReference<Boolean> done = new AtomicReference<>();
        AccountManager.getInstance().startIntentLoginProcess(back, activity, authorizationService, done::set);
        await(() -> done.get() != null);
        assertTrue("member sign-in finished", done.get());
    }

    /** A browser the app's AuthorizationService can pick (Robolectric's device has none). */
    private void installBrowser() {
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

    private static HttpURLConnection http(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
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

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static NetworkListener.RetroErrorListener failOnError() {
        return new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                serverError.set(errorCode);
            }
        };
    }

    /** Runs the main looper (where Volley, Retrofit and AppAuth deliver) until the condition holds. */
    private static void await(BooleanSupplier condition) {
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
}
