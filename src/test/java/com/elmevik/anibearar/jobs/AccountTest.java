/*
 * Drives the app's account jobs end to end under Robolectric: every test begins at the home
 * screen, acts as the user on the app's screens, and checks both what the screens show and what
 * StubServer's model holds for the user behind the current access token. The screens list holds
 * the ActivityControllers this test built, in order; show pushes one after pausing and stopping
 * the one below, back pops one and restarts the one below, and tearDown destroys what is left from
 * the top down. Activity starts the app asks for are read from the application's shadow queue by
 * nextStarted and next, and reading one removes it, so each start must be taken before the next
 * one is looked for. After each user action idle runs the main looper's due tasks so posted work
 * and dialogs settle, and dialogAfter reads the message an action leads to and confirms it. Two
 * shadow classes, switched on per test through @Config, answer for Google's token service and
 * Facebook's Graph requests.
 */
package com.elmevik.anibearar.jobs;

import static com.elmevik.anibearar.AppDriver.await;
import static com.elmevik.anibearar.AppDriver.http;
import static com.elmevik.anibearar.AppDriver.startToHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.AppDriver;
import com.elmevik.anibearar.LoginActivity;
import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.PageSwipeActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.SecondDepthActivity;
import com.elmevik.anibearar.fragments.CommunityFragment;
import com.elmevik.anibearar.fragments.postwrite.PostReeditableFragment;
import com.elmevik.anibearar.fragments.web.WebSocialFragment;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.SecuredPreferenceManager;
import com.elmevik.anibearar.ui.widgets.line.LineLoginButton;
import com.elmevik.anibearar.viewbinders.MenuViewBinder;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.material.tabs.TabLayout;
import com.valdavo.andauthclientproject.AuthClientManager;

import net.openid.appauth.AuthorizationManagementActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Model;
import server.StubServer;

