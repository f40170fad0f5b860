/*
 * Drives the app under Robolectric from its home screen and checks what each screen shows against
 * what the test server's HTTP API returns for the same query. Each test starts the home screen
 * through AppDriver and reaches views, adapters and view holders by id and class. It waits with
 * two pollers: await checks a condition repeatedly, and waitFor also advances the main looper 50
 * ms before each check so timers and layout passes run. Facts from the server come from api, which
 * asserts HTTP 200 and returns the body; get, login, upload and moderate build on it or on the
 * server model to act as another member or as the service. setUp and tearDown reset state that is
 * shared across tests: AppDriver's serverError and the Firebase test values.
 */
package com.elmevik.anibearar.jobs;

import static com.elmevik.anibearar.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.elmevik.anibearar.AppDriver;
import com.elmevik.anibearar.FullscreenVideoActivity;
import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.MainSecondActivity;
import com.elmevik.anibearar.PageDepthActivity;
import com.elmevik.anibearar.PageSwipeActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.ScreenRecordUnityPlayerActivity;
import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter;
import com.elmevik.anibearar.adapters.channel.ChannelUploadAdapter;
import com.elmevik.anibearar.adapters.post.LikePostsAdapter;
import com.elmevik.anibearar.adapters.search.SearchNicknameAdapter;
import com.elmevik.anibearar.adapters.search.SearchPostAdapter;
import com.elmevik.anibearar.adapters.search.SearchTagAdapter;
import com.elmevik.anibearar.adapters.viewholders.FullScreenPostViewHolder;
import com.elmevik.anibearar.adapters.viewholders.FullscreenVideoViewHolder;
import com.elmevik.anibearar.adapters.viewholders.ParallaxPostViewHolder;
import com.elmevik.anibearar.adapters.viewholders.UploadedPostThumbnailViewHolder;
import com.elmevik.anibearar.fragments.SortingTabsFragment;
import com.elmevik.anibearar.fragments.SwipeUserChannelFragment;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.Hashtag;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.User;
import com.elmevik.anibearar.models.responses.Meta;
import com.elmevik.anibearar.ui.widgets.VideoView;
import com.elmevik.anibearar.utils.ActivityHelper;
import com.elmevik.anibearar.viewmodels.AutoPlaySettingViewModel;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import server.Model;
import server.StubServer;

