package com.elmevik.anibearar.jobs;

import static com.elmevik.anibearar.AppDriver.await;
import static com.elmevik.anibearar.AppDriver.signInAsNewMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elmevik.anibearar.AppDriver;
import com.elmevik.anibearar.FullscreenVideoActivity;
import com.elmevik.anibearar.LoginActivity;
import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.PageSwipeActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.post.MainKeyWordSortingAdapter;
import com.elmevik.anibearar.adapters.search.SearchSectionPagerAdapter;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.dao.UserBlockDAO;
import com.elmevik.anibearar.dao.UserDAO;
import com.elmevik.anibearar.fragments.FullscreenPostListContainerFragment;
import com.elmevik.anibearar.fragments.FullscreenPostListFragment;
import com.elmevik.anibearar.fragments.SwipeUserChannelFragment;
import com.elmevik.anibearar.fragments.UserChannelFragment;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.services.FirebaseMessageService;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.viewbinders.MenuViewBinder;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import server.Model;
import server.StubServer;

/**
 * Jobs 25-30: My Page, other users' channels, following, the profile picture, blocked users and
 * activity notifications, each from the home screen through the app's own screens against the
 * server stand-in. Other members' doings (following, posting, liking, commenting) are their own
 * calls to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private Application app;
    /** The screens opened over the home screen, topmost first. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Before
    public void setUp() {
        AppDriver.serverError.set(null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        while (!screens.isEmpty()) close();
    }

    /** Job 25: the My Page tab shows the member's profile, the four counts and the four lists. */
    @Test
    public void myPageShowsProfileCountsAndLists() {
        MainActivity main = memberHome();
        Model.User me = self();
        Post first = firstFeedPost(main);
        AtomicReference<String> done = new AtomicReference<>();
        new PostDAO(app).likePost(first.getIdx(), true, listener(done), AppDriver.failOnError());
        waitFor(() -> done.getAndSet(null) != null);
        new UserDAO(app).subscribe(first.getUser().getIdx(), true, listener(done), AppDriver.failOnError());
        waitFor(() -> done.getAndSet(null) != null);

        UserChannelFragment page = openMyPage(main);
        View root = page.getView();
        waitFor(() -> text(root, R.id.user_tag_nickname_text).equals(me.nickname) && "1".equals(counts(root).get("Likes")),
                () -> texts(root));
        Map<String, String> counts = counts(root);
        assertEquals("[Videos, Likes, Following, Followers]", counts.keySet().toString());
        assertEquals("0", counts.get("Videos"));
        assertEquals("1", counts.get("Following"));
        assertEquals("0", counts.get("Followers"));

        Map<String, View> lists = lists(page);
        waitFor(() -> texts(lists.get("Following")).contains(first.getUser().getNickname()));
        waitFor(() -> ((RecyclerView) lists.get("Likes").findViewById(R.id.recycler_view)).getChildCount() == 1
                && lists.get("Likes").findViewById(R.id.thumbnail) != null);
        assertNotNull(texts(lists.get("Videos")), lists.get("Videos").findViewById(R.id.first_text));
        assertNotNull(texts(lists.get("Followers")), lists.get("Followers").findViewById(R.id.first_text));
    }

    /** Job 25: when the server no longer takes the session, My Page shows the app's notice, whose button signs out. */
    @Test
    public void myPageWithARefusedSessionSignsOut() {
        MainActivity main = memberHome();
        Model.User me = self();
        // the password was changed on another device: the server dropped this session's tokens
        StubServer.model().revokeTokens(me.id);

        openMyPage(main);
        waitFor(() -> dialogTexts().contains(app.getString(R.string.expire_token)));
        tapDialog(app.getString(R.string.expire_token), R.id.confirm_text);
        waitFor(() -> !AccountManager.getInstance().isLoggedIn(app) && AccountManager.getInstance().isGuestLoggedIn(app));
        assertNotEquals(me.id, AccountManager.getInstance().getGuestUserIdx(app));
    }

    /** Job 25: an account closed by the service (its token still verifies): My Page says so, and its button opens the login page. */
    @Test
    public void myPageOfAClosedAccountOpensTheLogin() {
        MainActivity main = memberHome();
        self().state = "resigned";

        openMyPage(main);
        waitFor(() -> dialogTexts().contains(app.getString(R.string.notify_unregisted_account)));
        tapDialog(app.getString(R.string.notify_unregisted_account), R.id.confirm_text);
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("locateToLogin", login.getStringExtra("STARTED_FROM_METHOD"));
    }

    /** Job 26: another user's channel from the avatar on their post (the swipe page) and from a nickname search. */
    @Test
    public void otherChannelFromPostAndSearch() {
        MainActivity main = memberHome();
        Post first = firstFeedPost(main);
        String owner = first.getUser().getIdx(), nickname = first.getUser().getNickname();
        JsonObject expected = api(null, "GET", "/user/v1/" + owner + "/channel", null).getAsJsonObject("channel");

        PageSwipeActivity post = openChannelFromPost(main);
        SwipeUserChannelFragment channel = fragment(post, SwipeUserChannelFragment.class);
        View root = channel.getView();
        waitFor(() -> text(root, R.id.user_nickname_text).equals(nickname)
                && counts(root).get("Videos").equals(expected.get("post_count").getAsString()), () -> texts(root));
        assertEquals("[Videos, Following, Followers]", counts(root).keySet().toString());
        assertEquals(expected.get("subscribee_count").getAsString(), counts(root).get("Following"));
        assertEquals(expected.get("subscriber_count").getAsString(), counts(root).get("Followers"));
        assertEquals(app.getString(R.string.follow_button), text(root, R.id.user_tag_subscribe_button));
        RecyclerView uploads = lists(channel).get("Videos").findViewById(R.id.recycler_view);
        waitFor(() -> uploads.getChildCount() == expected.get("post_count").getAsInt());
        close();

        main.findViewById(R.id.search_button).performClick();
        Activity search = open(next());
        EditText query = search.findViewById(R.id.search_edit_text);
        query.setText(nickname);
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TabLayout kinds = search.findViewById(R.id.tabs);
        kinds.getTabAt(2).view.performClick();
        Supplier<View> people = () -> ((SearchSectionPagerAdapter) ((ViewPager) search.findViewById(R.id.search_view_pager)).getAdapter()).getItem(2).getView();
        waitFor(() -> people.get() != null && text(people.get(), R.id.user_tag_nickname_text).equals(nickname));
        people.get().findViewById(R.id.user_tag_nickname_text).performClick();
        View found = swipeChannel((PageSwipeActivity) open(next())).getView();
        waitFor(() -> text(found, R.id.user_nickname_text).equals(nickname)
                && counts(found).get("Videos").equals(expected.get("post_count").getAsString()), () -> texts(found));
    }

    /** Job 26: a push link to a private account opens its channel, which shows the app's notice and closes. */
    @Test
    public void privateChannelFromPushLinkShowsNotice() {
        Model.User hidden = StubServer.model().byAccessToken(otherMember("p" + UUID.randomUUID().toString().substring(0, 8)));
        hidden.state = "private";
        memberHome();

        Bundle push = new Bundle();
        push.putString("link", "user");
        push.putString("value", hidden.id);
        AppDriver.startToHome(push, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PageSwipeActivity channel = (PageSwipeActivity) open(next());
        waitFor(() -> dialogTexts().contains(app.getString(R.string.menu_private_user)));
        tapDialog(app.getString(R.string.menu_private_user), R.id.confirm_text);
        assertTrue(channel.isFinishing());
    }

    /** Job 27: follow from a channel, unfollow through the confirm sheet; both channels show the new counts. */
    @Test
    public void followAndUnfollowUpdateBothChannels() {
        MainActivity main = memberHome();
        Model.User me = self();
        Post first = firstFeedPost(main);
        String owner = first.getUser().getIdx(), nickname = first.getUser().getNickname();
        int followers = channelOnServer(owner).get("subscriber_count").getAsInt();

        View channel = fragment(openChannelFromPost(main), SwipeUserChannelFragment.class).getView();
        waitFor(() -> text(channel, R.id.user_nickname_text).equals(nickname) && channel.findViewById(R.id.user_tag_subscribe_button).isEnabled());
        channel.findViewById(R.id.user_tag_subscribe_button).performClick();
        waitFor(() -> channelOnServer(owner).get("subscribed").getAsInt() == 1);
        assertEquals(app.getString(R.string.mypage_following), text(channel, R.id.user_tag_subscribe_button));
        close();

        UserChannelFragment page = openMyPage(main);
        waitFor(() -> "1".equals(counts(page.getView()).get("Following")) && texts(lists(page).get("Following")).contains(nickname),
                () -> counts(page.getView()) + " " + texts(page.getView()));
        lists(page).get("Following").findViewById(R.id.user_tag_nickname_text).performClick();
        SwipeUserChannelFragment theirs = swipeChannel((PageSwipeActivity) open(next()));
        View other = theirs.getView();
        waitFor(() -> String.valueOf(followers + 1).equals(counts(other).get("Followers")) && texts(lists(theirs).get("Followers")).contains(me.nickname),
                () -> followers + " " + counts(other) + " " + texts(other));
        assertEquals(app.getString(R.string.mypage_following), text(other, R.id.user_tag_subscribe_button));

        other.findViewById(R.id.user_tag_subscribe_button).performClick();
        String question = app.getString(R.string.mypage_isunfollow, nickname);
        waitFor(() -> dialogTexts().contains(question));
        tapDialog(question, R.id.yes_button);
        waitFor(() -> channelOnServer(owner).get("subscriber_count").getAsInt() == followers);
        assertEquals(app.getString(R.string.follow_button), text(other, R.id.user_tag_subscribe_button));
        close();

        // back on My Page, the user taps its tab again to refresh it
        bottomTab(main, 4).performClick();
        waitFor(() -> "0".equals(counts(page.getView()).get("Following")), () -> counts(page.getView()).toString());
    }

    /** Job 28: the member picks a picture, crops it and it becomes the profile picture; removes it; takes a new one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeAndRemoveProfilePicture() throws Exception {
        MainActivity main = memberHome();
        String photo = "https://" + StubServer.host() + "/live-sample-project/user-img/" + self().id + ".jpg";
        assertEquals(404, AppDriver.http("GET", photo, null).getResponseCode());
        openPictureScreen(main);
        // The phone turns: the picture screen comes back for the same account.
        Activity change = screens.peek().recreate().get();
        View button = change.findViewById(R.id.user_tag_subscribe_button);
        waitFor(() -> button.getVisibility() == View.VISIBLE);

        button.performClick();
        tapSheet(R.id.select_item);
        pick(change, picture(400, 300));
        crop(change);
        waitFor(() -> dialogTexts().contains(app.getString(R.string.menu_profile_00006)));
        HttpURLConnection uploaded = AppDriver.http("GET", photo, null);
        assertEquals(200, uploaded.getResponseCode());
        assertEquals("image/jpeg", uploaded.getContentType());
        // (Robolectric's MediaStore reads any picture as a blank 100x100 one)
        Bitmap square = BitmapFactory.decodeStream(uploaded.getInputStream());
        assertEquals(square.getWidth(), square.getHeight());
        waitFor(() -> !AccountManager.getInstance().isShowingDialog()); // the notice goes away by itself

        button.performClick();
        tapSheet(R.id.delete_item);
        tapDialog(app.getString(R.string.menu_profile_00007), R.id.delete_text);
        waitFor(() -> dialogTexts().contains(app.getString(R.string.menu_profile_00010)));
        assertEquals(404, AppDriver.http("GET", photo, null).getResponseCode());
        waitFor(() -> !AccountManager.getInstance().isShowingDialog());

        // the take path with no camera app on the device: the app says the picture cannot be taken
        button.performClick();
        tapSheet(R.id.take_item);
        waitFor(() -> dialogTexts().contains(app.getString(R.string.available_selected_pickture)));
        tapDialog(app.getString(R.string.available_selected_pickture), R.id.confirm_text);

        // the take path: the device's camera app writes its photo where the app asks it to
        installCamera();
        button.performClick();
        tapSheet(R.id.take_item);
        Intent camera = next();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".my.package.name.provider", output.getAuthority());
        // the file behind the provider's "external_cache" path (Robolectric cannot close a
        // provider's file descriptor on this JDK, so the camera writes the file itself)
        assertEquals("external_cache", output.getPathSegments().get(0));
        try (OutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), output.getLastPathSegment()))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(change).receiveResult(camera, Activity.RESULT_OK, null);
        crop(change);
        waitFor(() -> dialogTexts().lastIndexOf(app.getString(R.string.menu_profile_00006)) > dialogTexts().indexOf(app.getString(R.string.menu_profile_00010)));
        assertEquals(200, AppDriver.http("GET", photo, null).getResponseCode());
    }

    /** Job 28: a picked file that is no picture gets the app's notice and changes nothing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickingAFileThatIsNoPictureShowsNotice() throws Exception {
        MainActivity main = memberHome();
        Activity change = openPictureScreen(main);
        change.findViewById(R.id.user_tag_subscribe_button).performClick();
        tapSheet(R.id.select_item);
        File notes = new File(app.getCacheDir(), "notes.jpg");
        try (OutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes(StandardCharsets.UTF_8));
        }
        pick(change, notes);
        crop(change);
        waitFor(() -> dialogTexts().contains(app.getString(R.string.available_selected_pickture)));
        assertEquals(404, AppDriver.http("GET", "https://" + StubServer.host() + "/live-sample-project/user-img/" + self().id + ".jpg", null).getResponseCode());
    }

    /** Job 29: the blocked-users list from the account screen; unblocking there is kept by the server. */
    @Test
    public void blockedUsersListAndUnblock() {
        MainActivity main = memberHome();
        Post first = firstFeedPost(main);
        AtomicReference<String> done = new AtomicReference<>();
        new UserBlockDAO(app).performBlock(first.getUser().getIdx(), listener(done), AppDriver.failOnError());
        waitFor(() -> done.get() != null);

        main.findViewById(R.id.hamburger_button).performClick();
        RecyclerView menu = main.findViewById(R.id.slider_menu_recycler_view);
        menu.findViewHolderForAdapterPosition(MenuViewBinder.Type.ACCOUNT).itemView.performClick();
        Activity account = open(next());
        waitFor(() -> account.findViewById(R.id.to_block_text) != null);
        account.findViewById(R.id.to_block_text).performClick();
        Activity blocks = open(next());
        waitFor(() -> blocks.findViewById(R.id.block_button) != null);
        assertEquals(app.getString(R.string.menu_block_account) + " (1/50)", text(blocks, R.id.title));
        assertEquals(first.getUser().getNickname(), text(blocks, R.id.user_nickname_text));
        assertEquals(app.getString(R.string.menu_user_unblock), text(blocks, R.id.block_button));

        blocks.findViewById(R.id.block_button).performClick();
        waitFor(() -> text(blocks, R.id.block_button).equals(app.getString(R.string.menu_user_block)));
        assertEquals(0, api(token(), "GET", "/block/v1/user?page=1&count=10", null).get("total").getAsInt());
        close();

        account.findViewById(R.id.to_block_text).performClick();
        Activity again = open(next());
        waitFor(() -> text(again, R.id.title).equals(app.getString(R.string.menu_block_account) + " (0/50)"), () -> texts(again.getWindow().getDecorView()));
        assertEquals(null, again.findViewById(R.id.block_button));
    }

    /** Job 30: a push lights the bell's red dot; the bell opens the notifications, each row opens its screen. */
    @Test
    public void notificationsOpenTheirScreens() {
        MainActivity main = memberHome();
        Model.User me = self();
        String mine = token();
        String nick = "o" + UUID.randomUUID().toString().substring(0, 8);
        String theirs = otherMember(nick);
        String them = StubServer.model().byAccessToken(theirs).id;
        api(theirs, "POST", "/user/v1/" + me.id + "/subscribers", "subscribe=1");
        api(mine, "POST", "/user/v1/" + them + "/subscribers", "subscribe=1");
        api(theirs, "POST", "/posts/v1/upload", "vimeoId=v-" + nick + "&doc=Hello");
        api(mine, "POST", "/posts/v1/upload", "vimeoId=v-" + me.id + "&doc=Mine");
        String myPost = newestPost(me.id), theirPost = newestPost(them);
        api(theirs, "POST", "/posts/v1/" + myPost + "/likes", "like=1");
        api(theirs, "POST", "/posts/v1/comments", "postId=" + myPost + "&comment=Nice");
        api(mine, "POST", "/posts/v1/comments", "postId=" + theirPost + "&comment=Cool");
        String myComment = api(mine, "GET", "/posts/v1/comments?postId=" + theirPost + "&page=1&count=10", null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("commentId").getAsString();
        api(theirs, "POST", "/posts/v1/comments", "postId=" + theirPost + "&parentId=" + myComment + "&comment=Thanks");

        // the messaging host hands the app a push while it is in the foreground
        Robolectric.buildService(FirebaseMessageService.class).create().get().onMessageReceived(new RemoteMessage(new Bundle()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noti_dot).getVisibility());
        main.findViewById(R.id.noti_button).performClick();
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.noti_dot).getVisibility());
        Activity notices = open(next());
        RecyclerView list = notices.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5, () -> texts(list));

        tapRow(list, app.getString(R.string.notify_user_follow, nick), R.id.view_notice_container);
        assertOpened(next(), PageSwipeActivity.class, "locateToUserChannel", 1, them);
        tapRow(list, app.getString(R.string.notify_user_like, nick), R.id.view_notice_container);
        assertOpened(next(), PageSwipeActivity.class, "locateToUploadedListPosts", 5, myPost);
        tapRow(list, app.getString(R.string.USER_POST_FOLLOW_NEW, nick), R.id.view_notice_container);
        assertOpened(next(), FullscreenVideoActivity.class, null, 0, theirPost);
        tapRow(list, app.getString(R.string.USER_POST_COMMENT_ME, nick), R.id.view_notice_container);
        assertOpened(next(), FullscreenVideoActivity.class, null, 0, myPost);
        tapRow(list, app.getString(R.string.USER_POST_COMMENT_REPLY, nick), R.id.view_notice_container);
        Intent reply = next();
        assertOpened(reply, FullscreenVideoActivity.class, null, 0, theirPost);
        assertEquals(true, ((Object[]) reply.getSerializableExtra("EXTRA_DATA_ARRAY"))[1]);

        tapRow(list, app.getString(R.string.USER_POST_COMMENT_REPLY, nick), R.id.notice_image);
        PageSwipeActivity channel = (PageSwipeActivity) open(next());
        View root = swipeChannel(channel).getView();
        waitFor(() -> text(root, R.id.user_nickname_text).equals(nick));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The app from its launcher to the home screen, then a new member signs in. */
    private static MainActivity memberHome() {
        MainActivity main = AppDriver.startToHome();
        try {
            signInAsNewMember(main);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return main;
    }

    private Model.User self() {
        return StubServer.model().byAccessToken(token());
    }

    private String token() {
        return AccountManager.getInstance().getAuthorizationToken(app);
    }

    private static Post firstFeedPost(MainActivity main) {
        return (Post) ((MainKeyWordSortingAdapter) AppDriver.homeFeed(main).getAdapter()).getCurrentDataStore().getItems().get(0);
    }

    /** A tab of the home screen's bottom bar (its own tab row, not a channel's inside it). */
    private static View bottomTab(MainActivity main, int position) {
        ViewGroup community = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("COMMUNITY_FRAGMENT").getView();
        for (int i = 0; i < community.getChildCount(); i++)
            if (community.getChildAt(i).getId() == R.id.tabs) return ((TabLayout) community.getChildAt(i)).getTabAt(position).view;
        throw new AssertionError("no bottom bar");
    }

    /** The user taps the My Page tab (the fifth) of the bottom bar. */
    private static UserChannelFragment openMyPage(MainActivity main) {
        bottomTab(main, 4).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("4") instanceof UserChannelFragment
                && main.getSupportFragmentManager().findFragmentByTag("4").getView() != null);
        return (UserChannelFragment) main.getSupportFragmentManager().findFragmentByTag("4");
    }

    /** From the home feed: the first post full screen, then a tap on its avatar swipes to the owner's channel. */
    private PageSwipeActivity openChannelFromPost(MainActivity main) {
        AppDriver.homeFeed(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nickname_text).performClick();
        PageSwipeActivity post = (PageSwipeActivity) open(next());
        waitFor(() -> fragment(post, FullscreenPostListFragment.class).getView().findViewById(R.id.user_tag_image) != null);
        fragment(post, FullscreenPostListFragment.class).getView().findViewById(R.id.user_tag_image).performClick();
        waitFor(() -> fragment(post, FullscreenPostListContainerFragment.class).viewPager.getCurrentItem() == 1);
        return post;
    }

    private static SwipeUserChannelFragment swipeChannel(FragmentActivity screen) {
        waitFor(() -> fragment(screen, SwipeUserChannelFragment.class) != null && fragment(screen, SwipeUserChannelFragment.class).getView() != null);
        return fragment(screen, SwipeUserChannelFragment.class);
    }

    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** Tab title to the count shown above it, in tab order. */
    private static Map<String, String> counts(View channel) {
        TabLayout tabs = channel.findViewById(R.id.tabs);
        Map<String, String> counts = new LinkedHashMap<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            counts.put(text(tab, R.id.title), text(tab, R.id.count));
        }
        return counts;
    }

    /** Tab title to the list page under it. */
    private static Map<String, View> lists(Fragment channel) {
        TabLayout tabs = channel.getView().findViewById(R.id.tabs);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) channel.getView().findViewById(R.id.view_pager)).getAdapter();
        Map<String, View> lists = new LinkedHashMap<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            lists.put(text(tabs.getTabAt(i).getCustomView(), R.id.title), pages.getItem(i).getView());
        return lists;
    }

    private static JsonObject channelOnServer(String userId) {
        return api(AccountManager.getInstance().getAuthorizationToken(RuntimeEnvironment.getApplication()), "GET", "/user/v1/" + userId + "/channel", null)
                .getAsJsonObject("channel");
    }

    private static String newestPost(String userId) {
        return api(null, "GET", "/user/v1/" + userId + "/posts?page=1&count=10", null)
                .getAsJsonArray("posts").get(0).getAsJsonObject().get("postId").getAsString();
    }

    /** The screen the app opened last (the system's permission prompts left aside). */
    private static Intent next() {
        Intent last = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) last = next;
        assertNotNull("a screen was opened", last);
        return last;
    }

    /** Shows the screen the app opened, over the ones before it. */
    private Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
            screens.push(screen);
            shadowOf(Looper.getMainLooper()).idle();
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(intent.toString(), e);
        }
    }

    /** The topmost opened screen goes away (the user went back), as the system ends it. */
    private void close() {
        ActivityController<? extends Activity> top = screens.pop();
        top.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpened(Intent intent, Class<? extends Activity> screen, String method, int index, String value) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (method != null) assertEquals(method, intent.getStringExtra("STARTED_FROM_METHOD"));
        assertEquals(value, ((Object[]) intent.getSerializableExtra("EXTRA_DATA_ARRAY"))[index]);
    }

    /** The user scrolls the list to the row that says text and taps its view with the id. */
    private static void tapRow(RecyclerView list, String text, int id) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && texts(row.itemView).contains(text)) {
                row.itemView.findViewById(id).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row says " + text + ": " + texts(list));
    }

    /** AppDriver.await with the clock moving, so that layout passes and short delays run. */
    private static void waitFor(BooleanSupplier condition) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** waitFor, telling what was seen when it times out. */
    private static void waitFor(BooleanSupplier condition, Supplier<String> seen) {
        try {
            waitFor(condition);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; seen: " + seen.get(), e);
        }
    }

    private static NetworkListener.RetroResponseListener<String> listener(AtomicReference<String> done) {
        return new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String data) {
                done.set(data == null ? "" : data);
            }
        };
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of every shown TextView under root, one a line. */
    private static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The texts of every dialog shown so far (toasts included). */
    private static String dialogTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.getWindow() != null) collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The user taps the button of the shown dialog that says message. */
    private static void tapDialog(String message, int button) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(message)) {
                d.getWindow().getDecorView().findViewById(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no dialog says " + message + ": " + dialogTexts());
    }

    /** The user taps an entry of the shown bottom sheet. */
    private static void tapSheet(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.getWindow().getDecorView().findViewById(id) != null) {
                d.getWindow().getDecorView().findViewById(id).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no sheet shows " + id);
    }

    /** My Page, then a tap on the member's picture: the picture screen, its button shown. */
    private Activity openPictureScreen(MainActivity main) {
        Model.User me = self();
        UserChannelFragment page = openMyPage(main);
        waitFor(() -> text(page.getView(), R.id.user_tag_nickname_text).equals(me.nickname));
        page.getView().findViewById(R.id.user_tag_image).performClick();
        Activity change = open(next());
        waitFor(() -> change.findViewById(R.id.user_tag_subscribe_button).getVisibility() == View.VISIBLE);
        return change;
    }

    /** The user allows the storage access the app asks for and picks the file in the chooser. */
    private void pick(Activity screen, File file) {
        allowRequestedPermissions(screen);
        shadowOf(screen).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The cropper the app opened: the user taps its crop button (unless it gave up already); its answer goes back. */
    private void crop(Activity screen) {
        Intent request = next();
        Activity crop = open(request);
        // the cropper stand-in's window: the picture, then its crop button
        if (!crop.isFinishing()) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(crop.isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        close();
    }

    /** A camera app on the device, which the app finds for its capture request. */
    private void installCamera() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** The system's permission dialog for the screen's last request, answered with "allow". */
    private static void allowRequestedPermissions(Activity screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request == null) return;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JPEG photo of the given size, where a gallery app would hand it over from. */
    private File picture(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(app.getCacheDir(), "gallery-" + width + "x" + height + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Another member, signed up by e-mail on the server with the address confirmed from the mail;
     * returns the access token that member's own device holds.
     */
    private static String otherMember(String nickname) {
        String email = nickname + "@example.com";
        api(null, "POST", "/me/v1/connect", "email=" + email + "&password=secret1&nickname=" + nickname);
        String mail = StubServer.model().lastMailTo(email);
        try {
            assertEquals(200, AppDriver.http("GET", mail.substring(mail.indexOf("https://")).trim(), null).getResponseCode());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return api(null, "POST", "/auth/v1/login", "email=" + email + "&password=secret1").get("token").getAsString();
    }

    /** A call to the server stand-in as the holder of token (null: none); the answer must be 200. */
    private static JsonObject api(String token, String method, String path, String form) {
        try {
            HttpURLConnection c = AppDriver.http(method, "https://" + StubServer.host() + path, form, token);
            assertEquals(method + " " + path, 200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
