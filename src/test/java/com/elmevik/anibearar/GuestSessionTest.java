/*
 * Robolectric tests that drive the app's session flows through AppDriver helpers, then check the
 * outcome in the app's stored state (AuthClientManager, AccountManager) and in the StubServer
 * model. Both tests open a guest session first; the second then signs in as a member, reads the
 * latest feed, likes its first post and reads that post again. Each DAO call reports through a
 * callback that fills an AtomicReference, await polls until it is set, and failOnError() supplies
 * the error listener.
 */
package com.elmevik.anibearar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.elmevik.anibearar.AppDriver.await;
import static com.elmevik.anibearar.AppDriver.failOnError;
import static com.elmevik.anibearar.AppDriver.now;
import static com.elmevik.anibearar.AppDriver.signInAsNewMember;
import static com.elmevik.anibearar.AppDriver.startGuestSession;

import android.app.Activity;
import android.app.Application;

import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.responses.ResponseDetailPost;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponsePost;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.valdavo.andauthclientproject.AuthClientManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import server.Model;
import server.StubServer;

/**
 * The app's session against the server stand-in (TestValdavoApp points the app at it): the guest
 * session the app opens at start (guest token, /me/v1/valdavo, userinfo), then a member sign-in
 * through the account server's page and a like that the next read of the post shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestSessionTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        // serverError is static on AppDriver, so a value left by an earlier test would otherwise
        // carry into this one.
        AppDriver.serverError.set(null);
        app = RuntimeEnvironment.getApplication();
        // setup() takes the bare Activity through create, start and resume, giving the session
        // helpers a live activity to work from.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void guestSessionUsesATokenTheServerIssued() {
        Model.User guest = startGuestSession(activity);

        assertEquals("guest", guest.kind);
        assertTrue("POST /me/v1/valdavo registered the guest", guest.registered);
        // The device id the server recorded for the guest must be the app's own unique id.
        assertEquals(AuthClientManager.getUniqueID(app), guest.deviceId);
        assertEquals(guest.id, AuthClientManager.getAuthUserId(app));
        assertEquals(guest.id, AccountManager.getInstance().getGuestUserIdx(app));
        // The guest token AccountManager hands out must be the one AuthClientManager stored.
        assertEquals(AuthClientManager.getGuestAccessToken(app), AccountManager.getInstance().getGuestAuthToken(app));
    }

    @Test
    public void memberLikeShowsInTheNextRead() throws Exception {
        Model.User guest = startGuestSession(activity);
        signInAsNewMember(activity);

        String token = AccountManager.getInstance().getAuthorizationToken(app);
        // Maps the app's stored token back to a server user; null means the server never issued
        // that token.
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
        // Blocks until the callback above has stored the feed.
        await(() -> feed.get() != null);
        assertEquals("a page of 10 plus one look-ahead", 11, feed.get().getPosts().size());
        ResponsePost target = feed.get().getPosts().get(0);
        // The post must belong to someone else and start unliked, so the like changes its state.
        assertNotEquals(member.id, target.getUserId());
        assertEquals(0, target.getMyLike());

        AtomicReference<String> liked = new AtomicReference<>();
        // true asks for a like; the callback's string is only used as a signal that the call
        // finished.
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
        // Counts are taken from the feed's copy of the post, so each of likes and likeCount must
        // rise by exactly one, e.g. 4 in the feed becomes 5 in the detail.
        assertEquals(target.getLikes() + 1, detail.get().getPost().getLikes());
        assertEquals(target.getLikeCount() + 1, detail.get().getPost().getLikeCount());
    }
}
