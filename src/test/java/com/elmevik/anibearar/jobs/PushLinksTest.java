package com.elmevik.anibearar.jobs;

import static com.elmevik.anibearar.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elmevik.anibearar.AppDriver;
import com.elmevik.anibearar.FullscreenDeepLinkActivity;
import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.PageSwipeActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.post.MainKeyWordSortingAdapter;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.NoticeInfo;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.services.FirebaseMessageService;
import com.elmevik.anibearar.ui.widgets.SnapshotDialog;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.NoticeAlertDialog;
import com.elmevik.anibearar.utils.frdb.FrdbUtils;
import com.elmevik.anibearar.utils.frdb.PopupDisplayManager;
import com.elmevik.anibearar.utils.frdb.ShowPopupListener;
import com.elmevik.anibearar.utils.frdb.popup.BannerPopup;
import com.elmevik.anibearar.utils.frdb.popup.Popup;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs 52–54 and the popups of utils/frdb: push messages as the messaging host delivers them, the
 * AR-zone dynamic link, and the announcement popups at home from the Realtime Database stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushLinksTest.MediaScanner.class)
public class PushLinksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test as in a new process: the database at its seed, no login flags left from another test. */
    @Before
    @After
    public void fresh() {
        AppDriver.serverError.set(null);
        FirebaseDatabase.getInstance().resetForTest();
        LoginHelper.rewardRibbon = null;
        LoginHelper.isWebLogin = false;
        LoginHelper.isNotView = false;
        LoginHelper.isMyPage = false;
    }

    /** Job 52, app in front: a push only lights the red dot on the bell; no notification. */
    @Test
    public void pushInTheForegroundLightsTheBellDot() {
        MainActivity main = AppDriver.startToHome();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.noti_dot).getVisibility());

        deliver(push("USER_POST_LIKE", "joon", "post", "p1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noti_dot).getVisibility());
        assertNull(shadowOf(notifications()).getNotification(987));
    }

    /** Job 52, app in the background: a notification; its tap starts the app and ends on the post. */
    @Test
    public void pushInTheBackgroundNotifiesAndItsTapOpensThePost() {
        MainActivity main = AppDriver.startToHome();
        Post post = (Post) ((MainKeyWordSortingAdapter) AppDriver.homeFeed(main).getAdapter()).getCurrentDataStore().getItems().get(0);
        AppDriver.leaveApp();

        deliver(push("USER_POST_LIKE", "joon", "post", post.getIdx()));
        Notification notification = shadowOf(notifications()).getNotification(987);
        assertNotNull(notification);
        assertEquals("joon liked your video.", shadowOf(notification).getContentTitle().toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        AppDriver.followToHome(AppDriver.openIntent(tap), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Activity shown = AppDriver.nextScreen();
        assertTrue(shown instanceof PageSwipeActivity);
        await(() -> findText(shown.getWindow().getDecorView(), post.getContent()) != null);
    }

    /**
     * Job 54: announcements (onoff, info and event) at home, one after another; "don't show today"
     * keeps one away on the next start, the confirmed one shows again.
     */
    @Test
    public void announcementsShowInTurnAndDontShowTodayIsRemembered() throws Exception {
        FirebaseDatabase.getInstance().setValueForTest("notice/n2", notice("info", "Welcome"));
        FirebaseDatabase.getInstance().setValueForTest("notice/n4", notice("event", "Event"));
        awaitNotice(AppDriver.startToHome(), null);
        // The phone turns while the popup shows: home comes back and shows it again.
        MainActivity main = (MainActivity) AppDriver.recreateScreen();

        DialogFragment first = awaitNotice(main, null);
        String firstKey = shownKey(first);
        String secondKey = firstKey.equals("n2") ? "n4" : "n2";
        tap(first, R.id.no_show_today_button);
        DialogFragment second = awaitNotice(main, first);
        assertEquals(secondKey, shownKey(second));
        tap(second, R.id.confirm_button);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("noticeDialog"));

        MainActivity again = AppDriver.startToHome();
        DialogFragment only = awaitNotice(again, null);
        assertEquals(secondKey, shownKey(only));
        tap(only, R.id.confirm_button);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("noticeDialog"));
    }

    /**
     * Job 53, signed in: the AR-zone link stores its code and plays the video the server gives for
     * it; "Get my ID" claims it (toast, the ribbons animation, the code cleared). The server keeps
     * the claim: the same code again is refused.
     */
    @Test
    public void arZoneLinkPlaysTheVideoAndGetMyIdClaimsIt() throws Exception {
        MainActivity main = AppDriver.startToHome();
        AppDriver.signInAsNewMember(main);
        FullscreenDeepLinkActivity video = openArZoneLink("ARZONE3");
        assertEquals("ARZONE3", AccountManager.getInstance().getArZoneCode(app));
        // The title of the AR zone in the server's answer for the code.
        await(() -> video.findViewById(R.id.expandable_text) != null
                && "AR zone".contentEquals(((TextView) video.findViewById(R.id.expandable_text)).getText()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog sheet = awaitDialogWith(R.id.btn_get_my_id);
        TextView getMyId = sheet.findViewById(R.id.btn_get_my_id);
        assertTrue(getMyId.isEnabled());
        getMyId.performClick();
        await(() -> app.getString(R.string.ar_zone_answer_get_my_id_success).contentEquals(getMyId.getText()));
        assertEquals("", AccountManager.getInstance().getArZoneCode(app));
        Dialog toast = awaitDialogWith(R.id.content);
        assertEquals(app.getString(R.string.ar_zone_answer_get_my_id_success), ((TextView) toast.findViewById(R.id.content)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SnapshotDialog && ShadowDialog.getLatestDialog().isShowing());

        // "Save video": the stream the server gives for the code, in DCIM/ValdaVo.
        TextView save = sheet.findViewById(R.id.btn_save_video);
        save.performClick();
        await(() -> app.getString(R.string.ar_zone_guide_storage_complete_video).contentEquals(save.getText()));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ValdaVo").listFiles();
        assertTrue(saved != null && saved.length == 1 && saved[0].length() > 0);

        openArZoneLink("ARZONE3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog nextSheet = awaitDialogWith(R.id.btn_get_my_id);
        TextView getItAgain = nextSheet.findViewById(R.id.btn_get_my_id);
        getItAgain.performClick();
        await(() -> app.getString(R.string.error).contentEquals(getItAgain.getText()));
        Dialog refused = awaitDialogWith(R.id.message_text);
        assertEquals(app.getString(R.string.exception_00001), ((TextView) refused.findViewById(R.id.message_text)).getText().toString());
    }

    /**
     * Job 53, signed out: the AR-zone video plays and the sign-in sheet follows; after signing in on
     * the account page the app replays the stored code, and the server pays the code's ribbons.
     */
    @Test
    public void arZoneLinkSignedOutAsksToSignInThenReplaysTheCode() throws Exception {
        AppDriver.installBrowser();
        AppDriver.startToHome();
        FullscreenDeepLinkActivity video = openArZoneLink("ARZONE4");
        assertEquals("ARZONE4", AccountManager.getInstance().getArZoneCode(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog signIn = awaitDialogWith(R.id.btn_login);
        signIn.findViewById(R.id.btn_login).performClick();

        Intent back = AppDriver.signInOnPage("email=joon%40example.com&password=password1");
        AppDriver.openIntent(back);
        assertTrue(AppDriver.nextScreen() instanceof FullscreenDeepLinkActivity);
        // Signing in with the stored code claimed it; the server paid ARZONE4's 400 ribbons.
        assertEquals("400", AccountManager.getInstance().getRewardRibbon(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SnapshotDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 53, a mistake: a link with a code the server does not know: its message, then the screen closes. */
    @Test
    public void arZoneLinkWithAnUnknownCodeSaysSoAndCloses() throws Exception {
        AppDriver.startToHome();
        FullscreenDeepLinkActivity video = openArZoneLink("NOSUCHCODE");
        Dialog message = awaitDialogWith(R.id.message_text);
        assertEquals(app.getString(R.string.ar_zone_answer_another_user_uploaded_video),
                ((TextView) message.findViewById(R.id.message_text)).getText().toString());
        message.findViewById(R.id.confirm_text).performClick();
        assertTrue(video.isFinishing());
    }

    /**
     * The popups of utils/frdb and utils/NoticeAlertDialog, which nothing in the app opens (the test
     * holds them at home as their code shows): system popups from the database, newest first, each
     * OK showing the next; banners, where one whose "days off" time lies ahead stays hidden; the
     * notice dialog with its storage page and its two answers.
     */
    @Test
    public void databasePopupsAndTheNoticeDialog() throws Exception {
        MainActivity main = AppDriver.startToHome();
        long now = System.currentTimeMillis();
        FirebaseDatabase.getInstance().setValueForTest("systemPopup/en/s1", systemPopup(1, now, "Update soon", "*"));
        FirebaseDatabase.getInstance().setValueForTest("systemPopup/en/s2", systemPopup(2, now, "New stickers", ">=100"));
        FirebaseDatabase.getInstance().setValueForTest("systemPopup/en/s3", systemPopup(3, now, "Not for this app", "x"));
        FirebaseDatabase.getInstance().setValueForTest("bannerPopup/en/b1", banner(1, now, "Spring", 111));
        FirebaseDatabase.getInstance().setValueForTest("bannerPopup/en/b2", banner(2, now, "Summer", 222));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(String.format(FrdbUtils.KEY_BANNER_DAYS_OFF_PREFERENCE, 222L), now + 86_400_000L).apply();

        List<String> shown = new ArrayList<>();
        PopupRecorder system = new PopupRecorder(shown), banners = new PopupRecorder(shown);
        PopupDisplayManager popups = new PopupDisplayManager(main, system, banners);
        await(() -> system.loaded && popups.isBannerPopupsLoaded());

        popups.showNextSystemPopup();
        Dialog first = awaitDialogWith(R.id.message_text);
        assertEquals("New stickers", ((TextView) first.findViewById(R.id.message_text)).getText().toString());
        first.findViewById(R.id.confirm_text).performClick();
        Dialog second = awaitDialogWith(R.id.message_text);
        assertEquals("Update soon", ((TextView) second.findViewById(R.id.message_text)).getText().toString());
        second.findViewById(R.id.confirm_text).performClick();
        assertTrue(system.allShown);

        popups.showNextBannerPopup();
        popups.showNextBannerPopup();
        assertEquals(Arrays.asList("Spring"), shown);
        assertTrue(banners.allShown);

        Map<String, String> answers = new HashMap<>();
        HashMap<String, Object> entry = new HashMap<>(notice("info", "Welcome"));
        new NoticeAlertDialog.Builder(main).setNoticeInfo(new NoticeInfo("n2", entry)).setCallbackListener((key, noShow) -> answers.put(key, noShow ? "no show today" : "confirm")).show();
        Dialog notice = awaitDialogWith(R.id.no_show_today_button);
        assertEquals("Welcome", ((TextView) notice.findViewById(R.id.second_title)).getText().toString());
        String page = shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(200, AppDriver.http("GET", page, null).getResponseCode());
        notice.findViewById(R.id.no_show_today_button).performClick();
        assertFalse(notice.isShowing());
        assertEquals("no show today", answers.get("n2"));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** The device's media scanner (a host service): scans the files it is given and reports each one back. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            new Thread(() -> {
                for (String path : paths) if (callback != null) callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }).start();
        }
    }

    /** The user opens an AR-zone dynamic link ("…?v=CODE"); the app starts and opens the AR-zone screen. */
    private static FullscreenDeepLinkActivity openArZoneLink(String code) {
        FirebaseDynamicLinks.getInstance().setPendingLinkForTest(Uri.parse("https://example.page.link/?apn=com.elmevik.anibearar&link="
                + Uri.encode("https://web.appservice.example/C/A/?v=" + code)));
        AppDriver.startToHome();
        Activity next = AppDriver.nextScreen();
        assertTrue(next.toString(), next instanceof FullscreenDeepLinkActivity);
        return (FullscreenDeepLinkActivity) next;
    }

    /** Waits for a showing dialog holding a view with that id. */
    private static Dialog awaitDialogWith(int id) {
        AtomicReference<Dialog> found = new AtomicReference<>();
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog.isShowing() && dialog.findViewById(id) != null) found.set(dialog);
            return found.get() != null;
        });
        return found.get();
    }

    private static Map<String, Object> systemPopup(long idx, long now, String content, String androidVersion) {
        Map<String, Object> popup = new HashMap<>();
        popup.put("idx", idx);
        popup.put("startTime", now - 3_600_000L);
        popup.put("endTime", now + 86_400_000L);
        popup.put("content", content);
        popup.put("okButtonType", 1);
        popup.put("detailButtonEnabled", false);
        popup.put("androidVersion", androidVersion);
        return popup;
    }

    private static Map<String, Object> banner(long idx, long now, String title, long registeredTime) {
        Map<String, Object> popup = new HashMap<>();
        popup.put("idx", idx);
        popup.put("startTime", now - 3_600_000L);
        popup.put("endTime", now + 86_400_000L);
        popup.put("title", title);
        popup.put("daysOffType", 1);
        popup.put("registeredTime", registeredTime);
        return popup;
    }

    /** The listener the popups' holder hands PopupDisplayManager: notes what it is told. */
    private static final class PopupRecorder implements ShowPopupListener {
        private final List<String> shown;
        boolean loaded, allShown;

        PopupRecorder(List<String> shown) {
            this.shown = shown;
        }

        @Override
        public void onPopupLoaded() {
            loaded = true;
        }

        @Override
        public void onPopupShow(Popup popup) {
            shown.add(((BannerPopup) popup).title);
        }

        @Override
        public void onAllPopupShowed() {
            allShown = true;
        }
    }

    /** A push as the server sends it: data only (title_loc_key/args, badge, link, value). */
    private static RemoteMessage push(String titleKey, String titleArg, String link, String value) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title_loc_key", titleKey)
                .addData("title_loc_args", "[\"" + titleArg + "\"]")
                .addData("badge", "3")
                .addData("link", link)
                .addData("value", value)
                .build();
    }

    /** The messaging host: starts the app's messaging service and hands it the message. */
    private static void deliver(RemoteMessage message) {
        FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();
        service.onMessageReceived(message);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Map<String, Object> notice(String type, String title) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("onoff", true);
        entry.put("type", type);
        entry.put("enTitle", title);
        return entry;
    }

    /**
     * Waits for the announcement popup (other than the one before) and plays the WebView: the page
     * it loads comes from the storage stand-in, then the page-finished callback shows the popup.
     */
    private DialogFragment awaitNotice(MainActivity main, DialogFragment before) throws Exception {
        await(() -> {
            DialogFragment shown = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("noticeDialog");
            return shown != null && shown != before && shown.getDialog() != null && shown.getDialog().isShowing();
        });
        DialogFragment shown = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("noticeDialog");
        WebView web = shown.getDialog().findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection page = AppDriver.http("GET", url, null);
        assertEquals(200, page.getResponseCode());
        try (Scanner body = new Scanner(page.getInputStream()).useDelimiter("\\A")) {
            assertTrue(body.next().contains("<p>"));
        }
        assertEquals(View.GONE, shown.getDialog().findViewById(R.id.popup_container).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, shown.getDialog().findViewById(R.id.popup_container).getVisibility());
        return shown;
    }

    /** The notice key in the page address the popup loaded ("…%2F<key>.html?…"). */
    private static String shownKey(DialogFragment popup) {
        String url = shadowOf((WebView) popup.getDialog().findViewById(R.id.webview)).getLastLoadedUrl();
        return url.substring(url.lastIndexOf("%2F") + 3, url.indexOf(".html"));
    }

    private static void tap(DialogFragment popup, int button) {
        popup.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