/**
 * Sign-in, sign-up and account jobs, each from the launcher through the app's own screens against
 * the server stand-in. The test plays only the hosts' parts: the browser that shows the account
 * server's pages (AppAuth's Custom Tab) and the web social page, the mail app that follows a
 * verification link, Google's sign-in screen and token service, Facebook's login screen and Graph
 * API (Robolectric shadows), and the LINE app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {
    /**
     * The application Robolectric built for the current test; set in setUp and used as the context
     * for token reads and string lookups.
     */
    private Application app;
    /** The screens this test showed after home, in order; the last one is in front. */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The home screen home() last returned; it is not on the screens list, so current() falls back
     * to it and tearDown unregisters it from EventBus.
     */
    private MainActivity home;

    /**
     * Runs before each test, ahead of any screen being started.
     */
    @Before
    public void setUp() {
        // AppDriver.serverError is static and outlives a test, so it is cleared before each one.
        AppDriver.serverError.set(null);
        // The application object Robolectric made for this test, read again each time since a new
        // one is made per test.
        app = RuntimeEnvironment.getApplication();
        AppDriver.installBrowser();
        // A user who types on the screen: focus leaves a field without moving to another.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Runs after each test, pass or fail.
     */
    @After
    public void tearDown() {
        // Top of the stack first, as a back stack unwinds, so each screen is gone before the one
        // beneath it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                // Each controller walks the remaining lifecycle steps; a screen that already
                // finished itself makes this throw, which is caught.
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // EventBus.getDefault() is one process-wide instance that survives the test, so a home
        // screen left registered would still receive the next test's events.
        if (home != null && EventBus.getDefault().isRegistered(home)) EventBus.getDefault().unregister(home);
    }

    // ---- job 2: the guest session and its 401 refresh ----------------------------------------

    @Test
    public void expiredGuestTokenIsRefreshedWhenSigningIn() {
        // Starting the app to home opens a guest session, whose id and token are read next.
        MainActivity home = home();
        String guestId = AuthClientManager.getAuthUserId(app);
        String expired = AuthClientManager.getGuestAccessToken(app);
        // The server's model maps a live access token back to its user; after expiry the same
        // lookup gives null.
        Model.User guest = StubServer.model().byAccessToken(expired);
        assertEquals(guestId, guest.id);
        assertTrue("the guest was registered on the service", guest.registered);

        // Later the guest's access token (one hour) has run out on the server.
        StubServer.model().expireAccessTokensForTest(guestId);
        assertNull(StubServer.model().byAccessToken(expired));

        // Opening Account makes the app ask for a guest code with the expired token.
        tapMenu(home, MenuViewBinder.Type.ACCOUNT);
        // The guest code call answers 401; the app refreshes the guest token and asks again.
        Intent page = nextStarted();
        // Reaching AppAuth's screen shows the retried call succeeded after the refresh.
        assertEquals(AuthorizationManagementActivity.class.getName(), page.getComponent().getClassName());
        String renewed = AuthClientManager.getGuestAccessToken(app);
        // A different token, yet the same user id: a refresh keeps the guest, it does not make a
        // new one.
        assertNotEquals(expired, renewed);
        assertEquals(guestId, StubServer.model().byAccessToken(renewed).id);
        // Both holders of the guest token agree on the renewed value.
        assertEquals(renewed, AccountManager.getInstance().getGuestAuthToken(app));
    }

    // ---- job 5: the web login --------------------------------------------------------------

    @Test
    public void webLoginShowsTheNicknameOnAccountAndMyPage() throws Exception {
        // Web login: drawer Account leads to the account server's sign-in page.
        MainActivity home = home();
        tapMenu(home, MenuViewBinder.Type.ACCOUNT);
        // signInOnPage stands for the user submitting the page's form (form-encoded, so the
        // e-mail's @ is %40); the intent it returns, the redirect back to the app, is shown as a
        // new MainActivity.
        MainActivity main = show(MainActivity.class, AppDriver.signInOnPage("email=mina%40example.com&password=password1"));
        // Waits until MainActivity has handled the redirect before reading the signed-in state.
        awaitLoginHandled(main);
        assertTrue(AccountManager.getInstance().isLoggedIn(app));
        // The member's token must resolve on the server to mina's record.
        assertEquals("mina", StubServer.model().byAccessToken(AccountManager.getInstance().getAuthorizationToken(app)).nickname);

        // The signed-in MainActivity is used for the drawer, not the earlier home screen.
        tapMenu(main, MenuViewBinder.Type.ACCOUNT);
        SecondDepthActivity account = next(SecondDepthActivity.class);
        assertEquals("mina", ((TextView) account.findViewById(R.id.user_nickname)).getText().toString());
        // Leaves the Account screen so MainActivity is resumed again.
        back(account);

        // Index 4 of the community fragment's tab strip, the page that carries
        // user_tag_nickname_text.
        tapTab(main, 4);
        // The view exists only once that tab's page is built, so it is checked for null before its
        // text.
        await(() -> main.findViewById(R.id.user_tag_nickname_text) != null
                && "mina".contentEquals(((TextView) main.findViewById(R.id.user_tag_nickname_text)).getText()));
    }

    @Test
    public void newWebUserIsSentToTheNicknamePage() throws Exception {
        MainActivity home = home();
        tapTab(home, 4);
        // Eight characters of a random UUID give a name no earlier user of the model has, for
        // example web1a2b3c4d.
        String name = "web" + UUID.randomUUID().toString().substring(0, 8);
        // The form carries a nickname as well, so the server creates a new member with that name.
        MainActivity main = show(MainActivity.class, AppDriver.signInOnPage("email=" + name + "%40example.com&password=secret1&nickname=" + name));
        // A new member: the app fetches an access code and opens the account server's nickname page.
        Intent opened = nextStarted();
        // Built straight from the intent rather than through show, so it is not on the screens
        // list and is destroyed by hand below.
        ActivityController<AuthorizationManagementActivity> tab = Robolectric.buildActivity(AuthorizationManagementActivity.class, opened).setup();
        // Once set up, AppAuth's activity starts the browser with the page's URL as data, which is
        // taken from the application's queue.
        Uri page = shadowOf(app).getNextStartedActivity().getData();
        // The page opened is the account server's nickname page.
        assertEquals("/page/v1/user/nickname", page.getPath());
        // The server serves that page, as a browser fetching it would see.
        HttpURLConnection shown = http("GET", page.toString(), null);
        assertEquals(200, shown.getResponseCode());
        tab.pause().stop().destroy();
        // The member is signed in even before any nickname is set there.
        assertTrue(AccountManager.getInstance().isLoggedIn(app));
        assertEquals(name, StubServer.model().byAccessToken(AccountManager.getInstance().getAuthorizationToken(app)).nickname);
    }

    // ---- job 6: native e-mail login --------------------------------------------------------

    @Test
    public void emailLoginPageSignsInThroughTheApi() {
        // Native e-mail login through LoginActivity.
        MainActivity home = home();
        // locateToLogin, as the own channel's 411 answer sends it; LoginActivity hosts LoginFragment.
        home.locateToLogin(null);
        LoginActivity login = next(LoginActivity.class);
        // type sets the text without focus changes, unlike fill, so no on-leave checks run.
        type(login, R.id.login_email_edit_text, "joon@example.com");
        type(login, R.id.login_password_edit_text, "password1");
        // tap fails the test if the login button is still disabled.
        tap(login.findViewById(R.id.login_button));
        // On success the app starts the home screen again.
        Intent homeAgain = nextStarted();

        // The token the app keeps, looked up on the server to find joon.
        String token = AccountManager.getInstance().getAuthorizationToken(app);
        assertEquals("joon", StubServer.model().byAccessToken(token).nickname);
        // The same token is kept in the encrypted preferences under secure_pref_key_token; the ""
        // default would make a missing entry fail.
        assertEquals(token, SecuredPreferenceManager.getPreferences(app).getString(app.getString(R.string.secure_pref_key_token), ""));
        assertEquals("joon@example.com", AccountManager.getInstance().getLoginInfoHolder(app).getLoginInfo().getEmail());
        // For an e-mail member the Account screen shows the address as its login description.
        assertEquals("joon@example.com", text(accountScreen(homeAgain, "joon"), R.id.social_desc_text));
    }

    @Test
    public void loginDialogShowsWrongPasswordThenTooManyTriesThenSignsIn() throws Exception {
        // A member unknown to the app, with a known password, made through the server's own
        // sign-up.
        String email = newMember("secret123");
        MainActivity home = home();
        // The login dialog over home; idle lets its fragment attach so fillLoginDialog can find it
        // by tag.
        home.showLoginDialog(false, false, null);
        idle();
        // Five wrong passwords (wrong1 to wrong5), each answered with incorrect_pwd.
        for (int attempt = 1; attempt <= 5; attempt++) {
            assertEquals(app.getString(R.string.incorrect_pwd), dialogLogin(home, email, "wrong" + attempt));
        }
        // The sixth try with the right password is refused with password_wrong_repeat, so the
        // count of failures, not the password, decides this answer.
        assertEquals(app.getString(R.string.password_wrong_repeat), dialogLogin(home, email, "secret123"));
        assertFalse(AccountManager.getInstance().isLoggedIn(app));

        // A new login dialog for the next try.
        home.showLoginDialog(false, false, null);
        idle();
        // joon, a different account with no failed tries, signs in from the same dialog.
        tap(fillLoginDialog(home, "joon@example.com", "password1"));
        // The sign-in opens home, and its Account screen shows joon.
        accountScreen(nextStarted(), "joon");
    }

    // ---- jobs 8-9: e-mail sign-up, password recovery ---------------------------------------

    @Test
    public void emailSignUpVerifiesTheAddressAndCompletes() throws Exception {
        MainActivity home = home();
        home.locateToLogin(null);
        LoginActivity login = next(LoginActivity.class);
        // From login to the sign-up flow, which starts with the terms screen.
        tap(login.findViewById(R.id.to_signup_button));
        SecondDepthActivity terms = next(SecondDepthActivity.class);
        View nextButton = terms.findViewById(R.id.next_button);
        // The next button stays disabled until both agreement and privacy boxes are ticked.
        assertFalse(nextButton.isEnabled());
        tap(terms.findViewById(R.id.agreement_checkbox));
        tap(terms.findViewById(R.id.privacy_checkbox));
        assertTrue(nextButton.isEnabled());
        // The sign-up form replaces the terms inside the same SecondDepthActivity, so its views
        // are found through terms.
        tap(nextButton);

        // A random name so the e-mail and nickname are both unused.
        String name = "mail" + UUID.randomUUID().toString().substring(0, 8);
        String email = name + "@example.com";
        // Held before filling so its enabled state can be checked as the fields change.
        View signup = terms.findViewById(R.id.signup_button);
        fill(terms, R.id.signup_email_edit_text, email);
        fill(terms, R.id.signup_password_edit_text, "secret12");
        fill(terms, R.id.signup_password_check_edit_text, "secret12");
        // A nickname someone has: the field shows the check's answer.
        fill(terms, R.id.signup_nickname_edit_text, "mina");
        // The error text is filled after the nickname check answers, so it is awaited rather than
        // read at once.
        await(() -> app.getString(R.string.nickname_taken).contentEquals(((TextView) terms.findViewById(R.id.signup_nickname_error_text)).getText()));
        // A taken nickname keeps sign-up disabled.
        assertFalse(signup.isEnabled());
        // A free nickname passes the check and sign-up becomes enabled.
        fill(terms, R.id.signup_nickname_edit_text, name);
        await(signup::isEnabled);
        tap(signup);

        // After submitting, the screen turns to the verification step with its verify button.
        await(() -> terms.findViewById(R.id.email_verify_button) != null);
        // The server records the verification mail; lastMailTo gives its link, fetched below as a
        // URL.
        await(() -> StubServer.model().lastMailTo(email) != null);
        String mail = StubServer.model().lastMailTo(email);
        // Before the link in the mail is followed the address counts as not verified.
        assertEquals(app.getString(R.string.not_verified_yet), dialogAfter(() -> tap(terms.findViewById(R.id.email_verify_button))));
        // Following the link in the mail is a plain GET, as the mail app's browser would do.
        assertEquals(200, http("GET", mail, null).getResponseCode());
        // Runs main-looper tasks due within the next second before verifying again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second verify tap now finds the address verified.
        tap(terms.findViewById(R.id.email_verify_button));
        // Sign-up finishes when the app holds a member token.
        await(() -> !AccountManager.getInstance().getAuthorizationToken(app).isEmpty());
        idle();
        // The completion screen opens home after two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The home screen the completion screen starts.
        Intent homeAgain = nextStarted();

        // The new member on the server has the nickname and e-mail typed in the form.
        Model.User signedUp = StubServer.model().byAccessToken(AccountManager.getInstance().getAuthorizationToken(app));
        assertEquals(name, signedUp.nickname);
        assertEquals(email, signedUp.email);
        accountScreen(homeAgain, name);
    }

    @Test
    public void passwordRecoveryMailsARegisteredAddressOnly() throws Exception {
        // Password recovery from the login screen's link.
        MainActivity home = home();
        home.locateToLogin(null);
        LoginActivity login = next(LoginActivity.class);
        tap(login.findViewById(R.id.to_password_find_button));
        SecondDepthActivity find = next(SecondDepthActivity.class);

        // An address the server does not know gets email_unregistered and no mail.
        fill(find, R.id.password_find_email_edit_text, "nobody@example.com");
        assertEquals(app.getString(R.string.email_unregistered), dialogAfter(() -> tap(find.findViewById(R.id.password_find_button))));

        // mina's address is registered, so the server sends a mail and the app confirms it.
        fill(find, R.id.password_find_email_edit_text, "mina@example.com");
        assertEquals(app.getString(R.string.email_sent_complete), dialogAfter(() -> tap(find.findViewById(R.id.password_find_button))));
        // lastMailTo returns null when nothing was sent, so non-null shows the mail went out.
        assertNotNull(StubServer.model().lastMailTo("mina@example.com"));
    }

    // ---- jobs 41-44: the account page ------------------------------------------------------

    @Test
    public void nicknameChangedOnTheAccountPageShowsAfterTheRedirect() throws Exception {
        // signedInMember leaves a MainActivity on top of screens, so current() returns it and the
        // cast holds.
        Model.User member = signedInMember();
        MainActivity main = (MainActivity) current();
        tapMenu(main, MenuViewBinder.Type.ACCOUNT);
        SecondDepthActivity account = next(SecondDepthActivity.class);
        // The nickname change is done on the account server's page; signInOnPage with nickname=
        // submits that page and returns the redirect back.
        tap(account.findViewById(R.id.to_change_nickname_text));
        String renamed = "re" + UUID.randomUUID().toString().substring(0, 8);
        MainActivity back = show(MainActivity.class, AppDriver.signInOnPage("nickname=" + renamed));
        awaitLoginHandled(back);
        // The Model.User from signedInMember is the server's own record, so the rename shows in
        // its fields.
        assertEquals(renamed, member.nickname);
        // The app's own copy of the user is updated from the redirect.
        assertEquals(renamed, AccountManager.getInstance().getSelf().getNickname());

        // The Account screen opened again reads the new nickname.
        tapMenu(back, MenuViewBinder.Type.ACCOUNT);
        SecondDepthActivity again = next(SecondDepthActivity.class);
        assertEquals(renamed, ((TextView) again.findViewById(R.id.user_nickname)).getText().toString());
    }

    @Test
    public void passwordChangedOnTheAccountPageEndsTheSession() throws Exception {
        Model.User member = signedInMember();
        MainActivity main = (MainActivity) current();
        tapMenu(main, MenuViewBinder.Type.ACCOUNT);
        SecondDepthActivity account = next(SecondDepthActivity.class);
        // An e-mail member has a password, so the change-password row is shown.
        assertEquals(View.VISIBLE, account.findViewById(R.id.change_password_container).getVisibility());
        tap(account.findViewById(R.id.to_change_password_text));
        // Submits the page's form with the current and the new password.
        show(MainActivity.class, AppDriver.signInOnPage("password=secret123&newpassword=secret99"));
        // The server record now holds the new password.
        assertEquals("secret99", member.password);
        // The server ended the member's tokens; the app logs out into a new guest session.
        await(() -> !AccountManager.getInstance().isLoggedIn(app) && AuthClientManager.getAuthUserId(app) != null);
        // The new session is a different user id from the member's.
        assertNotEquals(member.id, AuthClientManager.getAuthUserId(app));
        // And its token belongs to a guest on the server.
        assertEquals("guest", StubServer.model().byAccessToken(AuthClientManager.getGuestAccessToken(app)).kind);
    }

    @Test
    public void logoutClearsTheMemberAndOpensANewGuestSession() throws Exception {
        Model.User member = signedInMember();
        MainActivity main = (MainActivity) current();
        tapMenu(main, MenuViewBinder.Type.ACCOUNT);
        SecondDepthActivity account = next(SecondDepthActivity.class);
        // Logout asks for confirmation first.
        tap(account.findViewById(R.id.to_logout_text));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation's message is the signout string.
        assertEquals(app.getString(R.string.signout), ((TextView) confirm.findViewById(R.id.message_text)).getText().toString());
        tap(confirm.findViewById(R.id.yes_text));

        // Logout is done once the new guest session has both an id and a token.
        await(() -> AuthClientManager.getAuthUserId(app) != null && AuthClientManager.getGuestAccessToken(app) != null);
        assertFalse(AccountManager.getInstance().isLoggedIn(app));
        // The member token in the encrypted preferences is gone or empty.
        assertEquals("", SecuredPreferenceManager.getPreferences(app).getString(app.getString(R.string.secure_pref_key_token), ""));
        Model.User guest = StubServer.model().byAccessToken(AuthClientManager.getGuestAccessToken(app));
        assertEquals("guest", guest.kind);
        // The new guest is registered on the service, as the first guest was.
        assertTrue(guest.registered);
        assertNotEquals(member.id, guest.id);
        // AccountManager's guest index follows the new guest's id.
        assertEquals(guest.id, AccountManager.getInstance().getGuestUserIdx(app));
        // The home screen opens anew on the new session.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void resignOnTheAccountPageClosesTheAccount() throws Exception {
        // A signed-in e-mail member whose password is secret123.
        Model.User member = signedInMember();
        MainActivity main = (MainActivity) current();
        tapMenu(main, MenuViewBinder.Type.ACCOUNT);
        SecondDepthActivity account = next(SecondDepthActivity.class);
        // Resign is confirmed on the account server's page with the password.
        tap(account.findViewById(R.id.to_resign_text));
        show(MainActivity.class, AppDriver.signInOnPage("password=secret123"));
        // The server marks the record resigned rather than removing it.
        assertEquals("resigned", member.state);

        // As with logout, the app falls back to a new guest session.
        await(() -> AuthClientManager.getAuthUserId(app) != null && AuthClientManager.getGuestAccessToken(app) != null);
        assertFalse(AccountManager.getInstance().isLoggedIn(app));
        Model.User guest = StubServer.model().byAccessToken(AuthClientManager.getGuestAccessToken(app));
        assertEquals("guest", guest.kind);
        assertNotEquals(member.id, guest.id);
    }

    // ---- jobs 7 and 10: social sign-in, the new account's nickname --------------------------

    @Test
    @Config(shadows = GoogleTokenService.class)
    public void googleSignInLogsInTheLinkedMember() throws Exception {
        MainActivity home = home();
        // The Google login manager starts Google's sign-in screen for a result.
        home.getGoogleLoginManager().tryLogin();
        ShadowActivity.IntentForResult signIn = startedForResult(home);
        // Google's sign-in screen answers: the user picked the Google account linked to mina.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-mina\",\"email\":\"mina-google@gmail.com\","
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"g-mina\",\"grantedScopes\":[\"email\"]}");
        // The result carries the account and a success status under the keys the sign-in API reads
        // from the intent.
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // After the server signs in the linked member, the app opens home again.
        Intent homeAgain = nextStarted();
        assertEquals("mina", StubServer.model().byAccessToken(AccountManager.getInstance().getAuthorizationToken(app)).nickname);
        assertEquals("mina", AccountManager.getInstance().getSelf().getNickname());
        // The Account screen names Google as the login type.
        assertEquals(app.getString(R.string.account_login_type, "Google"), text(accountScreen(homeAgain, "mina"), R.id.social_desc_text));
    }

    @Test
    @Config(shadows = FacebookGraph.class)
    public void facebookSignInOfANewPersonAsksForANickname() throws Exception {
        MainActivity home = home();
        // The guest's id before Facebook login, to compare with the member it becomes.
        String guestId = AuthClientManager.getAuthUserId(app);
        // Starts Facebook's login screen for a result.
        home.getFacebookLoginManager().tryLogin();
        ShadowActivity.IntentForResult login = startedForResult(home);
        // Facebook's login screen answers with a token for a person new to the service.
        String id = UUID.randomUUID().toString().substring(0, 8);
        // Expires in one hour (3 600 000 ms).
        Date expires = new Date(System.currentTimeMillis() + 3_600_000L);
        // Token string, app id, user id fb-<id>, granted permission email, no declined or expired
        // permissions, then expiry, last refresh now, and the data access expiry.
        AccessToken token = new AccessToken("fb-token-" + id, FacebookSdk.getApplicationId(), "fb-" + id, Collections.singletonList("email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, expires, new Date(), expires);
        // LoginClient.Result's factory and its nested classes are not public, so they are reached
        // by name and made accessible.
        Method createTokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", Class.forName("com.facebook.login.LoginClient$Request"), AccessToken.class);
        createTokenResult.setAccessible(true);
        // Built from the request the SDK put into its own login intent, so the result answers that
        // request.
        Parcelable result = (Parcelable) createTokenResult.invoke(null, facebookRequest(login.intent), token);
        // The SDK reads the login result from this extra key.
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", result));

        // The server made the guest a member through this Facebook account; the app asks for a nickname.
        next(PageSwipeActivity.class);
        Model.User member = StubServer.model().byAccessToken(AccountManager.getInstance().getAuthorizationToken(app));
        // The guest record itself became the member, keeping its id.
        assertEquals(guestId, member.id);
        assertEquals("member", member.kind);
        // The phone turns on the nickname page: it comes back and still works.
        Activity nickname = screens.get(screens.size() - 1).recreate().get();
        // The recreated page still refuses a taken nickname and keeps a free one.
        setNickname(nickname, member);
    }

    @Test
    public void kakaoNaverAndLineSignInOpenTheNicknamePage() throws Exception {
        MainActivity home = home();
        // Each round signs in with one provider and logs out at the end, so the next starts from a
        // fresh guest.
        for (String provider : new String[]{"kakao", "naver", "line"}) {
            // Read anew each round, since logout changes the guest.
            String guestId = AuthClientManager.getAuthUserId(app);
            if (provider.equals("kakao")) {
                // Kakao and Naver sign in without any screen the test must answer.
                home.getKakaoLoginManager().tryLogin();
            } else if (provider.equals("naver")) {
                home.getNaverLoginManager().tryLogin();
            } else {
                // The LINE login manager is handed a button carrying line_login_button's id.
                LineLoginButton button = new LineLoginButton(home);
                button.setId(R.id.line_login_button);
                home.getLineLoginManager().tryLogin(button);
                // The LINE app answers with the person's token.
                ShadowActivity.IntentForResult line = startedForResult(home);
                shadowOf(home).receiveResult(line.intent, Activity.RESULT_OK,
                        new Intent().putExtra("line_access_token", "line-" + UUID.randomUUID()));
            }
            // Each provider's first sign-in leads to PageSwipeActivity.
            Intent page = nextStarted();
            assertEquals(PageSwipeActivity.class.getName(), page.getComponent().getClassName());
            // The extra names the method that started the page, here the nickname setting.
            assertEquals("locateToNicknameSetting", page.getStringExtra("STARTED_FROM_METHOD"));
            Model.User member = StubServer.model().byAccessToken(AccountManager.getInstance().getAuthorizationToken(app));
            // The guest record became the member through this provider.
            assertEquals(guestId, member.id);
            // The stored login info names the provider by the same string used in the loop.
            assertEquals(provider, AccountManager.getInstance().getLoginInfoHolder(app).getLoginInfo().getSocialType());
            // Drawer → Account opens the Account screen of the member, signed in with this provider.
            tapMenu(home, MenuViewBinder.Type.ACCOUNT);
            SecondDepthActivity account = next(SecondDepthActivity.class);
            // The provider's display name is the string resource named after it, for example
            // R.string.kakao for kakao; getIdentifier gives 0 if there is none.
            int providerName = app.getResources().getIdentifier(provider, "string", app.getPackageName());
            assertEquals(app.getString(R.string.account_login_type, app.getString(providerName)), text(account, R.id.social_desc_text));
            // Back to home so the drawer can be used again next round.
            back(account);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu takes taps again after 600 ms
            // Signed out again for the next provider: a new guest session.
            AccountManager.getInstance().logout(home);
            // The new guest must differ from this round's guest and have a token before the next
            // round reads it.
            await(() -> AuthClientManager.getAuthUserId(app) != null && !guestId.equals(AuthClientManager.getAuthUserId(app))
                    && AuthClientManager.getGuestAccessToken(app) != null);
            while (shadowOf(app).getNextStartedActivity() != null) ; // the home screen opened anew
        }
    }

    @Test
    public void webSocialPageSignsInThroughTheBridge() throws Exception {
        MainActivity home = home();
        // Opens the web social page in LOGIN mode for Google.
        home.locateToSocialWeb("google", WebSocialFragment.Action.LOGIN, false, false, null);
        // The test as the web page: the person names the Google account linked to mina.
        socialWeb(next(SecondDepthActivity.class), "mina-google");
        // Signing in through the bridge opens home again, now as mina.
        Intent homeAgain = nextStarted();
        assertEquals("mina", StubServer.model().byAccessToken(AccountManager.getInstance().getAuthorizationToken(app)).nickname);
        accountScreen(homeAgain, "mina");
    }

    // ---- job 47: the legacy account screens ------------------------------------------------

    @Test
    public void legacyNicknameAndPasswordScreensChangeTheAccount() throws Exception {
        Model.User member = signedInMember();
        // The MainActivity signedInMember left on top.
        MainActivity main = (MainActivity) current();

        // The older in-app nickname screen, not the account server's page.
        main.locateToNicknameChange(null);
        SecondDepthActivity nicknameScreen = next(SecondDepthActivity.class);
        String renamed = "lg" + UUID.randomUUID().toString().substring(0, 8);
        // The nickname is checked when the field loses focus, which fill causes.
        fill(nicknameScreen, R.id.nickname_edit_text, renamed);
        // The change button enables only after the check passes.
        await(() -> nicknameScreen.findViewById(R.id.nickname_change_button).isEnabled());
        assertEquals(app.getString(R.string.change_done), dialogAfter(() -> tap(nicknameScreen.findViewById(R.id.nickname_change_button))));
        // The server record holds the new name.
        assertEquals(renamed, member.nickname);
        // Back to MainActivity for the next legacy screen.
        back(nicknameScreen);

        // Changing the password first asks for the current one.
        main.locateToPasswordConfirm(null);
        SecondDepthActivity confirm = next(SecondDepthActivity.class);
        fill(confirm, R.id.current_password_check_edit_text, "wrong1234");
        // A wrong current password is answered with incorrect_pwd and the screen stays.
        assertEquals(app.getString(R.string.incorrect_pwd), dialogAfter(() -> tap(confirm.findViewById(R.id.current_password_check_button))));
        fill(confirm, R.id.current_password_check_edit_text, "secret123");
        // The right password leads to the new-password screen.
        tap(confirm.findViewById(R.id.current_password_check_button));
        SecondDepthActivity change = next(SecondDepthActivity.class);
        fill(change, R.id.new_password_edit_text, "changed12");
        fill(change, R.id.new_password_check_edit_text, "changed12");
        // Both fields match, so the change goes through and change_done is shown.
        assertEquals(app.getString(R.string.change_done), dialogAfter(() -> tap(change.findViewById(R.id.password_change_button))));
        // The server record now holds the changed password.
        assertEquals("changed12", member.password);
    }

    @Test
    public void legacyResignScreenClosesTheAccount() throws Exception {
        Model.User member = signedInMember();
        MainActivity main = (MainActivity) current();
        // The older in-app resign screen, which asks for the password.
        main.locateToResign(null);
        SecondDepthActivity resign = next(SecondDepthActivity.class);
        fill(resign, R.id.current_password_check_edit_text, "secret123");
        // The resign button asks for confirmation in a dialog.
        tap(resign.findViewById(R.id.resign_button));
        Dialog sure = ShadowDialog.getLatestDialog();
        // The confirmation shows notify_unregister_confirm.
        assertEquals(app.getString(R.string.notify_unregister_confirm), ((TextView) sure.findViewById(R.id.message_text)).getText().toString());
        tap(sure.findViewById(R.id.yes_text));
        // The server marks the record resigned.
        await(() -> "resigned".equals(member.state));
        // The app then holds a new guest session with an id other than the member's.
        await(() -> !AccountManager.getInstance().isLoggedIn(app) && AuthClientManager.getGuestAccessToken(app) != null
                && !member.id.equals(AuthClientManager.getAuthUserId(app)) && AuthClientManager.getAuthUserId(app) != null);
        // The new token is a guest's on the server.
        assertEquals("guest", StubServer.model().byAccessToken(AuthClientManager.getGuestAccessToken(app)).kind);
    }

    @Test
    public void legacySocialResignScreenClosesTheSocialAccount() {
        MainActivity home = home();
        // Kakao sign-in needs no answering screen and makes the guest a member.
        home.getKakaoLoginManager().tryLogin();
        // The nickname page's start is taken from the queue but not shown.
        assertEquals(PageSwipeActivity.class.getName(), nextStarted().getComponent().getClassName());
        Model.User member = StubServer.model().byAccessToken(AccountManager.getInstance().getAuthorizationToken(app));
        assertEquals("member", member.kind);

        // The resign screen for a social member, which asks for no password.
        home.locateToSocialResign(null);
        SecondDepthActivity resign = next(SecondDepthActivity.class);
        // Resign, then yes on the confirmation dialog.
        tap(resign.findViewById(R.id.resign_button));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes_text));
        // The server marks the record resigned, then the app moves to a new guest session.
        await(() -> "resigned".equals(member.state));
        await(() -> !AccountManager.getInstance().isLoggedIn(app) && AuthClientManager.getGuestAccessToken(app) != null
                && AuthClientManager.getAuthUserId(app) != null && !member.id.equals(AuthClientManager.getAuthUserId(app)));
    }

    @Test
    public void legacySocialManageLinksAndUnlinksUntilAPasswordIsSet() throws Exception {
        MainActivity home = home();
        // A Google web sign-in with a random account name makes a new person with no password.
        home.locateToSocialWeb("google", WebSocialFragment.Action.LOGIN, false, false, null);
        socialWeb(next(SecondDepthActivity.class), "p" + UUID.randomUUID().toString().substring(0, 8));
        assertEquals(PageSwipeActivity.class.getName(), nextStarted().getComponent().getClassName());
        Model.User member = StubServer.model().byAccessToken(AccountManager.getInstance().getAuthorizationToken(app));
        // Signed up through a social account only, so no password is set.
        assertNull(member.password);

        // The linked providers as the screen's starting list.
        home.locateToSocialManage(new ArrayList<>(member.socials.keySet()), null);
        SecondDepthActivity manage = next(SecondDepthActivity.class);
        // The list of providers, one row each, with a link or unlink button.
        RecyclerView rows = manage.findViewById(R.id.social_recycler);
        // Row 0 is Google, already linked, so its button offers disconnect.
        assertEquals(app.getString(R.string.disconnect), socialButton(rows, 0).getText().toString());
        // LINE is linked through its web page in CONNECT mode; the list is read again from the server.
        tap(socialButton(rows, 2));
        // The LINE web page opens in its own screen.
        SecondDepthActivity link = next(SecondDepthActivity.class);
        socialWeb(link, "p" + UUID.randomUUID().toString().substring(0, 8));
        // The link screen finishes itself and resultBack hands its result to the manage screen,
        // which shows the joined message.
        assertEquals(app.getString(R.string.connect_done) + "\n\n" + app.getString(R.string.login_with_socialaccount, "LINE"),
                dialogAfter(() -> resultBack(link)));
        // The server now holds both links, Google first.
        assertEquals(Arrays.asList("google", "line"), new ArrayList<>(member.socials.keySet()));
        // The reloaded list shows LINE as linked.
        assertEquals(app.getString(R.string.disconnect), socialButton(rows, 2).getText().toString());

        // Google goes at once; LINE, the last way in, needs a password first (449).
        tap(socialButton(rows, 0));
        // Unlinking Google is confirmed with yes and done at once.
        assertEquals(app.getString(R.string.disconnect_socialaccount_done, "Google"),
                dialogAfter(() -> tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes_text))));
        // Google's row now offers connect.
        assertEquals(app.getString(R.string.connect), socialButton(rows, 0).getText().toString());
        // Unlinking LINE, now the only way in, opens the password screen instead.
        tap(socialButton(rows, 2));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes_text));
        SecondDepthActivity password = next(SecondDepthActivity.class);
        View unlink = password.findViewById(R.id.disconnect_button);
        fill(password, R.id.new_password_edit_text, "linked123");
        // Mismatched passwords keep the disconnect button disabled.
        fill(password, R.id.new_password_check_edit_text, "linked124");
        assertFalse(unlink.isEnabled());
        fill(password, R.id.new_password_check_edit_text, "linked123");
        // Matching passwords enable it once the fields' checks have run.
        await(unlink::isEnabled);
        tap(unlink);
        // The password screen finishes itself; its result is handed back and 500 ms of main-looper
        // time pass before the message is read.
        assertEquals(app.getString(R.string.disconnect_socialaccount_done, "LINE"), dialogAfter(() -> {
            resultBack(password);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }));
        // No links remain and the password set on the way is kept.
        assertTrue(member.socials.isEmpty());
        assertEquals("linked123", member.password);
        // Every row of the list now offers connect.
        for (int row = 0; row < rows.getAdapter().getItemCount(); row++) {
            assertEquals(app.getString(R.string.connect), socialButton(rows, row).getText().toString());
        }
    }

    @Test
    public void legacyPostReeditableScreenReturnsTheChoice() {
        MainActivity home = home();
        // true marks the post as re-editable, so the allow option starts selected.
        home.locateToPostReeditable(true, null);
        SecondDepthActivity screen = next(SecondDepthActivity.class);
        assertTrue(screen.findViewById(R.id.post_reedit_button_allow).isSelected());
        tap(((ViewGroup) screen.findViewById(R.id.post_reedit_button_disallow)).getChildAt(0)); // the option's row
        // right_button confirms the choice and closes the screen with it.
        tap(screen.findViewById(R.id.right_button));
        assertTrue(screen.isFinishing());
        assertEquals(PostReeditableFragment.RESULT_CODE, shadowOf(screen).getResultCode());
        // The extra's default is true, so a missing extra would fail this check just as an allow
        // choice would.
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra(PostReeditableFragment.KEY_POST_REEDITABLE, true));
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** The test as the web social page on the screen: the person names their account; the page hands its result to the "Android" bridge. */
    private static void socialWeb(Activity screen, String account) throws Exception {
        // The web page is not loaded by Robolectric; the shadow only records the URL.
        WebView web = screen.findViewById(R.id.webview);
        // The URL the app last asked the WebView to load.
        String url = shadowOf(web).getLastLoadedUrl();
        // The page the person sees.
        assertEquals(200, http("GET", url, null).getResponseCode());
        // The person submits their account name; the answer page carries the bridge call.
        HttpURLConnection done = http("POST", url, "account=" + account);
        // The whole response body, read as UTF-8.
        String html = new String(done.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Captures the two single-quoted arguments, for example Android.socialSuccess('a', 'b')
        // gives a and b; quotes inside an argument would end the match.
        Matcher call = Pattern.compile("Android\\.socialSuccess\\('([^']*)', '([^']*)'\\)").matcher(html);
        // On no match the failure message is the page itself.
        assertTrue(html, call.find());
        // The object the app registered on the WebView under the name Android.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        Method success = bridge.getClass().getMethod("socialSuccess", String.class, String.class);
        // Made accessible in case the bridge class itself is not public.
        success.setAccessible(true);
        // Called as the page's script would call it.
        success.invoke(bridge, call.group(1), call.group(2));
        // Lets the app act on the bridge call before the test goes on.
        idle();
    }

    /**
     * The home screen that a sign-in opened (its intent), then drawer → Account: the Account screen
     * opens (no sign-in page, no error) and shows the member's nickname.
     */
    private SecondDepthActivity accountScreen(Intent homeIntent, String nickname) {
        // The intent must start MainActivity before it is shown.
        assertEquals(MainActivity.class.getName(), homeIntent.getComponent().getClassName());
        tapMenu(show(MainActivity.class, homeIntent), MenuViewBinder.Type.ACCOUNT);
        SecondDepthActivity account = next(SecondDepthActivity.class);
        // The nickname is loaded by the screen, so it is awaited rather than read at once.
        await(() -> nickname.contentEquals(((TextView) account.findViewById(R.id.user_nickname)).getText()));
        return account;
    }

    private static String text(Activity screen, int id) {
        // Throws a ClassCastException if the view is not a TextView, and a NullPointerException if
        // there is none.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The link/unlink button of a row of the social manage list. */
    private static TextView socialButton(RecyclerView rows, int row) {
        // A RecyclerView that was never laid out has no child views; an exact 600 by 2000 pixel
        // pass makes its rows exist.
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 2000);
        // getChildAt counts laid-out children from the top, which match adapter positions only
        // while all rows fit.
        return rows.getChildAt(row).findViewById(R.id.social_connect_button);
    }

    /** The screen on top has closed itself; the screen under it gets its result back. */
    private void resultBack(Activity top) {
        // The screen finishes itself after its own work, so the test waits for that first.
        await(top::isFinishing);
        // Pops and destroys it, then resumes the screen under it.
        back(top);
        // Robolectric passes no result between controllers, so the top's request intent, result
        // code and data are handed to the screen below.
        shadowOf(current()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        idle();
    }


    /** The nickname page of a new account: a taken nickname is refused, a free one is kept and home opens. */
    private void setNickname(Activity page, Model.User member) {
        // Held before filling so its enabled state can be checked as the nickname changes.
        View change = page.findViewById(R.id.nickname_change_button);
        fill(page, R.id.nickname_edit_text, "mina");
        // mina is taken; the error text appears after the check answers.
        await(() -> app.getString(R.string.nickname_taken).contentEquals(((TextView) page.findViewById(R.id.nickname_error_text)).getText()));
        assertFalse(change.isEnabled());
        String name = "nn" + UUID.randomUUID().toString().substring(0, 8);
        fill(page, R.id.nickname_edit_text, name);
        await(change::isEnabled);
        tap(change);
        // A free nickname is saved and home opens.
        Intent homeAgain = nextStarted();
        assertEquals(name, member.nickname);
        accountScreen(homeAgain, name);
    }

    /** The login request Facebook's SDK put into the intent of its login screen. */
    private static Object facebookRequest(Intent intent) {
        // The SDK nests its request one level down inside a Bundle extra, so each Bundle extra's
        // values are searched.
        for (String key : intent.getExtras().keySet()) {
            Object value = intent.getExtras().get(key);
            if (!(value instanceof Bundle)) continue;
            for (String inner : ((Bundle) value).keySet()) {
                Object request = ((Bundle) value).get(inner);
                // Compared by class name, since the request class is not public.
                if (request != null && request.getClass().getName().equals("com.facebook.login.LoginClient$Request")) return request;
            }
        }
        // No request found: the failure lists the extras that were seen.
        throw new AssertionError("no login request in " + intent.getExtras());
    }

    /** Google's token service on the device: the OAuth token of a signed-in Google account (its name before the "@"). */
    @Implements(GoogleAuthUtil.class)
    public static class GoogleTokenService {
        /**
         * Replaces GoogleAuthUtil.getToken while the shadow is active.
         */
        @Implementation
        protected static String getToken(Context context, Account account, String scope) {
            return account.name.substring(0, account.name.indexOf('@'));
        }
    }

    /** Facebook's Graph API answering /me for the signed-in person: id and e-mail, on the main thread. */
    @Implements(GraphRequest.class)
    public static class FacebookGraph {
        /**
         * Robolectric injects the GraphRequest this shadow stands in for.
         */
        @RealObject
        private GraphRequest request;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            try {
                // Uses the request's own token, or the SDK's current one when the request carries
                // none.
                AccessToken token = request.getAccessToken() != null ? request.getAccessToken() : AccessToken.getCurrentAccessToken();
                String id = token.getUserId();
                // The /me answer: id and name are both the user id, and the e-mail is built from
                // it.
                JSONObject me = new JSONObject().put("id", id).put("name", id).put("email", id + "@facebook.example");
                // A response with no connection behind it, holding both the raw text and the
                // parsed JSON.
                GraphResponse response = new GraphResponse(request, null, me.toString(), me);
                // Posted to the main looper, so the callback runs on a later idle, after
                // executeAsync has returned.
                new Handler(Looper.getMainLooper()).post(() -> request.getCallback().onCompleted(response));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
            // No task object is handed back; the answer arrives only through the posted callback.
            return null;
        }
    }

    /** The launcher to the home screen. */
    private MainActivity home() {
        // Kept in the field as well, for current() and tearDown.
        home = startToHome();
        return home;
    }

    /** Home, then the web sign-in of a member of its own (password "secret123"); the member as the server holds it. */
    private Model.User signedInMember() throws Exception {
        // A member made on the server that the app does not yet know.
        String email = newMember("secret123");
        MainActivity home = home();
        // Drawer Account leads the guest to the account server's sign-in page.
        tapMenu(home, MenuViewBinder.Type.ACCOUNT);
        MainActivity main = show(MainActivity.class, AppDriver.signInOnPage("email=" + Uri.encode(email) + "&password=secret123"));
        // Waits until MainActivity has handled the redirect.
        awaitLoginHandled(main);
        Model.User member = StubServer.model().byAccessToken(AccountManager.getInstance().getAuthorizationToken(app));
        // The signed-in token must belong to the member just made.
        assertEquals(email, member.email);
        return member;
    }

    /** A member made on the server from elsewhere (the account site's sign-up), by e-mail. */
    private String newMember(String password) throws Exception {
        // m and eight random characters, so the e-mail and nickname are unused.
        String name = "m" + UUID.randomUUID().toString().substring(0, 8);
        // Posts the sign-up form to the server's auth endpoint with a redirect to another site, so
        // the app takes no part.
        HttpURLConnection c = http("POST", "https://" + StubServer.host() + "/oauth2/v1/auth",
                "client_id=YOUR_CLIENT_ID&redirect_uri=https%3A%2F%2Felsewhere.example%2F&email=" + name
                        + "%40example.com&password=" + password + "&nickname=" + name);
        // 302 is the server's redirect after accepting the form.
        assertEquals(302, c.getResponseCode());
        return name + "@example.com";
    }

    /** MainActivity's handling of a redirect has ended (it clears the intent's action). */
    private void awaitLoginHandled(MainActivity main) {
        // The action is cleared once the redirect is handled, so null shows it is done; idle then
        // runs what that handling posted.
        await(() -> main.getIntent().getAction() == null);
        idle();
    }

    /** The screen the app just opened for a result (another app's), which the test answers. */
    private ShadowActivity.IntentForResult startedForResult(Activity from) {
        // The next start the activity made for a result; null fails the check below.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("a screen was opened for a result", started);
        // The same intent also sits on the application's queue; taking it here keeps the next
        // nextStarted from returning it.
        assertEquals(started.intent.toString(), started.intent, shadowOf(app).getNextStartedActivity());
        return started;
    }

    private Intent nextStarted() {
        // peek leaves the start queued while waiting, so the get below still finds it.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next screen the app starts, shown; the screen before it goes to the background. */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = nextStarted();
        // The started screen must be of the expected class before it is shown.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        if (!screens.isEmpty()) {
            ActivityController<?> previous = screens.get(screens.size() - 1);
            // A screen that finished itself is not paused or stopped again.
            if (!previous.get().isFinishing()) previous.pause().stop();
        }
        // setup runs the new screen through create, start, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        // Lets the new screen's posted start-up work run before it is returned.
        idle();
        return c.get();
    }

    private Activity current() {
        // With no screens shown since home, the home screen is the one in front.
        return screens.isEmpty() ? home : screens.get(screens.size() - 1).get();
    }

    /** The user goes back from the screen on top to the one under it. */
    private void back(Activity top) {
        // The top of the list must be the screen the test passes in; the identity check catches a
        // mismatch.
        ActivityController<?> c = screens.remove(screens.size() - 1);
        assertTrue(c.get() == top);
        c.pause().stop().destroy();
        // The screen under it comes back to the front.
        if (!screens.isEmpty()) screens.get(screens.size() - 1).restart().resume();
        idle();
    }

    private void tapMenu(MainActivity main, int type) {
        // The drawer's menu list, whose rows follow MenuViewBinder.Type.
        RecyclerView menu = main.findViewById(R.id.slider_menu_recycler_view);
        // An exact 600 by 3000 pixel pass so the rows exist as child views.
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 600, 3000);
        // The menu type is used as the child index, so this holds while all rows fit the 3000
        // pixel height.
        tap(menu.getChildAt(type));
    }

    private void tapTab(MainActivity main, int position) {
        // The community fragment is found by its tag; getView is null until the fragment has a
        // view.
        CommunityFragment community = (CommunityFragment) main.getSupportFragmentManager().findFragmentByTag("COMMUNITY_FRAGMENT");
        TabLayout tabs = community.getView().findViewById(R.id.tabs);
        // Clicks the tab's own view, as a touch on it would.
        tap(tabs.getTabAt(position).view);
    }

    private static void tap(View v) {
        // A disabled view fails the test instead of a click that does nothing.
        assertTrue("tapped view is enabled", v.isEnabled());
        v.performClick();
        // Runs what the click posted to the main looper.
        idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The user taps into the field, types and leaves it (the field checks itself on leaving). */
    private static void fill(Activity screen, int id, String text) {
        TextView field = screen.findViewById(id);
        // Focusing first lets the field's focus listeners run, which idle then processes.
        field.requestFocus();
        idle();
        field.setText(text);
        // Leaving the field runs its checks; touch mode keeps focus from moving to another field.
        field.clearFocus();
        idle();
    }

    /** A login attempt in the login dialog; the message the app shows, which the user confirms. */
    private String dialogLogin(MainActivity home, String email, String password) {
        // The filled dialog's login button.
        View button = fillLoginDialog(home, email, password);
        // performClick is used without tap's enabled check.
        return dialogAfter(button::performClick);
    }

    /** The user types the e-mail and password into the login dialog; returns its login button. */
    private static View fillLoginDialog(MainActivity home, String email, String password) {
        // A platform DialogFragment, found through getFragmentManager by its loginDialog tag.
        android.app.DialogFragment login = (android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("loginDialog");
        // The dialog's root, so both fields are found wherever they sit in its layout.
        View root = login.getDialog().findViewById(R.id.login_button).getRootView();
        ((TextView) root.findViewById(R.id.login_email_edit_text)).setText(email);
        ((TextView) root.findViewById(R.id.login_password_edit_text)).setText(password);
        // Runs main-looper tasks due within the next second before the button is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return root.findViewById(R.id.login_button);
    }

    /** Runs the user's action and returns the text of the message dialog it leads to, then confirms it. */
    private static String dialogAfter(Runnable action) {
        // The dialog shown before, so an older dialog is not taken as this action's answer.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // A newer dialog that has a message_text view; dialogs without one are passed over.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.message_text) != null);
        Dialog shown = ShadowDialog.getLatestDialog();
        String text = ((TextView) shown.findViewById(R.id.message_text)).getText().toString();
        View confirm = shown.findViewById(R.id.confirm_text);
        // Confirms only when the dialog shows a visible confirm button.
        if (confirm != null && confirm.getVisibility() == View.VISIBLE) confirm.performClick();
        // Dismisses it if it is still open, so the next screen action is not covered.
        if (shown.isShowing()) shown.dismiss();
        // Runs what the confirmation posted before returning the message.
        idle();
        return text;
    }

    private static void idle() {
        // Runs every main-looper task due now; delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
