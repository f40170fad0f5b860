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
     * as the browser: it fills in the page's form and hands the redirect back the way the app's
     * activity receives it, to AccountManager.startIntentLoginProcess.
     */
    public static void signInAsNewMember(Activity activity) throws Exception {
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
}