/**
 * Jobs 11–15 and 24 (feed, full-screen posts, one post, hashtag and meta-tag grids, search) and the
 * two screens no visible code opens, PageDepthActivity and MainSecondActivity, from the home screen
 * against the server stand-in. The test plays the device's media engine (every clip is 10 s long)
 * and, where a job needs another user, that user's own client.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Runs before every test because AppDriver.serverError and the media info provider are static
     * and would otherwise keep what the previous test left.
     */
    @Before
    public void setUp() {
        // Empties the shared serverError holder so that a value set during an earlier test does
        // not carry into this one.
        AppDriver.serverError.set(null);
        // The second MediaInfo argument is the preparation delay, so with 0 a prepare finishes
        // without the clock having to advance.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
    }

    /**
     * Runs after every test so that the values one test writes into the Firebase test store do not
     * shape the screens of the next.
     */
    @After
    public void tearDown() {
        // homeTabsFollowTheTimelineType writes timeline/valdavo before starting the app; this
        // reset follows each test so later tests start from the store's initial values.
        FirebaseDatabase.getInstance().resetForTest();
    }

    // ---- job 11 ---------------------------------------------------------------------------

    @Test
    public void homeTimelinePagesRefreshesAndShiftsItsCards() throws Exception {
        // The home screen opens with the Firebase timeline flag at its initial value, which the
        // assertion below treats as the two-tab layout.
        MainActivity main = AppDriver.startToHome();
        TabLayout tabs = main.findViewById(R.id.result_tabs);
        assertEquals("FULLOPEN from the gate: two tabs", 2, tabs.getTabCount());
        assertEquals(main.getString(R.string.home_timeline_ValdaVo), tabText(tabs, 0));
        assertEquals(main.getString(R.string.home_timeline_ARZone), tabText(tabs, 1));

        // The cards show the server's latest posts (other tests may have added some).
        JsonObject page = get("/posts/v1?filter=latest&page=1&count=10");
        JsonObject newest = page.getAsJsonArray("posts").get(0).getAsJsonObject();
        int total = page.get("totalCount").getAsInt();
        // feed returns only after card 0 is a ParallaxPostViewHolder, so the holder read on the
        // next line exists.
        RecyclerView latest = feed(main, 0);
        ParallaxPostViewHolder first = (ParallaxPostViewHolder) latest.findViewHolderForAdapterPosition(0);
        assertEquals("@" + newest.get("nickname").getAsString(), text(first.itemView, R.id.nickname_text));
        assertEquals(newest.get("doc").getAsString(), text(first.itemView, R.id.content_text));
        // getItemCount counts data items plus the load-more row, so a 10-post page gives 11.
        assertEquals("10 posts and the load-more row", 11, latest.getAdapter().getItemCount());

        // The card's picture shifts while the list is dragged.
        waitFor(() -> first.getPostVideoViewBinder().getThumbnail().getDrawable() != null);
        // Copied into a new Matrix so that the starting value stays fixed even if the view changes
        // the object getImageMatrix returned.
        Matrix before = new Matrix(first.getPostVideoViewBinder().getThumbnail().getImageMatrix());
        // Drags 60 px upwards from the list's middle. A list scroll is what moves the picture, so
        // an unchanged matrix fails the assertion.
        drag(latest, 0, -60);
        assertNotEquals(before, first.getPostVideoViewBinder().getThumbnail().getImageMatrix());

        // Near the end of the list the next page comes.
        latest.scrollToPosition(9);
        // With more than 20 posts, two pages plus the load-more row give 21 items. Otherwise the
        // count equals total, which means the row is gone once every post is loaded. For example,
        // total 14 gives 10 + 4 = 14, and total 35 gives 21.
        await(() -> latest.getAdapter().getItemCount() == (total > 20 ? 21 : total));

        // Pull-to-refresh shows what changed on the server meanwhile: joon liked the newest post.
        String joon = login("joon@example.com");
        api("POST", "/posts/v1/" + newest.get("postId").getAsString() + "/likes", joon, "like=true");
        // Expected text of the like counter: the count from the first read plus this one like, for
        // example 7 becoming "8".
        String likes = String.valueOf(newest.get("likeCount").getAsInt() + 1);
        latest.scrollToPosition(0);
        // Lets the jump back to the top settle before the drag, because pull-to-refresh only
        // starts while the list is at its top.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The feed's list sits directly inside the SwipeRefreshLayout, so the pull gesture goes to
        // the parent.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) latest.getParent();
        // A 600 px downward drag, passed through drag's ten steps of 60 px, goes past the refresh
        // trigger distance.
        drag(pull, 0, 600);
        assertTrue("the spinner shows", pull.isRefreshing());
        // Hands the refresh to the list's listener, as the finished spinner animation would on a
        // device.
        spinnerAnimationEnds(pull);
        // Polls until the reloaded first card is a post card showing the new count; a holder from
        // the old data or the load-more row does not match.
        await(() -> {
            RecyclerView.ViewHolder h = latest.findViewHolderForAdapterPosition(0);
            return h instanceof ParallaxPostViewHolder && likes.equals(text(h.itemView, R.id.post_like_count_text));
        });
        // After the refresh the list holds page 1 alone again, not page 1 added to the pages
        // already loaded.
        assertEquals("page 1 again", 11, latest.getAdapter().getItemCount());
    }

    @Test
    public void homeTimelineAutoplaysByTheSetting() {
        // The default autoplay setting is in force here; the second half of the test changes it.
        MainActivity main = AppDriver.startToHome();
        // Waits until the latest tab shows cards before the clock is advanced.
        RecyclerView latest = feed(main, 0);
        // 3 s after the page came the second card's video is made ready; the list stops after a
        // scroll and the card plays its post's clip.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        // A 20 px smooth scroll; the autoplay check runs when the list comes back to idle.
        latest.smoothScrollBy(0, 20);
        // Both conditions are needed: a card may already report playing while the scroll is still
        // moving.
        waitFor(() -> latest.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && playing(latest) != null);
        ParallaxPostViewHolder card = playing(latest);
        // Reads the post behind the playing card from the adapter's data, by the card's own
        // adapter position, so the expected clip follows whichever card played.
        Post post = (Post) ((AbstractLoadMoreAdapter) latest.getAdapter()).getCurrentData(card.getAdapterPosition());
        // The player's data source must be the post's MP4 address, built the same way Robolectric
        // records it, with the activity as the context.
        assertEquals(DataSource.toDataSource(main, Uri.parse(post.getVideoMp4Url())),
                dataSource(card.itemView.findViewById(R.id.post_video_player)));

        // Autoplay off ("never"): the next home screen plays nothing, scrolled or not.
        AccountManager.getInstance().saveNetWorkType(AutoPlaySettingViewModel.ELSE);
        // A new home screen, so the setting is read at start and not from the first screen's
        // state.
        MainActivity again = AppDriver.startToHome();
        RecyclerView list = feed(again, 0);
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        list.smoothScrollBy(0, 20);
        // Waits 2 s after the same scroll; with autoplay off no card may be playing by then.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // playing returns null when no attached card reports playing.
        assertEquals(null, playing(list));
    }

    @Test
    public void homeTabsFollowTheTimelineType() {
        // Written before the home screen starts, because the test asserts the tab layout that
        // follows from this value.
        FirebaseDatabase.getInstance().setValueForTest("timeline/valdavo", false);
        // With the flag false, the single tab shows the AR-zone feed.
        MainActivity main = AppDriver.startToHome();
        TabLayout tabs = main.findViewById(R.id.result_tabs);
        assertEquals("ARZONE: one tab", 1, tabs.getTabCount());
        // The arzonelatest filter is the server query this single tab is checked against.
        JsonObject page = get("/posts/v1?filter=arzonelatest&page=1&count=10");
        RecyclerView arzone = feed(main, 0);
        // itemCount counts data items only, without the load-more row, so it can equal the
        // server's totalCount. This works only while that total fits on the loaded pages.
        assertEquals("the AR-zone posts", page.get("totalCount").getAsInt(), itemCount(arzone));
        assertEquals(page.getAsJsonArray("posts").get(0).getAsJsonObject().get("doc").getAsString(),
                text(arzone.findViewHolderForAdapterPosition(0).itemView, R.id.content_text));
    }

    // ---- job 12 ---------------------------------------------------------------------------

    @Test
    public void feedCardOpensSwipeablePostsAndTheAuthorsChannel() throws Exception {
        // The feed's own order decides which posts the swipe screen shows next, so the test reads
        // expected posts from the feed's adapter.
        MainActivity main = AppDriver.startToHome();
        RecyclerView latest = feed(main, 0);
        // Finds the card by its caption; position waits until that post has been loaded into the
        // list.
        int at = position(latest, "Brand collab #brand");
        Post tapped = (Post) ((AbstractLoadMoreAdapter) latest.getAdapter()).getCurrentData(at);
        // Reads the server's view count before the tap, so the rise caused by opening the post can
        // be measured.
        int views = viewCount(tapped.getIdx());
        tapCard(latest, at);
        // nextScreen gives the activity the tap started; the cast checks that it is the swipe
        // screen.
        PageSwipeActivity swipe = (PageSwipeActivity) AppDriver.nextScreen();

        FullScreenPostViewHolder page = currentPost(swipe);
        assertEquals("@" + tapped.getUser().getNickname(), text(page.itemView, R.id.post_timeline_user_name));
        assertEquals(tapped.getContent(), caption(page));
        // Opening the post must raise the server's view count by exactly one.
        await(() -> viewCount(tapped.getIdx()) == views + 1);
        // The "#Bear" chip comes from the post's metadata and may arrive after the page is shown,
        // so it is awaited.
        await(() -> chips(page.itemView).contains("#Bear"));
        // The full-screen page must start its video without a further tap.
        waitFor(page::isPlaying);

        // Swiping up shows the next post of the same list, with its metadata chip.
        RecyclerView posts = (RecyclerView) page.itemView.getParent();
        // The next list position holds the feed's next post.
        posts.smoothScrollToPosition(at + 1);
        // Compared by identity: a different holder on screen means the swipe has landed.
        waitFor(() -> currentPost(swipe) != page);
        FullScreenPostViewHolder next = currentPost(swipe);
        // The swipe list follows the feed's order, so the feed's position at + 1 gives the
        // expected post.
        Post nextPost = (Post) ((AbstractLoadMoreAdapter) latest.getAdapter()).getCurrentData(at + 1);
        assertEquals(nextPost.getContent(), caption(next));
        await(() -> chips(next.itemView).contains("#Neon"));

        // Swiping left shows the author's channel.
        ViewPager pager = swipe.findViewById(R.id.view_pager);
        // Half the pager's width to the left is enough to go to page 1.
        drag(pager, -pager.getWidth() / 2, 0);
        assertEquals(1, pager.getCurrentItem());
        // Page 1 of the pager is the channel of the post now shown, which is the next post's
        // author.
        SwipeUserChannelFragment channel = (SwipeUserChannelFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        // The channel's view and nickname arrive later, so both are awaited; contains allows
        // decoration around the nickname.
        await(() -> channel.getView() != null
                && text(channel.getView(), R.id.user_nickname_text).contains(nextPost.getUser().getNickname()));

        // The channel's uploads grid opens the author's posts full screen (viewType 1).
        assertEquals(newestOf(nextPost.getUser().getIdx()), caption(openUpload(swipe)));
    }

    @Test
    public void pushPostLinkAndLikedGridOpenTheirLists() throws Exception {
        // Starts the app once without a notification; the second start below carries the push
        // extras.
        AppDriver.startToHome();
        Bundle push = new Bundle();
        // link "post" with a post id as value is the notification kind that opens one post.
        push.putString("link", "post");
        push.putString("value", postId("Sunset #city"));
        // The second argument is left null for the notification case.
        AppDriver.startToHome(push, null);
        // Gives the home screen 300 ms of clock to handle the link and open the post screen.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // One post (viewType 4).
        assertEquals("Sunset #city", text(currentPost(AppDriver.nextScreen()).itemView, R.id.post_content_text));

        // A member's liked posts (viewType 3): mina liked "New moves".
        MainActivity home = AppDriver.startToHome();
        // Liked posts belong to a signed-in member, so the test signs in first.
        AppDriver.signInAs(home, "mina@example.com", "password1");
        TabLayout bottom = home.findViewById(R.id.tabs);
        // Bottom tab 4 shows the member's own page.
        bottom.getTabAt(4).view.performClick();
        AtomicReference<Fragment> myPage = new AtomicReference<>();
        waitFor(() -> {
            // The fragment manager holds that page under the tag "4"; the loop waits until it
            // exists and has a view.
            myPage.set(home.getSupportFragmentManager().findFragmentByTag("4"));
            return myPage.get() != null && myPage.get().getView() != null;
        });
        TabLayout channelTabs = myPage.get().getView().findViewById(R.id.tabs);
        // The channel tabs are built after the member's data loads; tab 1 of the four is the liked
        // list.
        await(() -> channelTabs.getTabCount() == 4);
        channelTabs.getTabAt(1).view.performClick();
        // Polls until the liked list is attached, found by its adapter class rather than by id.
        waitFor(() -> list(myPage.get().getView(), LikePostsAdapter.class) != null);
        RecyclerView liked = list(myPage.get().getView(), LikePostsAdapter.class);
        // The grid's thumbnail must open the liked post full screen on that post.
        assertEquals("New moves #dance", caption(openFromGrid(liked, "New moves #dance")));
    }

    // ---- job 13 ---------------------------------------------------------------------------

    @Test
    public void pushCommentLinkOpensThePostWithItsComments() throws Exception {
        // The comment is made by a second member through the API, so the post has exactly one
        // comment when the app opens it.
        String joon = login("joon@example.com");
        // The post's id comes from a search by its exact caption.
        String postId = postId("Sleepy cat #cat");
        api("POST", "/posts/v1/comments", joon, "postId=" + postId + "&comment=So+cute");
        Bundle push = new Bundle();
        push.putString("link", "comment");
        push.putString("value", postId);
        // The plain start comes first, then the start that carries the notification, as in the
        // post-link test.
        AppDriver.startToHome();
        AppDriver.startToHome(push, null);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // A comment link opens FullscreenVideoActivity, not the swipe screen.
        FullscreenVideoActivity one = (FullscreenVideoActivity) AppDriver.nextScreen();

        RecyclerView page = one.findViewById(R.id.recyclerview);
        // Waits until position 0 is a video holder showing this post's caption; an earlier bind of
        // the holder does not match.
        await(() -> page.findViewHolderForAdapterPosition(0) instanceof FullscreenVideoViewHolder
                && "Sleepy cat #cat".equals(caption(page.findViewHolderForAdapterPosition(0))));
        assertEquals("@mina", text(page.findViewHolderForAdapterPosition(0).itemView, R.id.post_timeline_user_name));
        // The video must play without a tap.
        waitFor(((FullscreenVideoViewHolder) page.findViewHolderForAdapterPosition(0))::isPlaying);
        // The comment sheet is open on the post's comments.
        assertEquals(View.VISIBLE, one.findViewById(R.id.comment_container).getVisibility());
        // The title is formatted with the count 1, matching the single comment posted above.
        await(() -> one.getString(R.string.comment_title_count, 1).equals(text(one.getWindow().getDecorView(), R.id.comment_title)));
        RecyclerView comments = one.findViewById(R.id.comment_recycler_view);
        // The comment list's adapter must hold exactly that comment.
        await(() -> comments.getAdapter().getItemCount() == 1);
    }

    @Test
    public void onePostThatCannotBeShownSaysWhyAndCloses() throws Exception {
        // The token is used below to upload, delete and post as a second member.
        String joon = login("joon@example.com");
        AppDriver.startToHome();
        // Hidden: mina's private post.
        assertClosesWith(postId("Rainy day #daily"), R.string.notify_hidden_post);
        // Deleted: joon posts and deletes.
        String deleted = upload(joon, "Gone soon");
        // Deleting through the API leaves an id that the app can no longer show.
        api("DELETE", "/posts/v1/" + deleted, joon, null);
        assertClosesWith(deleted, R.string.notify_delete_post);
        // Unregistered: the author resigned.
        String name = "gone" + System.nanoTime() % 100000;
        // Signs the new member up through the social sign-up call, with its name as token, e-mail
        // and nickname.
        api("POST", "/api/auth/social/google/signup/auth/", null,
                "access_token=" + name + "&email=" + name + "%40example.com&nickname=" + name);
        // Logs in with the same social token to get an access token for uploading.
        String leaver = JsonParser.parseString(api("POST", "/auth/v1/social/google/login", null, "socialAccessToken=" + name))
                .getAsJsonObject().get("token").getAsString();
        String orphan = upload(leaver, "Left behind");
        // Resigning after the upload leaves a post whose author no longer exists.
        api("POST", "/api/me/social/resign/", leaver, "");
        assertClosesWith(orphan, R.string.notify_unregister_post);
        // Blocked: the service's moderation blocked the post.
        String blocked = upload(joon, "Against the rules");
        // The test changes the post's state in the server model, since no app or API call does
        // this.
        moderate(blocked, "blocked");
        assertClosesWith(blocked, R.string.notify_block_post);
    }

    // ---- jobs 14, 15 ----------------------------------------------------------------------

    @Test
    public void captionHashtagOpensItsGridThenThePosts() {
        MainActivity main = AppDriver.startToHome();
        // Waits for the latest feed, so that the card with the caption can be found and tapped.
        RecyclerView latest = feed(main, 0);
        tapCard(latest, position(latest, "Cat nap #cat"));
        PageSwipeActivity post = (PageSwipeActivity) AppDriver.nextScreen();
        // The caption view of the post on screen is where the hashtag span lives.
        TextView caption = currentPost(post).itemView.findViewById(R.id.post_content_text);
        assertEquals("Cat nap #cat", caption.getText().toString());
        // Calls the span's click handler directly, without working out touch coordinates.
        tapSpan(caption, "#cat");

        // A hashtag opens its own swipe screen, titled with the tag.
        PageSwipeActivity tag = (PageSwipeActivity) AppDriver.nextScreen();
        assertEquals("#cat", text(tag.getWindow().getDecorView(), R.id.title));
        // The tag's grid on that screen must open the tapped post, not the first one.
        FullScreenPostViewHolder page = openFromGrid(tag, "Kitten zoomies #cat");
        assertEquals("the list of the tag, at the tapped post", "Kitten zoomies #cat", caption(page));
    }

    @Test
    public void metaTagChipsOpenTheirPostsByKind() {
        MainActivity main = AppDriver.startToHome();
        RecyclerView latest = feed(main, 0);
        // The brand post's page carries a character chip.
        int at = position(latest, "Brand collab #brand");
        tapCard(latest, at);
        PageSwipeActivity brandPost = (PageSwipeActivity) AppDriver.nextScreen();
        // Character: the brand's posts.
        tapChip(currentPost(brandPost), "#Bear");
        PageSwipeActivity brand = (PageSwipeActivity) AppDriver.nextScreen();
        // The character's grid must hold and open the brand post.
        assertEquals("Brand collab #brand", caption(openFromGrid(brand, "Brand collab #brand")));

        // The brand post's screen is still alive under the opened ones, so its list can be
        // scrolled.
        RecyclerView posts = (RecyclerView) currentPost(brandPost).itemView.getParent();
        // The swipe list has the feed's order, so the feed position of the filter post is also its
        // position here.
        posts.scrollToPosition(position(latest, "Try the AR filter #arzone #filter"));
        // Waits with the clock running until the page on screen shows the filter post.
        waitFor(() -> "Try the AR filter #arzone #filter".equals(caption(currentPost(brandPost))));
        // Kept so that both chip taps below use this one page, whichever screens open in between.
        FullScreenPostViewHolder filterPost = currentPost(brandPost);
        // AR zone: the zone's posts.
        tapChip(filterPost, "#AR zone");
        PageSwipeActivity arzone = (PageSwipeActivity) AppDriver.nextScreen();
        assertEquals("AR zone opening #arzone", caption(openFromGrid(arzone, "AR zone opening #arzone")));
        // A filter (motion): the posts made with it.
        tapChip(filterPost, "#Neon");
        PageSwipeActivity neon = (PageSwipeActivity) AppDriver.nextScreen();
        assertEquals("Rooftop session #dance #city", caption(openFromGrid(neon, "Rooftop session #dance #city")));
    }

    // ---- job 24 ---------------------------------------------------------------------------

    @Test
    public void searchFindsTagsPostsAndNicknamesAndOpensEach() {
        MainActivity main = AppDriver.startToHome();
        // The home screen's search button opens the search screen.
        main.findViewById(R.id.search_button).performClick();
        PageSwipeActivity search = (PageSwipeActivity) AppDriver.nextScreen();
        TabLayout tabs = search.findViewById(R.id.tabs);
        // Three tabs: tags, posts and nicknames, in the order resultList uses.
        assertEquals(3, tabs.getTabCount());

        // The expected sizes are page 1 of the server's tag and post searches for the same
        // keyword.
        int tagCount = get("/posts/v1/search?filter=tag&page=1&keyword=cat").getAsJsonArray("tags").size();
        int postCount = get("/posts/v1/search?filter=post&page=1&keyword=cat").getAsJsonArray("posts").size();
        // type replaces the field text and runs the main looper so that the screen reacts to the
        // change.
        type(search, "cat");
        // A click on the helper container starts the search for what was typed.
        search.findViewById(R.id.search_helper_container).performClick();
        RecyclerView tags = resultList(search, 0);
        RecyclerView posts = resultList(search, 1);
        // Both lists must hold the server's page-1 counts; itemCount ignores the load-more row.
        await(() -> itemCount(tags) == tagCount && itemCount(posts) == postCount);
        // A badge marks a tab with results; for this keyword the nickname tab must have none.
        waitFor(() -> badge(tabs, 0) && badge(tabs, 1) && !badge(tabs, 2));

        // "#" goes to the tag tab, "@" to the nickname tab.
        type(search, "@jo");
        // With "@" the search must also switch to the nickname tab.
        search.findViewById(R.id.search_helper_container).performClick();
        waitFor(() -> tabs.getSelectedTabPosition() == 2);
        RecyclerView users = resultList(search, 2);
        // The row of the nickname, found by exact match among the loaded users.
        int joon = position(users, "joon");
        // Waits until that row is bound, so its text can be read.
        waitFor(() -> users.findViewHolderForAdapterPosition(joon) != null);
        assertEquals("joon", text(users.findViewHolderForAdapterPosition(joon).itemView, R.id.user_tag_nickname_text));
        // With "#" the search goes back to the tag tab, whose list must match the server's tag
        // search.
        type(search, "#cat");
        search.findViewById(R.id.search_helper_container).performClick();
        waitFor(() -> tabs.getSelectedTabPosition() == 0 && itemCount(tags) == tagCount);

        // Each result opens its screen: the tag's posts, a post, a channel.
        int catTag = position(tags, "cat");
        tags.findViewHolderForAdapterPosition(catTag).itemView.performClick();
        // The server's tagPost search gives the tag's posts newest first, and the opened screen
        // must show that first post.
        String newestCat = get("/posts/v1/search?filter=tagPost&page=1&keyword=cat").getAsJsonArray("posts").get(0)
                .getAsJsonObject().get("doc").getAsString();
        assertEquals(newestCat, caption(currentPost(AppDriver.nextScreen())));
        // The same search is run again after coming back, then the posts tab is chosen by hand.
        type(search, "cat");
        search.findViewById(R.id.search_helper_container).performClick();
        tabs.getTabAt(1).view.performClick();
        await(() -> itemCount(posts) == postCount);
        // The grid thumbnail must open the post that was tapped.
        assertEquals("Kitten zoomies #cat", caption(openFromGrid(posts, "Kitten zoomies #cat")));
        type(search, "@jo");
        search.findViewById(R.id.search_helper_container).performClick();
        // Waits until the re-run search has the nickname at the same position as before and the
        // row is bound.
        waitFor(() -> position(users, "joon") == joon && users.findViewHolderForAdapterPosition(joon) != null);
        // The tap goes to the nickname's text view, which opens the member's channel.
        users.findViewHolderForAdapterPosition(joon).itemView.findViewById(R.id.user_tag_nickname_text).performClick();
        Activity channel = AppDriver.nextScreen();
        // The channel's nickname view fills in after loading, so it is polled.
        waitFor(() -> text(channel.getWindow().getDecorView(), R.id.user_nickname_text).contains("joon"));
    }

    @Test
    public void searchWithASpaceSaysSoAndDoesNotSearch() {
        MainActivity main = AppDriver.startToHome();
        main.findViewById(R.id.search_button).performClick();
        PageSwipeActivity search = (PageSwipeActivity) AppDriver.nextScreen();
        type(search, "cat nap");
        assertEquals(search.getString(R.string.home_search_nospace), text(search.getWindow().getDecorView(), R.id.hint_text));
        assertEquals(View.GONE, search.findViewById(R.id.search_helper_container).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_result_container).getVisibility());
    }

    // ---- screens no visible code opens ----------------------------------------------------

    @Test
    public void pageDepthStacksItsPages() {
        MainActivity main = AppDriver.startToHome();
        // A hashtag page; its grid opens the tag's posts.
        ActivityHelper.startActivityWithLocateData(main, PageDepthActivity.class, new Class[]{Integer.class, String.class},
                new Object[]{0, "dance"}, "locateToPostHashtag", null, 1, 0);
        PageDepthActivity tag = (PageDepthActivity) AppDriver.nextScreen();
        // The hashtag page's toolbar title is the tag with its "#".
        assertEquals("#dance", text(tag.findViewById(R.id.toolbar), R.id.title));
        assertEquals("New moves #dance", caption(openFromGrid(tag, "New moves #dance")));

        // A search page; a nickname pushes the channel page, back pops it.
        ActivityHelper.startActivityWithLocateData(main, PageDepthActivity.class, new Class[]{Integer.class},
                new Object[]{0}, "locateToSearch", null, 1, 0);
        // The depth screen hosts the same search views as the search screen, so type and
        // resultList work on it.
        PageDepthActivity depth = (PageDepthActivity) AppDriver.nextScreen();
        type(depth, "@joon");
        depth.findViewById(R.id.search_helper_container).performClick();
        RecyclerView users = resultList(depth, 2);
        int joon = position(users, "joon");
        waitFor(() -> users.findViewHolderForAdapterPosition(joon) != null);
        // On the depth screen a nickname does not open a new activity: it pushes the channel as
        // pager page 1.
        users.findViewHolderForAdapterPosition(joon).itemView.findViewById(R.id.user_tag_nickname_text).performClick();
        ViewPager pages = depth.findViewById(R.id.view_pager);
        waitFor(() -> pages.getCurrentItem() == 1);
        waitFor(() -> text(depth.getWindow().getDecorView(), R.id.user_tag_nickname_text).contains("joon"));
        // Back pops the channel page and returns the pager to page 0 instead of closing the
        // screen.
        depth.onBackPressed();
        waitFor(() -> pages.getCurrentItem() == 0);
        type(depth, "dance");
        depth.findViewById(R.id.search_helper_container).performClick();
        // The expected size is page 1 of the server's post search for the keyword.
        int dance = get("/posts/v1/search?filter=post&page=1&keyword=dance").getAsJsonArray("posts").size();
        RecyclerView found = resultList(depth, 1);
        // Uses itemCount, which counts data items without the load-more row.
        await(() -> itemCount(found) == dance);

        // A channel page, an uploads page (the posts found, viewType 0) and a favourites page.
        ActivityHelper.startActivityWithLocateData(main, PageDepthActivity.class, new Class[]{Integer.class, String.class},
                new Object[]{0, userId("joon")}, "locateToUserChannel", null, 1, 0);
        PageDepthActivity channel = (PageDepthActivity) AppDriver.nextScreen();
        waitFor(() -> text(channel.getWindow().getDecorView(), R.id.user_tag_nickname_text).contains("joon"));
        // The channel's uploads grid must open its newest post.
        assertEquals(newestOf(userId("joon")), caption(openUpload(channel)));
        ActivityHelper.startActivityWithLocateData(main, PageDepthActivity.class,
                new Class[]{Integer.class, Integer.class, Integer.class, String.class, String.class},
                new Object[]{0, 0, 0, "dance", ""}, "locateToUploadedListPosts", null, 1, 0);
        PageDepthActivity uploads = (PageDepthActivity) AppDriver.nextScreen();
        RecyclerView cards = uploads.findViewById(R.id.recycler_view);
        // The card list must hold as many posts as the server's post search found for "dance".
        await(() -> itemCount(cards) == dance);
        ActivityHelper.startActivityWithLocateData(main, PageDepthActivity.class, new Class[]{Integer.class, Integer.class},
                new Object[]{0, 0}, "locateToFavoriteListPosts", null, 1, 0);
        PageDepthActivity favourites = (PageDepthActivity) AppDriver.nextScreen();
        // The favourites page is checked by its toolbar title only.
        assertEquals(favourites.getString(R.string.title_favorite_posts), text(favourites.findViewById(R.id.toolbar), R.id.title));
    }

    @Test
    public void mainSecondShowsItsPageAndTabs() {
        MainActivity main = AppDriver.startToHome();
        // Opens MainSecondActivity on a member's channel through the same locate step as the depth
        // screen.
        ActivityHelper.startActivityWithLocateData(main, MainSecondActivity.class, new Class[]{Integer.class, String.class},
                new Object[]{1, userId("joon")}, "locateToUserChannel", null, 1, 0);
        MainSecondActivity second = (MainSecondActivity) AppDriver.nextScreen();
        TabLayout tabs = null;
        ViewGroup screen = second.findViewById(R.id.main_content);
        // The TabLayout is a direct child of main_content without an id of its own, so it is found
        // by class; a later match replaces an earlier one.
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof TabLayout) tabs = (TabLayout) screen.getChildAt(i);
        }
        // The assertions expect four tabs with tab 1 selected at start.
        assertEquals(4, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        waitFor(() -> text(second.getWindow().getDecorView(), R.id.user_tag_nickname_text).contains("joon"));
        assertEquals(newestOf(userId("joon")), caption(openUpload(second)));

        // Tab 2 opens the AR camera (Unity, TAKE), tab 3 the shop.
        tabs.getTabAt(2).view.performClick();
        // Robolectric records started intents on the application; getNextStartedActivity takes the
        // oldest one not yet read.
        Intent take = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScreenRecordUnityPlayerActivity.class.getName(), take.getComponent().getClassName());
        // The camera screen is told what to open by the enum value in the KEY_TAKE_OR_SHOP extra.
        assertEquals(ScreenRecordUnityPlayerActivity.Type.TAKE, take.getSerializableExtra("KEY_TAKE_OR_SHOP"));
        tabs.getTabAt(3).view.performClick();
        Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tab 3 starts the same activity with the SHOP value.
        assertEquals(ScreenRecordUnityPlayerActivity.Type.SHOP, shop.getSerializableExtra("KEY_TAKE_OR_SHOP"));
        // Tab 0 goes back to the home timeline.
        tabs.getTabAt(0).view.performClick();
        // Tab 0 leaves for a new home screen, whose feed must load cards.
        MainActivity home = (MainActivity) AppDriver.nextScreen();
        await(() -> AppDriver.homeFeed(home) != null && itemCount(AppDriver.homeFeed(home)) > 0);
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static RecyclerView feed(MainActivity main, int tab) {
        // The home screen's first bottom tab is the fragment with tag "0"; its adapter gives the
        // page fragment for each timeline tab.
        SortingTabsFragment sorting = (SortingTabsFragment) main.getSupportFragmentManager().findFragmentByTag("0");
        Fragment page = sorting.getAdapter().getItem(tab);
        // A page's view exists only after the pager has built it, so it is awaited.
        await(() -> page.getView() != null);
        RecyclerView rv = page.getView().findViewById(R.id.recycler_view);
        // More than one item, with card 0 a post card, rules out a list that shows only the
        // load-more row.
        await(() -> rv.getAdapter().getItemCount() > 1 && rv.findViewHolderForAdapterPosition(0) instanceof ParallaxPostViewHolder);
        return rv;
    }

    /** The first list under root whose adapter is of the class, or null. */
    private static RecyclerView list(View root, Class<?> adapterClass) {
        // views walks the tree depth-first with the root first, so the outermost match in that
        // order wins.
        for (View v : views(root, RecyclerView.class)) {
            if (adapterClass.isInstance(((RecyclerView) v).getAdapter())) return (RecyclerView) v;
        }
        return null;
    }

    private static int itemCount(RecyclerView list) {
        // Counts the adapter's data items only; getItemCount is one higher while the load-more row
        // shows, as job 11's 11 for 10 posts shows.
        return ((AbstractLoadMoreAdapter) list.getAdapter()).getCurrentDataStore().getItems().size();
    }

    /** The user types into the search field (replacing what was there). */
    private static void type(Activity screen, String text) {
        EditText field = screen.findViewById(R.id.search_edit_text);
        // setText replaces the whole text, so each call acts as a fresh entry.
        field.setText(text);
        // Runs what the text change posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result list of a search tab (0 tags, 1 posts, 2 nicknames). */
    private static RecyclerView resultList(Activity screen, int tab) {
        // Any tab number other than 0 or 1 maps to the nickname adapter.
        Class<?> kind = tab == 0 ? SearchTagAdapter.class : tab == 1 ? SearchPostAdapter.class : SearchNicknameAdapter.class;
        AtomicReference<RecyclerView> found = new AtomicReference<>();
        // The result lists may be created only once a search runs, so the lookup repeats until one
        // is found.
        await(() -> {
            found.set(list(screen.getWindow().getDecorView(), kind));
            return found.get() != null;
        });
        return found.get();
    }

    private static boolean badge(TabLayout tabs, int tab) {
        // The badge is inside the tab's custom view; a tab without one fails with a null pointer.
        return tabs.getTabAt(tab).getCustomView().findViewById(R.id.search_badge).getVisibility() == View.VISIBLE;
    }

    /**
     * The post opened from a notification (its "comment" link) cannot be shown: the screen says why
     * and closes when the user confirms.
     */
    private static void assertClosesWith(String postId, int message) {
        Bundle push = new Bundle();
        // The comment link is the notification kind that opens one post with its comment sheet.
        push.putString("link", "comment");
        push.putString("value", postId);
        // Unlike the tests, this helper does not start the home screen first; each caller has
        // already done so.
        AppDriver.startToHome(push, null);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Activity one = AppDriver.nextScreen();
        assertTrue(one instanceof FullscreenVideoActivity);
        AtomicReference<Dialog> dialog = new AtomicReference<>();
        await(() -> {
            // Takes the dialog Robolectric saw shown last; the check repeats until it is showing
            // and has the expected message.
            dialog.set(ShadowDialog.getLatestDialog());
            return dialog.get() != null && dialog.get().isShowing() && dialog.get().findViewById(R.id.message_text) != null
                    && one.getString(message).equals(((TextView) dialog.get().findViewById(R.id.message_text)).getText().toString());
        });
        // Confirming the dialog is what closes the screen.
        dialog.get().findViewById(R.id.confirm_text).performClick();
        // One second of clock lets the confirm's posted work finish the activity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("the screen closes", one.isFinishing());
    }

    /** The id of the seed post with this text (mina's search, which also finds her private post). */
    private static String postId(String doc) {
        try {
            // Searches with the seed member's token, since private posts appear only in her own
            // search; Uri.encode keeps the spaces and "#" of the text inside the query.
            String found = api("GET", "/posts/v1/search?filter=post&page=1&keyword=" + Uri.encode(doc), login("mina@example.com"), null);
            for (JsonElement post : JsonParser.parseString(found).getAsJsonObject().getAsJsonArray("posts")) {
                JsonObject row = post.getAsJsonObject();
                // Only a caption equal to the text counts; other posts that merely contain the
                // keyword are skipped.
                if (doc.equals(row.get("doc").getAsString())) return row.get("postId").getAsString();
            }
            // An AssertionError is an Error, not an Exception, so this one passes the catch below
            // unchanged.
            throw new AssertionError("no post " + doc);
        } catch (Exception e) {
            // Wraps login and HTTP failures, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static String userId(String nickname) {
        // An anonymous nickname search; the loop keeps only an exact match, for example "joon" and
        // not a longer nickname that starts with it.
        for (JsonElement user : get("/posts/v1/search?filter=nickname&page=1&keyword=" + nickname).getAsJsonArray("nicknames")) {
            JsonObject row = user.getAsJsonObject();
            if (nickname.equals(row.get("nickname").getAsString())) return row.get("userId").getAsString();
        }
        throw new AssertionError("no user " + nickname);
    }

    /** A new post of the token's user (an uploaded video's post), its id. */
    private static String upload(String token, String doc) throws Exception {
        // nanoTime makes each upload's video id different between calls.
        api("POST", "/posts/v1/upload", token, "vimeoId=v" + System.nanoTime() + "&doc=" + Uri.encode(doc));
        // The sub field of the userinfo answer is the id used in the member's posts path.
        String me = JsonParser.parseString(api("GET", "/oauth2/v1/userinfo", token, null)).getAsJsonObject().get("sub").getAsString();
        JsonObject mine = JsonParser.parseString(api("GET", "/user/v1/" + me + "/posts?page=1", token, null)).getAsJsonObject();
        // Takes the first post of page 1 as the one just uploaded, so this relies on the list
        // being newest first.
        return mine.getAsJsonArray("posts").get(0).getAsJsonObject().get("postId").getAsString();
    }

    /** The service's moderators set a post's state (no call of the app does this). */
    private static void moderate(String postId, String state) {
        try {
            // Reaches the server model's private posts map by reflection, keyed by post id.
            Field posts = Model.class.getDeclaredField("posts");
            posts.setAccessible(true);
            Object post = ((Map<?, ?>) posts.get(StubServer.model())).get(postId);
            // The post's state is a private field; the value passed is the string the model keeps,
            // such as "blocked".
            Field field = post.getClass().getDeclaredField("state");
            field.setAccessible(true);
            field.set(post, state);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The full-screen post on screen in the activity's post list. */
    private static FullScreenPostViewHolder currentPost(Activity activity) {
        // Repeats until a full-screen post is completely visible in some shown list.
        AtomicReference<FullScreenPostViewHolder> found = new AtomicReference<>();
        await(() -> {
            for (View v : views(activity.getWindow().getDecorView(), RecyclerView.class)) {
                RecyclerView rv = (RecyclerView) v;
                // Skips hidden lists and lists without a linear layout, such as screens kept under
                // the front one.
                if (!(rv.getLayoutManager() instanceof LinearLayoutManager) || !rv.isShown()) continue;
                // Returns RecyclerView.NO_POSITION while no item is fully visible; no holder
                // matches it, so polling goes on.
                int pos = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
                // When several lists qualify, the last one visited in tree order wins.
                if (h instanceof FullScreenPostViewHolder) found.set((FullScreenPostViewHolder) h);
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static String caption(RecyclerView.ViewHolder post) {
        // Every full-screen holder kind shows its text in post_content_text, so one helper serves
        // them all.
        return text(post.itemView, R.id.post_content_text);
    }

    /** A tap on the hashtag in a caption. */
    private static void tapSpan(TextView caption, String tag) {
        Spanned text = (Spanned) caption.getText();
        // Uses the first occurrence of the tag, so "#cat" in "Cat nap #cat" lands on its "#".
        int start = text.toString().indexOf(tag);
        // Calls every clickable span over the tag's first character, since a span covers the whole
        // tag.
        for (ClickableSpan span : text.getSpans(start, start + 1, ClickableSpan.class)) {
            span.onClick(caption);
        }
    }

    private static void tapChip(FullScreenPostViewHolder page, String title) {
        // Chips are filled after the page binds, so the title is awaited before clicking.
        await(() -> chips(page.itemView).contains(title));
        for (View chip : views(page.itemView.findViewById(R.id.post_tag_container), FrameLayout.class)) {
            // Only chips tagged with a Meta are metadata chips; every match is clicked.
            if (chip.getTag() instanceof Meta && title.equals(text(chip, R.id.text))) chip.performClick();
        }
    }

    private static FullScreenPostViewHolder openFromGrid(Activity screen, String doc) {
        // Screens whose grid carries the recycler_view id go through this form.
        return openFromGrid((RecyclerView) screen.findViewById(R.id.recycler_view), doc);
    }

    /** Taps the grid's thumbnail of the post with this text and returns the post page it opens. */
    private static FullScreenPostViewHolder openFromGrid(RecyclerView grid, String doc) {
        int at = position(grid, doc);
        // Scrolls first, because a position off screen has no bound holder.
        grid.scrollToPosition(at);
        waitFor(() -> grid.findViewHolderForAdapterPosition(at) != null);
        // The click goes to the thumbnail view, not to the whole cell.
        grid.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.thumbnail).performClick();
        // The result is the post completely visible on the screen the tap opened.
        return currentPost(AppDriver.nextScreen());
    }

    /** The position in a loaded list of the post with this text (or of the tag, the user), once it is there. */
    private static int position(RecyclerView list, String text) {
        AtomicReference<Integer> found = new AtomicReference<>();
        await(() -> {
            // No adapter yet counts as no items, so the polling goes on instead of failing.
            List<?> items = list.getAdapter() == null ? new ArrayList<>()
                    : ((AbstractLoadMoreAdapter<?>) list.getAdapter()).getCurrentDataStore().getItems();
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                // Compares a post's caption, a tag's text or a member's nickname; other item types
                // never match.
                String shown = item instanceof Post ? ((Post) item).getContent() : item instanceof Hashtag ? ((Hashtag) item).getHashtag()
                        : item instanceof User ? ((User) item).getNickname() : null;
                // The last matching index wins if the text occurs twice.
                if (text.equals(shown)) found.set(i);
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Scrolls the feed to the card and taps it. */
    private static void tapCard(RecyclerView feed, int at) {
        feed.scrollToPosition(at);
        // The card must be bound as a post card before it can be tapped.
        waitFor(() -> feed.findViewHolderForAdapterPosition(at) instanceof ParallaxPostViewHolder);
        feed.findViewHolderForAdapterPosition(at).itemView.performClick();
    }

    /** The text of the user's newest post, as the server lists it. */
    private static String newestOf(String userId) {
        // Anonymous read of the member's page 1, whose first post is taken as the newest.
        return get("/user/v1/" + userId + "/posts?page=1").getAsJsonArray("posts").get(0).getAsJsonObject()
                .get("doc").getAsString();
    }

    /** Taps the newest post of the channel's uploads grid and returns the post page it opens (viewType 1). */
    private static FullScreenPostViewHolder openUpload(Activity channel) {
        AtomicReference<RecyclerView> uploads = new AtomicReference<>();
        await(() -> {
            uploads.set(list(channel.getWindow().getDecorView(), ChannelUploadAdapter.class));
            // Waits until the uploads list exists and its first cell is bound as a thumbnail.
            return uploads.get() != null && uploads.get().findViewHolderForAdapterPosition(0) instanceof UploadedPostThumbnailViewHolder;
        });
        uploads.get().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();
        return currentPost(AppDriver.nextScreen());
    }

    /** The metadata chips under a full-screen post ("#title"). */
    private static List<String> chips(View page) {
        List<String> titles = new ArrayList<>();
        // Only FrameLayouts under post_tag_container with a Meta tag are read, in view order.
        for (View chip : views(page.findViewById(R.id.post_tag_container), FrameLayout.class)) {
            if (chip.getTag() instanceof Meta) titles.add(text(chip, R.id.text));
        }
        return titles;
    }

    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        // The root itself counts, and a matching group is still searched inside.
        if (type.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The card whose video plays, or null. */
    private static ParallaxPostViewHolder playing(RecyclerView list) {
        // Only attached children are checked, so a playing card scrolled off does not count.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            // The first playing card in child order is returned.
            if (h instanceof ParallaxPostViewHolder && ((ParallaxPostViewHolder) h).isPlaying()) return (ParallaxPostViewHolder) h;
        }
        return null;
    }

    /** The address the video view's player was given. */
    private static DataSource dataSource(VideoView view) {
        try {
            // The player is a private field of the app's VideoView.
            Field player = VideoView.class.getDeclaredField("mediaPlayer");
            player.setAccessible(true);
            // The shadow records the data source the player was given, here compared with the
            // post's address.
            return shadowOf((MediaPlayer) player.get(view)).getDataSource();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric draws no frames, so the spinner's view animation, whose end hands the refresh to
     * the list's listener, never runs: the test ends it as the device's frames would.
     */
    private static void spinnerAnimationEnds(SwipeRefreshLayout pull) {
        try {
            // mListener is the listener SwipeRefreshLayout would notify once the spinner animation
            // ends.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int viewCount(String postId) {
        // Anonymous read of one post; its view count sits under the post object.
        return get("/posts/v1/" + postId).getAsJsonObject("post").get("viewCount").getAsInt();
    }

    /** Waits with the clock running, so that the app's timers fire and layout passes run. */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        await(() -> {
            // Each check first moves the clock 50 ms, so a 3 s timer fires after about 60 checks.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    private static String tabText(TabLayout tabs, int i) {
        // Tab titles are in each tab's custom view, under the text id.
        return text(tabs.getTabAt(i).getCustomView(), R.id.text);
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // absent under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger drag over the view, from its middle by (dx, dy), released at the end. */
    private static void drag(View view, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        // Starts at the horizontal middle and a third of the height, which leaves room for a
        // downward pull.
        float x = view.getWidth() / 2f, y = view.getHeight() / 3f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth each; for example dy 600 moves 60 px per step and ends 600 px
        // lower.
        for (int i = 1; i <= 10; i++) {
            // Event times step 16 ms apart, as frames would, although the clock itself is not
            // advanced.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        // The release comes at 200 ms, at the full offset.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // One second of clock lets a fling, snap or refresh that the drag started go on.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Another user's own client: their access token from the e-mail login. */
    private static String login(String email) throws Exception {
        // Every seed member here uses the same password, so only the e-mail varies.
        return JsonParser.parseString(api("POST", "/auth/v1/login", null, "email=" + email + "&password=password1"))
                .getAsJsonObject().get("token").getAsString();
    }

    /** What the server answers anyone (no token). */
    private static JsonObject get(String path) {
        try {
            // Wraps HTTP and parse failures in AssertionError, so tests need no throws clause.
            return JsonParser.parseString(api("GET", path, null, null)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String api(String method, String path, String token, String form) throws Exception {
        // AppDriver.http makes the request against the test server's host; a null token means an
        // anonymous call.
        HttpURLConnection c = AppDriver.http(method, "https://" + StubServer.host() + path, form, token);
        // Any status other than 200 fails with the method and path as the message.
        assertEquals(method + " " + path, 200, c.getResponseCode());
        // try-with-resources closes the stream; the whole body is read and decoded as UTF-8.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
