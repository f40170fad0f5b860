/*
 * Robolectric tests that drive the app's launch through AppDriver and check where it ends up. Each
 * test steers the startup gate by writing values into the test FirebaseDatabase, then launches
 * StartActivity. It then checks which screens start, which dialogs show, which permissions are
 * granted and what the stub server records. The database and AppDriver.serverError are shared
 * across tests, so freshDatabase resets both around every test. Waits go through AppDriver.await,
 * which polls a condition; awaitAlert builds on it to find a dialog by its message.
 */
package com.elmevik.anibearar.jobs;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.elmevik.anibearar.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.AppDriver;
import com.elmevik.anibearar.IntroActivity;
import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.PermissionRequestActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.StartActivity;
import com.elmevik.anibearar.adapters.post.MainKeyWordSortingAdapter;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.models.AbstractIdxModel;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.responses.ResponseNewPosts;
import com.elmevik.anibearar.models.responses.ResponsePost;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.valdavo.andauthclientproject.AuthClientManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

/**
 * Jobs 1–4 from the launcher: the update and maintenance gate, the guest session, the permission
 * screen and the intro on a first run, and the home screen with the server's posts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The Robolectric application, used for permission checks, string lookups and, through
     * shadowOf(app), the queue of activities started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test, so values written with setValueForTest and any
     * recorded server error never leak into the next test.
     */
    @Before
    @After
    public void freshDatabase() {
        AppDriver.serverError.set(null);
        FirebaseDatabase.getInstance().resetForTest();
    }

    /** Jobs 1–4: the first run through permissions and intro to the feed; a later run straight home. */
    @Test
    public void firstRunGrantsAndIntroThenHomeListsTheServersPosts() {
        List<Class<?>> screens = new ArrayList<>();
        // The callback records the class of each screen as it is reached, so the first run's whole
        // path can be compared in order.
        MainActivity main = AppDriver.startToHome(null, screen -> screens.add(screen.getClass()));
        assertEquals(Arrays.asList(StartActivity.class, PermissionRequestActivity.class, IntroActivity.class, MainActivity.class), screens);
        // All five permissions must be granted once the permission screen has been passed.
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO})
            assertEquals(permission, PERMISSION_GRANTED, app.checkSelfPermission(permission));
        // The guest access token stored on the device must map, in the stub server's model, to an
        // account of kind "guest".
        assertEquals("guest", StubServer.model().byAccessToken(AuthClientManager.getGuestAccessToken(app)).kind);

        assertEquals(5, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        main.findViewById(R.id.hamburger_button).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer slides in as frames are drawn (the display's part).
        View decor = main.getWindow().getDecorView();
        // The bitmap matches the decor view's size so every draw has a full-size target. Thirty
        // steps of 50 ms give 1.5 s of main-looper time, with one frame drawn per step.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(frame));
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The side menu must list exactly 8 entries once the drawer is open.
        assertEquals(8, ((RecyclerView) main.findViewById(R.id.slider_menu_recycler_view)).getAdapter().getItemCount());

        // The feed holds the page the server gives for "latest" (10 and a look-ahead), newest first.
        RecyclerView feed = AppDriver.homeFeed(main);
        List<AbstractIdxModel> shown = ((MainKeyWordSortingAdapter) feed.getAdapter()).getCurrentDataStore().getItems();
        AtomicReference<ResponseNewPosts> page = new AtomicReference<>();
        // Fetches page 1 of "latest" straight through the DAO at AppDriver.now(), to get what the
        // server serves independently of the UI. AppDriver.failOnError supplies the error
        // listener.
        new PostDAO(app).getPosts("latest", null, 1, AppDriver.now(), null, new NetworkListener.RetroGenericResopnseListener<ResponseNewPosts>() {
            @Override
            public void onResponse(ResponseNewPosts data) {
                page.set(data);
            }
        }, AppDriver.failOnError());
        // The listener runs asynchronously, so the test polls until the page has been stored.
        await(() -> page.get() != null);
        List<String> served = new ArrayList<>();
        // Only the first 10 posts are compared, which drops the look-ahead entry; subList throws
        // if the page holds fewer than 10.
        for (ResponsePost post : page.get().getPosts().subList(0, 10)) served.add(post.getPostId());
        List<String> listed = new ArrayList<>();
        for (AbstractIdxModel post : shown) listed.add(post.getIdx());
        // Comparing the two id lists in order checks both which posts are shown and that they keep
        // the server's order.
        assertEquals(served, listed);
        // findViewHolderForAdapterPosition returns a holder only for a row that is laid out, so
        // row 0 must be on screen here.
        TextView firstContent = feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content_text);
        assertEquals(((Post) shown.get(0)).getContent(), firstContent.getText().toString());

        // On a second launch the permission and intro screens must be skipped, leaving only
        // StartActivity then MainActivity.
        screens.clear();
        AppDriver.startToHome(null, screen -> screens.add(screen.getClass()));
        assertEquals(Arrays.asList(StartActivity.class, MainActivity.class), screens);
    }

    /** Job 1: a newer version in the database: the update-required dialog sends to the store, and no screen follows. */
    @Test
    public void newerRemoteVersionShowsUpdateRequiredAndGoesNoFurther() {
        // The remote version the gate compares against; per the test's description it is newer
        // than the installed app.
        FirebaseDatabase.getInstance().setValueForTest("version/android", "1.1.43");
        StartActivity start = AppDriver.launchApp(null);
        Dialog update = awaitAlert(R.string.notify_status_update);

        update.findViewById(R.id.confirm_text).performClick();
        // Confirming the dialog must start a view of the store page, whose URI is built from the
        // app's own package name.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // After the store intent the queue must be empty, so no app screen follows the dialog.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(start.isFinishing());
    }

    /** Job 1: during maintenance its notice comes back on each confirm; once it ends, the app goes on. */
    @Test
    public void maintenanceNoticeRepeatsUntilMaintenanceEnds() {
        FirebaseDatabase.getInstance().setValueForTest("maintenance/status", true);
        AppDriver.launchApp(null);
        Dialog notice = awaitAlert(R.string.notify_status_inspect);
        notice.findViewById(R.id.confirm_text).performClick();
        // The first notice must close on confirm; awaitAlert matches only showing dialogs, so it
        // cannot return this one again.
        assertFalse(notice.isShowing());
        Dialog again = awaitAlert(R.string.notify_status_inspect);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Maintenance is switched off before the second confirm, so the check that follows finds
        // it over and moves on to the permission screen.
        FirebaseDatabase.getInstance().setValueForTest("maintenance/status", false);
        again.findViewById(R.id.confirm_text).performClick();
        assertTrue(AppDriver.nextScreen() instanceof PermissionRequestActivity);
    }

    /** Job 1: a database without a maintenance entry lets the app start. */
    @Test
    public void missingMaintenanceEntryStartsTheApp() {
        // Clears the whole "maintenance" node, not just its status, to test the case where the
        // entry is absent.
        FirebaseDatabase.getInstance().setValueForTest("maintenance", null);
        AppDriver.launchApp(null);
        assertTrue(AppDriver.nextScreen() instanceof PermissionRequestActivity);
    }

    /** Job 1: maintenance open to admins: a guest gets the maintenance notice, the admin account goes home. */
    @Test
    public void maintenanceLetsTheAdminThroughButNotAGuest() throws Exception {
        // Reaching home first supplies the MainActivity that signInAs needs and leaves the later
        // launches past the first-run screens.
        MainActivity main = AppDriver.startToHome();
        FirebaseDatabase.getInstance().setValueForTest("maintenance/allowAccess", true);
        FirebaseDatabase.getInstance().setValueForTest("maintenance/status", true);
        // A notice entry that is switched on and of type "maintenance"; its enTitle is the text
        // expected in the dialog's second title.
        Map<String, Object> entry = new HashMap<>();
        entry.put("onoff", true);
        entry.put("type", "maintenance");
        entry.put("enTitle", "Maintenance");
        FirebaseDatabase.getInstance().setValueForTest("notice/n3", entry);

        StartActivity start = AppDriver.launchApp(null);
        // The notice is shown as a DialogFragment tagged "noticeDialog", so the test waits for
        // that tag rather than for a plain dialog.
        await(() -> start.getSupportFragmentManager().findFragmentByTag("noticeDialog") != null);
        DialogFragment notice = (DialogFragment) start.getSupportFragmentManager().findFragmentByTag("noticeDialog");
        assertEquals("Maintenance", ((TextView) notice.getDialog().findViewById(R.id.second_title)).getText().toString());
        // While the session is a guest's, the notice must block any further screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // After signing in with this account, the same gate must let a fresh launch through to
        // MainActivity.
        AppDriver.signInAs(main, "arzone@example.com", "password1");
        AppDriver.launchApp(null);
        assertTrue(AppDriver.nextScreen() instanceof MainActivity);
    }

    /** Waits for the app's alert dialog with the message of that string resource. */
    private Dialog awaitAlert(int message) {
        // Scans every dialog Robolectric recorded as shown on each poll. Only one that is still
        // showing and whose message_text matches the resource string counts. If several match, the
        // last one in the scan is returned.
        AtomicReference<Dialog> found = new AtomicReference<>();
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(R.id.message_text);
                if (dialog.isShowing() && text != null && app.getString(message).contentEquals(text.getText())) found.set(dialog);
            }
            return found.get() != null;
        });
        return found.get();
    }
}
