package com.elmevik.anibearar.jobs;

import static com.elmevik.anibearar.AppDriver.await;
import static com.elmevik.anibearar.AppDriver.homeFeed;
import static com.elmevik.anibearar.AppDriver.signInAsNewMember;
import static com.elmevik.anibearar.AppDriver.startToHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elmevik.anibearar.AppDriver;
import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.PageSwipeActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.SecondDepthActivity;
import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter;
import com.elmevik.anibearar.fragments.CommunityFragment;
import com.elmevik.anibearar.fragments.LikePostFragment;
import com.elmevik.anibearar.fragments.UserChannelFragment;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.ActivityHelper;
import com.elmevik.anibearar.utils.network.RetrofitSingle;
import com.elmevik.anibearar.views.ItemChildView;
import com.elmevik.anibearar.views.MessageView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import server.StubServer;

/**
 * What a viewer does to a post from the full-screen player and the list cards: like (job 17),
 * see who liked it (18), favourite it (19), comment (20), report it (21), block its author (22),
 * and edit or delete one's own post (23). Each test starts the app from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class PostActionsTest {
    private Application app;

    @Before
    public void setUp() {
        AppDriver.serverError.set(null);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Job 17: a feed card's heart only likes; in the full-screen player the heart toggles the
     * like and a long press on the video only likes. The server holds the result.
     */
    @Test
    public void likeFromTheFeedAndThePlayer() throws Exception {
        MainActivity main = startToHome();
        signInAsNewMember(main);
        View card = feedCard(main);
        String postId = (String) card.findViewById(R.id.post_video_player).getTag();
        int likes = post(postId).get("likes").getAsInt();

        tap(card.findViewById(R.id.post_like_image_view));
        await(() -> liked(postId));
        settle(1600);
        tap(card.findViewById(R.id.post_like_image_view));
        assertTrue("the feed's heart never unlikes", liked(postId));
        assertEquals(String.valueOf(likes + 1), ((TextView) card.findViewById(R.id.post_like_count_text)).getText().toString());

        PageSwipeActivity player = openFirstCard(main);
        assertEquals(postId, shownPostId(player));
        settleCalls();
        View heart = player.findViewById(R.id.post_like_button);
        TextView count = player.findViewById(R.id.post_like_count_text);
        assertTrue(heart.isSelected());
        tap(heart);
        await(() -> !liked(postId));
        assertFalse(heart.isSelected());
        assertEquals(String.valueOf(likes), count.getText().toString());
        settle(1600);
        tap(heart);
        await(() -> liked(postId) && heart.isSelected());
        assertEquals(String.valueOf(likes + 1), count.getText().toString());
        settle(1600);
        tap(heart);
        await(() -> !liked(postId));

        View video = player.findViewById(R.id.post_fullscreen_video_view);
        video.performLongClick();
        await(() -> liked(postId));
        settle(1600);
        video.performLongClick();
        settle(1600);
        assertTrue("a long press never unlikes", liked(postId));
        assertTrue(heart.isSelected());
        assertEquals(likes + 1, post(postId).get("likes").getAsInt());
    }

    /** Job 17, logged out: the heart opens the sign-in page instead of liking. */
    @Test
    public void guestHeartOpensTheSignInPage() throws Exception {
        MainActivity main = startToHome();
        AppDriver.installBrowser();
        PageSwipeActivity player = openFirstCard(main);
        String postId = shownPostId(player);
        int likes = post(postId).get("likes").getAsInt();

        drainStarted();
        tap(player.findViewById(R.id.post_like_button));
        Intent signIn = awaitStarted("authIntent");
        assertNotNull(signIn);
        assertFalse(player.findViewById(R.id.post_like_button).isSelected());
        assertEquals(likes, post(postId).get("likes").getAsInt());
    }

    /** Job 18: the like count opens the list of the users who liked the post. */
    @Test
    public void likeCountListsTheUsersWhoLiked() throws Exception {
        MainActivity main = startToHome();
        signInAsNewMember(main);
        PageSwipeActivity player = openFirstCard(main);
        String postId = shownPostId(player);
        tap(player.findViewById(R.id.post_like_button));
        await(() -> liked(postId));

        drainStarted();
        tap(player.findViewById(R.id.post_like_count_text));
        Activity likers = AppDriver.nextScreen();
        assertEquals("locateToUserList", likers.getIntent().getStringExtra("STARTED_FROM_METHOD"));
        String me = nickname();
        await(() -> textShown(likers.getWindow().getDecorView(), me));
    }

    /**
     * Job 20: the comment sheet reads the post's comments; the user adds one, replies to it and
     * deletes the reply; the commenter's sheet leads to the commenter's channel.
     */
    @Test
    public void commentReplyDeleteAndCommenterSheet() throws Exception {
        MainActivity main = startToHome();
        signInAsNewMember(main);
        PageSwipeActivity player = openFirstCard(main);
        String postId = shownPostId(player);
        tap(player.findViewById(R.id.post_comment_button));
        RecyclerView list = player.findViewById(R.id.comment_recycler_view);
        int before = comments(postId).size();
        await(() -> list.getAdapter().getItemCount() == before);

        String text = "first " + System.nanoTime();
        send(player, text);
        await(() -> row(list, text) != null);

        tap(row(list, text).getContentLayout());
        assertEquals(View.VISIBLE, player.findViewById(R.id.comment_reply_container).getVisibility());
        String reply = "reply " + System.nanoTime();
        send(player, reply);
        await(() -> row(list, reply) != null);
        assertTrue("the reply sits under its comment", row(list, reply) instanceof ItemChildView);
        JsonObject parent = comment(postId, text), child = comment(postId, reply);
        assertEquals(parent.get("commentId").getAsString(), child.get("parentId").getAsString());

        tap(row(list, reply).getDelete());
        dialogButton(R.id.yes_text);
        String deleted = app.getString(R.string.comment_is_deleted);
        await(() -> row(list, reply) == null && row(list, deleted) != null);
        assertEquals(1, comments(postId).stream()
                .filter(c -> c.get("commentId").equals(child.get("commentId")) && c.get("isDeleted").getAsInt() == 1).count());

        tap(player.findViewById(R.id.comment_btn_close));
        tap(player.findViewById(R.id.post_comment_button));
        await(() -> row(list, text) != null && row(list, deleted) != null);

        drainStarted();
        tap(row(list, text).getUserImageButton());
        dialogButton(R.id.user_info_button);
        settle(300);
        Intent channel = shadowOf(app).getNextStartedActivity();
        assertNotNull("the commenter's channel is opened", channel);
        assertEquals("locateToUserChannel", channel.getStringExtra("STARTED_FROM_METHOD"));
        assertEquals(AccountManager.getInstance().getUserIdx(app), ((Object[]) channel.getSerializableExtra("EXTRA_DATA_ARRAY"))[1]);
    }

    /**
     * Job 19: mina posts two videos. On the list cards of her uploads (opened by its locate key)
     * the user favourites one post and likes the other. My Page's Like tab lists the liked post; the
     * favourites list (its locate key), which starts from the Like tab's list, shows the
     * favourite once the user pulls it to refresh.
     */
    @Test
    public void favouriteAndLikeFromListCardsShowInTheirLists() throws Exception {
        minaPosts("Keep for later");
        String mina = minaPosts("Nice one");
        MainActivity main = startToHome();
        signInAsNewMember(main);
        PageSwipeActivity player = openFirstCard(main);
        String favouriteId = shownPostId(player);
        SecondDepthActivity uploads = openUploads(main, post(favouriteId).get("userId").getAsString());
        int at = cardAt(uploads, favouriteId), other = at + 1;
        String likedId = cardPost(uploads, other).getIdx();
        assertEquals("Keep for later", post(likedId).get("doc").getAsString());

        View favouriteButton = card(uploads, at).findViewById(R.id.post_favorite_button);
        tap(favouriteButton);
        await(() -> post(favouriteId).get("myFavorite").getAsInt() == 1);
        assertTrue(favouriteButton.isSelected());
        tap(card(uploads, other).findViewById(R.id.post_like_button));
        await(() -> liked(likedId));

        RecyclerView likeList = myLikeTab(main);
        await(() -> listPost(likeList, 0) != null);
        assertEquals(likedId, listPost(likeList, 0).getIdx());
        assertEquals(null, listPost(likeList, 1));

        SecondDepthActivity favourites = openByKey(main, "locateToFavoriteListPosts",
                new Class[]{Integer.class, Integer.class}, new Object[]{0, 0});
        pullToRefresh(favourites);
        await(() -> cardPost(favourites, 0) != null && favouriteId.equals(cardPost(favourites, 0).getIdx()));
        assertEquals(null, cardPost(favourites, 1));
        assertTrue(card(favourites, 0).findViewById(R.id.post_favorite_button).isSelected());
        form(mina, "DELETE", "/posts/v1/" + favouriteId, null);
        form(mina, "DELETE", "/posts/v1/" + likedId, null);
    }

    /** Job 20: a comment on a post its owner deleted meanwhile gets the post's "deleted" message. */
    @Test
    public void commentingOnADeletedPostSaysDeleted() throws Exception {
        MainActivity main = startToHome();
        signInAsNewMember(main);
        String mina = minaPosts("Comment here");
        PageSwipeActivity player = openFirstCard(startToHome());
        String postId = shownPostId(player);
        tap(player.findViewById(R.id.post_comment_button));

        form(mina, "DELETE", "/posts/v1/" + postId, null);
        send(player, "Still there?");
        await(() -> app.getString(R.string.notify_delete_post).equals(dialogText()));
    }

    /**
     * Job 21: "report" in the player's top sheet opens the report screen; with a reason picked the
     * report is sent and the player shows "reported". A second report gets "already reported",
     * and a list card's sheet, which asks the server first, says so without opening the screen.
     */
    @Test
    public void reportAPostThenAlreadyReported() throws Exception {
        MainActivity main = startToHome();
        signInAsNewMember(main);
        PageSwipeActivity player = openFirstCard(main);
        String postId = shownPostId(player);

        assertEquals(app.getString(R.string.home_timeline_report_done), report(player, R.id.copyright_checkbox));
        assertEquals(429, status("GET", "/posts/v1/" + postId + "/reported", null));
        closeDialog();
        assertEquals(app.getString(R.string.home_timeline_reported), report(player, R.id.content_checkbox));
        closeDialog();

        SecondDepthActivity uploads = openUploads(main, post(postId).get("userId").getAsString());
        int at = cardAt(uploads, postId);
        drainStarted();
        tap(card(uploads, at).findViewById(R.id.post_menu_button));
        dialogButton(R.id.report_post);
        assertEquals(app.getString(R.string.home_timeline_reported), dialogText());
        assertEquals("no report screen is opened", null, shadowOf(app).getNextStartedActivity());
    }

    /** Job 21: a post its owner deleted meanwhile gets "deleted" instead of a report. */
    @Test
    public void reportingADeletedPostSaysDeleted() throws Exception {
        MainActivity main = startToHome();
        signInAsNewMember(main);
        String mina = minaPosts("Short lived");
        PageSwipeActivity player = openFirstCard(startToHome());
        String postId = shownPostId(player);
        assertEquals("Short lived", post(postId).get("doc").getAsString());

        form(mina, "DELETE", "/posts/v1/" + postId, null);
        assertEquals(app.getString(R.string.notify_deleted_post), report(player, R.id.privacy_checkbox));
    }

    /**
     * Job 22: "block" in a list card's sheet, confirmed, blocks the post's author; the server
     * lists the block and hides the author's posts from the feed.
     */
    @Test
    public void blockTheAuthorFromAListCard() throws Exception {
        MainActivity main = startToHome();
        signInAsNewMember(main);
        PageSwipeActivity player = openFirstCard(main);
        String postId = shownPostId(player);
        String owner = post(postId).get("userId").getAsString();
        SecondDepthActivity uploads = openUploads(main, owner);

        tap(card(uploads, cardAt(uploads, postId)).findViewById(R.id.post_menu_button));
        dialogButton(R.id.block_item);
        dialogButton(R.id.delete_text);
        await(() -> blocked(owner));
        JsonArray feed = read("/posts/v1?filter=latest&page=1&count=100").getAsJsonArray("posts");
        feed.forEach(p -> assertFalse("the author's posts are hidden", owner.equals(p.getAsJsonObject().get("userId").getAsString())));
    }

    /** Job 22: with as many users blocked as the server allows, "block" in the player's top sheet says no more. */
    @Test
    public void blockingBeyondTheLimitSaysNoMore() throws Exception {
        MainActivity main = startToHome();
        signInAsNewMember(main);
        PageSwipeActivity player = openFirstCard(main);
        String owner = post(shownPostId(player)).get("userId").getAsString();
        String token = AccountManager.getInstance().getAuthorizationToken(app);
        for (int i = read("/block/v1/user?page=1").get("max").getAsInt(); i > 0; i--) {
            JsonObject other = form(null, "POST", "/oauth2/v1/token", "grant_type=guest&device_id=d" + System.nanoTime() + "&password=p");
            form(token, "POST", "/block/v1/user", "targetId=" + StubServer.model().byAccessToken(other.get("access_token").getAsString()).id);
        }

        tap(player.findViewById(R.id.btn_more));
        tap(player.findViewById(R.id.block_item));
        dialogButton(R.id.delete_text);
        await(() -> app.getString(R.string.notify_block_nomore).equals(dialogText()));
        assertFalse(blocked(owner));
    }

    /**
     * Job 23: the owner's top sheet offers "modify", whose screen changes the caption, tags and
     * privacy, and "delete", which after a confirmation deletes the post.
     */
    @Test
    public void editThenDeleteOwnPost() throws Exception {
        MainActivity main = startToHome();
        signInAsNewMember(main);
        form(AccountManager.getInstance().getAuthorizationToken(app), "POST", "/posts/v1/upload",
                "doc=My+first+clip+%23mine&vimeoId=v" + System.nanoTime() + "&privacy=1");
        main = startToHome();
        PageSwipeActivity player = openFirstCard(main);
        String postId = shownPostId(player);
        assertEquals("My first clip #mine", post(postId).get("doc").getAsString());

        tap(player.findViewById(R.id.btn_more));
        assertEquals(View.VISIBLE, player.findViewById(R.id.self_container).getVisibility());
        drainStarted();
        tap(player.findViewById(R.id.modify_item));
        SecondDepthActivity edit = (SecondDepthActivity) AppDriver.nextScreen();
        TextView caption = edit.findViewById(R.id.post_write_content_edit_text);
        assertEquals("My first clip #mine", caption.getText().toString());
        caption.setText("Edited clip #cats #night");
        tap(edit.findViewById(R.id.post_write_privacy_switch));
        tap(edit.findViewById(R.id.private_container));
        tap(edit.findViewById(R.id.right_button));
        await(() -> app.getString(R.string.home_timeline_modified).equals(dialogText()));
        settle(1600);
        assertTrue("the edit screen closes", edit.isFinishing());
        JsonObject edited = post(postId);
        assertEquals("Edited clip #cats #night", edited.get("doc").getAsString());
        assertEquals(0, edited.get("privacy").getAsInt());
        assertEquals(1, read("/posts/v1/search?filter=tagPost&keyword=night&page=1").getAsJsonArray("posts").size());

        tap(player.findViewById(R.id.btn_more));
        tap(player.findViewById(R.id.delete_item));
        dialogButton(R.id.yes_text);
        await(() -> app.getString(R.string.home_timeline_deleted).equals(dialogText()));
        assertEquals(410, status("GET", "/posts/v1/" + postId, null));
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The home feed's first card. */
    private static View feedCard(MainActivity main) {
        RecyclerView feed = homeFeed(main);
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (feed.getChildAt(i).findViewById(R.id.content_text) != null) return feed.getChildAt(i);
        }
        throw new AssertionError("no feed card");
    }

    /** Taps the home feed's first card and shows the full-screen player it opens. */
    private PageSwipeActivity openFirstCard(MainActivity main) {
        drainStarted();
        feedCard(main).findViewById(R.id.content_text).performClick();
        PageSwipeActivity player = (PageSwipeActivity) AppDriver.nextScreen();
        await(() -> player.findViewById(R.id.post_fullscreen_video_view) != null
                && player.findViewById(R.id.post_fullscreen_video_view).getTag() != null);
        return player;
    }

    private static String shownPostId(Activity player) {
        return (String) player.findViewById(R.id.post_fullscreen_video_view).getTag();
    }

    /** A tap, then the 600 ms the app keeps the tapped view disabled. */
    private static void tap(View view) {
        assertTrue(view + " is enabled", view.isEnabled());
        view.performClick();
        settle(700);
    }

    private static void settle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the screen's delayed work (the player hands its author to the channel page 240 ms after
     * opening, which reloads that channel's posts into the shared Post models) and waits until every
     * call has answered, so no late page overwrites a post's like between taps.
     */
    private static void settleCalls() {
        settle(1600);
        Dispatcher calls = ((OkHttpClient) RetrofitSingle.getUrlRetrofit().callFactory()).dispatcher();
        await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drainStarted() {
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    /** The next activity the app starts whose intent has the given extra. */
    private Intent awaitStarted(String extra) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.hasExtra(extra)) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void send(Activity player, String text) {
        ((TextView) player.findViewById(R.id.comment_edit_text)).setText(text);
        player.findViewById(R.id.comment_send_button).performClick();
    }

    /** The comment row showing the text, or null. */
    private static MessageView row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView message = child.findViewById(R.id.message_text_view);
            if (child instanceof MessageView && message != null && text.equals(message.getText().toString())) {
                return (MessageView) child;
            }
        }
        return null;
    }

    private List<JsonObject> comments(String postId) {
        List<JsonObject> all = new ArrayList<>();
        read("/posts/v1/comments?page=1&count=100&postId=" + postId).getAsJsonArray("data").forEach(e -> all.add(e.getAsJsonObject()));
        return all;
    }

    private JsonObject comment(String postId, String text) {
        return comments(postId).stream().filter(c -> text.equals(c.get("comment").getAsString())).findFirst().orElse(null);
    }

    /** Taps the button of the dialog shown last. */
    private static void dialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        View button = dialog.findViewById(id);
        assertNotNull("the dialog has the button", button);
        button.performClick();
        settle(100);
    }

    private String nickname() {
        return StubServer.model().byAccessToken(AccountManager.getInstance().getAuthorizationToken(app)).nickname;
    }

    /** Whether a shown TextView under root has exactly this text. */
    private static boolean textShown(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (textShown(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The list cards of a user's uploads (locate key locateToUploadedListPosts, viewType 1). The
     * list goes on from the user's channel, whose uploads the player's channel page has loaded.
     */
    private static SecondDepthActivity openUploads(Activity from, String userId) {
        return openByKey(from, "locateToUploadedListPosts",
                new Class[]{Integer.class, Integer.class, Integer.class, String.class, String.class, String.class, String.class, String.class},
                new Object[]{0, 0, 1, "", userId, null, null, null});
    }

    /** A screen with no visible opener, started from its locate key in its host, SecondDepthActivity. */
    private static SecondDepthActivity openByKey(Activity from, String key, Class<?>[] types, Object[] data) {
        Intent intent = ActivityHelper.createActivityIntent(from, SecondDepthActivity.class, types, data, key, 1);
        SecondDepthActivity screen = Robolectric.buildActivity(SecondDepthActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static RecyclerView cardList(Activity screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    /** The post of the list's card at the position, or null while there is none. */
    private static Post cardPost(Activity screen, int position) {
        return listPost(cardList(screen), position);
    }

    private static Post listPost(RecyclerView list, int position) {
        if (!(list.getAdapter() instanceof AbstractLoadMoreAdapter)) return null;
        List<?> items = ((AbstractLoadMoreAdapter) list.getAdapter()).getCurrentDataStore().getItems();
        return items.size() > position ? (Post) items.get(position) : null;
    }

    /**
     * The user pulls the screen's list down to refresh it. The layout starts the refresh when its
     * spinner's animation ends, which Robolectric never draws, so its listener is called here.
     */
    private static void pullToRefresh(Activity screen) throws Exception {
        SwipeRefreshLayout layout = screen.findViewById(R.id.pull_to_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle(100);
    }

    /** The user taps the bottom tab "My Page", then the own channel's tab "Like"; its list. */
    private static RecyclerView myLikeTab(MainActivity main) {
        CommunityFragment community = fragment(main.getSupportFragmentManager(), CommunityFragment.class);
        TabLayout bottomTabs = community.getView().findViewById(R.id.tabs);
        bottomTabs.getTabAt(4).select();
        await(() -> fragment(main.getSupportFragmentManager(), UserChannelFragment.class) != null
                && fragment(main.getSupportFragmentManager(), UserChannelFragment.class).getView() != null);
        UserChannelFragment channel = fragment(main.getSupportFragmentManager(), UserChannelFragment.class);
        ((TabLayout) channel.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        await(() -> fragment(channel.getChildFragmentManager(), LikePostFragment.class) != null
                && fragment(channel.getChildFragmentManager(), LikePostFragment.class).getView() != null);
        return fragment(channel.getChildFragmentManager(), LikePostFragment.class).getView().findViewById(R.id.recycler_view);
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static int cardAt(Activity screen, String postId) {
        await(() -> cardPost(screen, 0) != null);
        for (int i = 0; cardPost(screen, i) != null; i++) {
            if (postId.equals(cardPost(screen, i).getIdx())) return i;
        }
        throw new AssertionError("no card for " + postId);
    }

    /** The card view at the position, once the list shows it. */
    private static View card(Activity screen, int position) {
        RecyclerView list = cardList(screen);
        await(() -> cardPost(screen, position) != null);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * "Report" in the player's top sheet, a reason, and the report screen's send button; the
     * screen's result goes back to the player, whose message is returned.
     */
    private String report(PageSwipeActivity player, int reason) {
        tap(player.findViewById(R.id.btn_more));
        assertEquals(View.VISIBLE, player.findViewById(R.id.other_container).getVisibility());
        drainStarted();
        tap(player.findViewById(R.id.report_post));
        Activity screen = AppDriver.nextScreen();
        assertEquals("locateToPostReport", screen.getIntent().getStringExtra("STARTED_FROM_METHOD"));
        assertFalse("no reason picked yet", screen.findViewById(R.id.right_button).isEnabled());
        screen.findViewById(reason).performClick();
        tap(screen.findViewById(R.id.right_button));
        await(screen::isFinishing);
        shadowOf(player).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle(100);
        return dialogText();
    }

    /** The message of the dialog shown last (the app's alert and toast dialogs), or null. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView text = dialog.findViewById(R.id.message_text);
        if (text == null) text = dialog.findViewById(R.id.content);
        return text == null ? null : text.getText().toString();
    }

    private static void closeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) dialog.dismiss();
        settle(100);
    }

    private boolean blocked(String userId) {
        for (JsonElement row : read("/block/v1/user?page=1&count=100").getAsJsonArray("data")) {
            if (userId.equals(row.getAsJsonObject().get("targetId").getAsString())) return true;
        }
        return false;
    }

    /** The seed user mina, on her own device, posts a new public video; her token. */
    private static String minaPosts(String doc) throws Exception {
        String mina = form(null, "POST", "/auth/v1/login", "email=mina%40example.com&password=password1").get("token").getAsString();
        form(mina, "POST", "/posts/v1/upload", "doc=" + doc.replace(' ', '+') + "&vimeoId=v" + System.nanoTime() + "&privacy=1");
        return mina;
    }

    /** A request of another device or user (token may be null), as a form post; its JSON answer. */
    private static JsonObject form(String token, String method, String path, String body) throws Exception {
        HttpURLConnection c = connect(token, method, path, body);
        assertEquals(method + " " + path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private int status(String method, String path, String body) throws Exception {
        return connect(token(), method, path, body).getResponseCode();
    }

    private static HttpURLConnection connect(String token, String method, String path, String body) throws Exception {
        return AppDriver.http(method, "https://" + StubServer.host() + path, body, token);
    }

    private String token() {
        return AccountManager.getInstance().isLoggedIn(app)
                ? AccountManager.getInstance().getAuthorizationToken(app) : AccountManager.getInstance().getGuestAuthToken(app);
    }

    private boolean liked(String postId) {
        return post(postId).get("myLike").getAsInt() == 1;
    }

    /** A later read of the post, as the signed-in user, from the server. */
    private JsonObject post(String postId) {
        return read("/posts/v1/" + postId).getAsJsonObject("post");
    }

    private JsonObject read(String path) {
        try {
            return form(token(), "GET", path, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
