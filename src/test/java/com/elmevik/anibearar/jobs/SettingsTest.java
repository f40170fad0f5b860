/*
 * Drives the app under Robolectric, through AppDriver, from its launcher to home and then through
 * the drawer's Preferences, Notices, FAQ, Inquiry, Policy and Coupon code screens and a post's
 * share actions, checking what each screen shows, what it stores in preferences and what the
 * server model recorded. Most steps follow one pattern: empty the record of started activities,
 * tap a view and idle the main looper, then take the screen the tap opened. Waits for server
 * answers go through AppDriver.await, and timed UI behaviour is reached by advancing the main
 * looper's clock with settle. The helpers at the end read views, rows and dialogs by walking their
 * view trees.
 */
package com.elmevik.anibearar.jobs;

import static com.elmevik.anibearar.AppDriver.await;
import static com.elmevik.anibearar.AppDriver.homeFeed;
import static com.elmevik.anibearar.AppDriver.http;
import static com.elmevik.anibearar.AppDriver.nextScreen;
import static com.elmevik.anibearar.AppDriver.startToHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.elmevik.anibearar.AppDriver;
import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.PageSwipeActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.SecondDepthActivity;
import com.elmevik.anibearar.adapters.post.MainKeyWordSortingAdapter;
import com.elmevik.anibearar.interfaces.DynamicLinkListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.ActivityHelper;
import com.elmevik.anibearar.utils.DynamicLinkHelper;
import com.elmevik.anibearar.utils.Utils;
import com.elmevik.anibearar.utils.sharer.PostSharer;
import com.elmevik.anibearar.viewbinders.MenuViewBinder;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

/**
 * The drawer's settings and web pages: autoplay (job 45), language (46), notices (48), FAQ (49),
 * inquiry (50), terms (51) and coupon codes (55); and sharing a post (40). Each test starts the app
 * from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
    /**
     * A new application per test, assigned in setUp; every helper that reads started activities,
     * toasts or system services goes through it.
     */
    private Application app;

    /**
     * Runs before each test so a server error set in AppDriver by an earlier test does not carry
     * over.
     */
    @Before
    public void setUp() {
        AppDriver.serverError.set(null);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * JUnit runs this after every test, including failed ones, so the locale reset also happens
     * when a test fails.
     */
    @After
    public void tearDown() {
        // LocaleChanger makes its choice the JVM default; later tests start from the device's.
        Locale.setDefault(Locale.US);
    }

    /**
     * Job 45: three options; the choice is stored and shown again, and Utils.wantsToPlayNetworkStatus,
     * which the feed asks before it plays a card, follows it on mobile data and on Wi-Fi.
     */
    @Test
    public void autoPlayChoiceIsStoredAndDecidesFeedPlayback() {
        MainActivity main = startToHome();
        Activity preferences = openFromDrawer(main, MenuViewBinder.Type.PREFERENCES);
        Activity autoPlay = tapToScreen(preferences.findViewById(R.id.layout_auto_play));
        RecyclerView options = autoPlay.findViewById(R.id.recycler_view);
        // Row texts must match the resource array in order; rowTexts reads only the attached rows,
        // so the w360dp-h640dp screen set on the class keeps all three options laid out.
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.item_auto_play_text_ids)), rowTexts(options, R.id.item_title));
        assertTrue("mobile data and Wi-Fi by default", radio(options, 0).isSelected());
        // Makes mobile data the active connection; wantsToPlayNetworkStatus decides from the
        // stored choice together with this connection type.
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(Utils.wantsToPlayNetworkStatus());

        // Row 1 is Wi-Fi only; the toast is read from Robolectric's record of the latest toast.
        tap(options.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("Autoplay setting saved", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(radio(options, 1).isSelected());
        assertFalse(radio(options, 0).isSelected());
        assertFalse("Wi-Fi only: no autoplay on mobile data", Utils.wantsToPlayNetworkStatus());
        // The choice stays Wi-Fi only; only the connection changes, and playback is allowed again.
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(Utils.wantsToPlayNetworkStatus());

        // A new Preferences screen, so the selected radio must come from the stored value and not
        // from the earlier screen's state.
        Activity later = openFromDrawer(main, MenuViewBinder.Type.PREFERENCES);
        RecyclerView again = tapToScreen(later.findViewById(R.id.layout_auto_play)).findViewById(R.id.recycler_view);
        assertTrue("the choice is shown again", radio(again, 1).isSelected());
        // Row 2 turns autoplay off; the network is still Wi-Fi from above, so a false result shows
        // that off overrides Wi-Fi.
        tap(again.findViewHolderForAdapterPosition(2).itemView);
        assertFalse("off: no autoplay even on Wi-Fi", Utils.wantsToPlayNetworkStatus());
    }

    /** Job 46: five languages; new screens show the chosen one's text and later requests send it as lang. */
    @Test
    public void chosenLanguageIsUsedByNewScreensAndLaterRequests() {
        MainActivity main = startToHome();
        Activity preferences = openFromDrawer(main, MenuViewBinder.Type.PREFERENCES);
        Activity languages = tapToScreen(preferences.findViewById(R.id.layout_language));
        RecyclerView list = languages.findViewById(R.id.language_view);
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.language_item_text_ids)), rowTexts(list, R.id.language_item_text));
        // English sits at position 1 of the list and Korean at 0, the order of the resource array.
        assertTrue("English is in use", check(list, 1).isSelected());

        // The tap goes to the language_item_layout view inside the row, not to the row's itemView.
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.language_item_layout));
        // Choosing Korean stores the code "ko" under the selected-language preference key.
        assertEquals("ko", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.pref_key_selected_language), null));
        assertTrue(check(list, 0).isSelected());
        assertFalse(check(list, 1).isSelected());

        // The notices screen is opened after the change, so its resources carry the Korean locale
        // while the screens opened earlier keep theirs.
        Activity notices = openFromDrawer(main, MenuViewBinder.Type.NOTICE);
        assertEquals("ko", notices.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("공지사항", text(notices, R.id.title));
        RecyclerView rows = notices.findViewById(R.id.recycler_view);
        // The rows arrive from the server later, so the test waits for the Korean row before
        // checking that the English one is absent.
        await(() -> rowWithText(rows, "서비스 안내") != null);
        assertNull("only the Korean notices", rowWithText(rows, "Welcome"));

        // Japanese next: the Preferences rows read in Japanese.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the drawer menu takes taps again after 600 ms
        // Position 2 is Japanese, as the Japanese texts asserted below show.
        Activity languagesAgain = tapToScreen(openFromDrawer(main, MenuViewBinder.Type.PREFERENCES).findViewById(R.id.layout_language));
        RecyclerView again = languagesAgain.findViewById(R.id.language_view);
        tap(again.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.language_item_layout));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Activity preferencesAgain = openFromDrawer(main, MenuViewBinder.Type.PREFERENCES);
        // A Preferences screen built after the change reads its labels in Japanese.
        assertEquals("言語", text(preferencesAgain, R.id.language_text));
        assertEquals("動画の自動再生", text(preferencesAgain, R.id.auto_play_text));
    }

    /** Job 48: the notices list from the server, and a notice's detail. */
    @Test
    public void noticesListAndDetail() {
        MainActivity main = startToHome();
        Activity notices = openFromDrawer(main, MenuViewBinder.Type.NOTICE);
        RecyclerView rows = notices.findViewById(R.id.recycler_view);
        await(() -> rowWithText(rows, "Welcome") != null);
        // The server's two notices, in the order it gives them.
        assertEquals(Arrays.asList("Welcome", "Maintenance"), rowTexts(rows, R.id.notice_text));
        // The list's date text is kept so the detail screen can be checked to show the same
        // formatted date.
        String date = ((TextView) rowWithText(rows, "Welcome").findViewById(R.id.date_text)).getText().toString();

        Activity detail = tapToScreen(rowWithText(rows, "Welcome"));
        assertEquals("Welcome", text(detail, R.id.notice_title));
        assertEquals(date, text(detail, R.id.notice_date));
        // The detail passes the notice's HTML to the WebView through loadDataWithBaseURL and does
        // not load a URL, so the data string itself is compared.
        assertEquals("<p>New features are here.</p>", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
    }

    /** Job 49: the FAQ list from the server, and an answer. */
    @Test
    public void faqListAndAnswer() {
        MainActivity main = startToHome();
        Activity faq = openFromDrawer(main, MenuViewBinder.Type.FAQ);
        RecyclerView rows = faq.findViewById(R.id.recycler_view);
        await(() -> rowWithText(rows, "How do I record?") != null);
        // Three FAQ rows in server order; the answer of the second is checked below.
        assertEquals(Arrays.asList("How do I record?", "How do I upload?", "What is an AR zone?"), rowTexts(rows, R.id.notice_text));

        Activity answer = tapToScreen(rowWithText(rows, "How do I upload?"));
        assertEquals("How do I upload?", text(answer, R.id.notice_title));
        // As with notices, the answer HTML is handed to the WebView as data.
        assertEquals("Record, then tap Upload.", shadowOf((WebView) answer.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
    }

    /** Job 50: a guest is sent to sign in; a member checks the e-mail and sends title and content. */
    @Test
    public void inquiryNeedsLoginAndIsSent() throws Exception {
        AppDriver.installBrowser();
        MainActivity main = startToHome();
        // Anything started while the app came up is discarded, so the peek below sees only what
        // the menu tap starts.
        drainStarted();
        tapMenu(main, MenuViewBinder.Type.QUESTION);
        // peekNextStartedActivity waits without removing the intent; getNextStartedActivity on the
        // next line takes it off the queue.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // A guest tapping Inquiry gets an intent carrying an authIntent extra instead of the
        // inquiry form.
        assertNotNull("the sign-in page, not the inquiry", shadowOf(app).getNextStartedActivity().getParcelableExtra("authIntent"));

        AppDriver.signInAsNewMember(main);
        String email = AccountManager.getInstance().getEmail(app);
        Activity question = openFromDrawer(main, MenuViewBinder.Type.QUESTION);
        EditText emailField = question.findViewById(R.id.signup_email_edit_text);
        // The form is filled with the signed-in account's e-mail.
        assertEquals(email, emailField.getText().toString());
        // The button stays disabled until the keyboard's Done has checked the address, even when
        // it is already valid.
        assertFalse(question.findViewById(R.id.question_button).isEnabled());
        done(emailField);
        assertTrue(question.findViewById(R.id.question_button).isEnabled());
        // An address edited into an invalid one takes the button back until it is valid again.
        emailField.setText("not-an-address");
        done(emailField);
        assertFalse(question.findViewById(R.id.question_button).isEnabled());
        emailField.setText(email);
        done(emailField);
        assertTrue(question.findViewById(R.id.question_button).isEnabled());

        Activity write = tapToScreen(question.findViewById(R.id.question_button));
        View send = write.findViewById(R.id.right_button);
        // The right-hand title-bar button is the send button; it starts disabled while both fields
        // are empty.
        assertEquals(app.getString(R.string.menu_inquiry_00007), ((TextView) send).getText().toString());
        assertFalse(send.isEnabled());
        // The content first, the title last; the counter counts the content.
        ((EditText) write.findViewById(R.id.question_content_edit_text)).setText("My video stays at 99%.");
        ((EditText) write.findViewById(R.id.question_title_edit_text)).setText("Upload stuck");
        // The counter counts only the content: "My video stays at 99%." is 22 characters, so it
        // reads 22/500 and the title's 12 characters do not count.
        assertEquals("22/500", text(write, R.id.byte_count_text));
        assertTrue(send.isEnabled());
        // The phone turns before sending: the form comes back filled, for the same e-mail.
        write = AppDriver.recreateScreen();
        send = write.findViewById(R.id.right_button);
        assertEquals("Upload stuck", text(write, R.id.question_title_edit_text));
        assertTrue(send.isEnabled());
        // The size before sending is the index the new inquiry takes in the server's list.
        int before = StubServer.model().questions().size();
        tap(send);
        // Success is shown as a dialog holding the app's sent message.
        await(() -> dialogText().contains(app.getString(R.string.menu_inquiry_00008)));

        JsonObject sent = StubServer.model().questions().get(before);
        assertEquals(email, sent.get("email").getAsString());
        assertEquals("Upload stuck", sent.get("title").getAsString());
        assertEquals("My video stays at 99%.", sent.get("content").getAsString());
        // "en" because tearDown resets the default locale to US and no language was chosen in this
        // test.
        assertEquals("en", sent.get("lang").getAsString());
        // The inquiry's sub field is the signed-in user's idx.
        assertEquals(AccountManager.getInstance().getUserIdx(app), sent.get("sub").getAsString());
        // Advances fake time by 2.1 s so the form's timed close can run.
        settle(2100);
        assertTrue("the form closes", write.isFinishing());
    }

    /** Job 50, a mistake: a malformed e-mail shows the app's message and the form stays closed. */
    @Test
    public void inquiryRejectsMalformedEmail() throws Exception {
        MainActivity main = startToHome();
        AppDriver.signInAsNewMember(main);
        Activity question = openFromDrawer(main, MenuViewBinder.Type.QUESTION);
        EditText emailField = question.findViewById(R.id.signup_email_edit_text);
        // "member@example" has no dot in its domain part, and this address gets the invalid-e-mail
        // message.
        emailField.setText("member@example");
        done(emailField);
        // The error text sits under the field and the next button stays disabled.
        assertEquals(app.getString(R.string.inquiry_invalidate_email), text(question, R.id.signup_email_edit_error_text));
        assertFalse(question.findViewById(R.id.question_button).isEnabled());
    }

    /** Job 51: each document's revisions come from the terms host; the chosen one opens in the WebView. */
    @Test
    public void termsRevisionIsChosenAndShown() throws Exception {
        MainActivity main = startToHome();
        Activity policies = openFromDrawer(main, MenuViewBinder.Type.POLICY);
        RecyclerView rows = policies.findViewById(R.id.terms_policies_rv);
        // The three documents come from a resource array, in its order.
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.terms_policies_item_text_ids)), rowTexts(rows, R.id.terms_policies_text));

        Activity terms = tapToScreen(rows.findViewHolderForAdapterPosition(0).itemView);
        WebView web = terms.findViewById(R.id.webview);
        TextView dropdown = terms.findViewById(R.id.dropdown_button);
        // The revisions are fetched first, so the WebView has no URL until they arrive.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(app.getString(R.string.menu_policy_00001), text(terms, R.id.title));
        assertEquals("the latest revision first", "2024-02-01", dropdown.getText().toString());
        // The newest revision is AGREEMENT_2 and is loaded with dark=true in the query.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/terms/AGREEMENT_2.html?dark=true"));

        // The dropdown's container holds one child per revision; here two, newest first.
        ViewGroup revisions = terms.findViewById(R.id.date_container);
        assertEquals(2, revisions.getChildCount());
        tap(dropdown);
        // Opening the dropdown and tapping its second child picks the older revision, which
        // changes both the label and the loaded page.
        tap(revisions.getChildAt(1));
        assertEquals("2024-01-01", dropdown.getText().toString());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/terms/AGREEMENT_1.html?dark=true"));
        // The page is fetched over HTTP from the same URL to check what the WebView would show.
        assertTrue(body(url).contains("<h1>AGREEMENT</h1><p>Revision 1</p>"));

        drainStarted();
        // A link inside the terms page is not loaded in the WebView: the client returns true and
        // opens it with ACTION_VIEW in a browser.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://vendor.example/privacy"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://vendor.example/privacy", browser.getDataString());
    }

    /**
     * Job 55: the code is checked live, inserted, and the ribbons the server paid are shown; Close
     * returns home and closes the drawer. The server keeps the claim: the same code again is refused.
     */
    @Test
    public void couponCodeIsCheckedInsertedAndPaid() {
        MainActivity main = startToHome();
        Activity page = openFromDrawer(main, MenuViewBinder.Type.COUPONCODE);
        // Insert is disabled while the field is empty.
        assertFalse(page.findViewById(R.id.insert_button).isEnabled());
        // enterCode sets the text and presses Done, which starts the live check against the
        // server.
        enterCode(page, "ARZONE2");
        // The error text also carries the positive answer; here it reads that the code can be
        // registered.
        await(() -> text(page, R.id.coupon_code_error_text).equals(app.getString(R.string.ar_zone_answer_registryable_code)));
        assertTrue(page.findViewById(R.id.insert_button).isEnabled());

        tap(page.findViewById(R.id.insert_button));
        // The result is shown on the same activity: the ribbon count view appears in it after the
        // server's answer.
        await(() -> page.findViewById(R.id.txt_Ribbon_Count) != null);
        // The phone turns on the result page: it comes back with the ribbons and without Back.
        Activity paid = AppDriver.recreateScreen();
        // ARZONE2 pays 200 ribbons, formatted into the payment string.
        assertEquals(String.format(app.getString(R.string.ar_zone_answer_payment_ribbon), "200"), text(paid, R.id.txt_Ribbon_Count));
        assertEquals(app.getString(R.string.ar_zone_guide_compensation_content), text(paid, R.id.title));
        assertEquals(View.INVISIBLE, paid.findViewById(R.id.back_button).getVisibility());

        tap(paid.findViewById(R.id.btn_close));
        assertTrue("the page closes", paid.isFinishing());
        assertTrue(MainActivity.isDrawerOpenedFromCouponCode);
        // Robolectric does not resume home when the coupon page finishes, so the test calls
        // onResume itself, where home checks the flag.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // 300 ms of fake time lets home finish closing the drawer and clear the flag.
        settle(300);
        assertFalse("home closed the drawer it was opened from", MainActivity.isDrawerOpenedFromCouponCode);

        Activity again = openFromDrawer(main, MenuViewBinder.Type.COUPONCODE);
        enterCode(again, "ARZONE2");
        // The live check still enables Insert for the used code; the refusal only comes from the
        // insert request.
        await(() -> again.findViewById(R.id.insert_button).isEnabled());
        tap(again.findViewById(R.id.insert_button));
        await(() -> dialogText().contains(app.getString(R.string.exception_00001)));
        // The result view never appears, so no second payment was shown.
        assertNull("no second payment", again.findViewById(R.id.txt_Ribbon_Count));
    }

    /** Job 55, a mistake: an unknown code is reported invalid and cannot be inserted. */
    @Test
    public void unknownCouponCodeIsInvalid() {
        MainActivity main = startToHome();
        Activity page = openFromDrawer(main, MenuViewBinder.Type.COUPONCODE);
        enterCode(page, "NOPE123");
        // An unknown code gets the invalid-code text and Insert stays disabled.
        await(() -> text(page, R.id.coupon_code_error_text).equals(app.getString(R.string.ar_zone_answer_invalidate_code)));
        assertFalse(page.findViewById(R.id.insert_button).isEnabled());
    }

    /** Job 40: the full-screen share button opens a chooser with the post's landing URL. */
    @Test
    public void shareButtonOffersTheLandingUrl() {
        MainActivity main = startToHome();
        PageSwipeActivity player = openFirstCard(main);
        // The player stores the post's id as the video view's tag; openFirstCard waits until it is
        // set.
        String postId = (String) player.findViewById(R.id.post_fullscreen_video_view).getTag();

        // Started activities are emptied so the next one taken is the chooser that this share tap
        // starts.
        drainStarted();
        tap(player.findViewById(R.id.post_share_button));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.home_timeline_share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.sharer_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The landing URL is built from the server host and the post id, as the app is expected to
        // build it.
        String landing = "https://" + StubServer.host() + "/posts/" + postId;
        // The share text is the sharer string formatted with the landing URL and two empty
        // arguments.
        assertEquals(app.getString(R.string.sharer_content_with_landingurl, landing, "", ""), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("href=\"" + landing + "\""));
    }

    /**
     * Job 40, the server's answer "private": My Page loads the owner's uploads; on their list cards
     * (reached by their locate key, no screen opens them) Share on the private post shows "hidden",
     * and confirming removes the card.
     */
    @Test
    public void privatePostIsHiddenFromTheListCardSheet() throws Exception {
        MainActivity main = startToHome();
        // A member with uploads, one of them the private "Rainy day" post.
        AppDriver.signInAs(main, "mina@example.com", "password1");
        String mina = AccountManager.getInstance().getUserIdx(app);
        Fragment community = main.getSupportFragmentManager().findFragmentByTag("COMMUNITY_FRAGMENT");
        // Tab 4 of the community tabs loads the signed-in user's page posts into ModelManager.
        tap(((TabLayout) community.getView().findViewById(R.id.tabs)).getTabAt(4).view);
        await(() -> ModelManager.getInstance().getUserPagePosts(mina) != null
                && !ModelManager.getInstance().getUserPagePosts(mina).getItems().isEmpty());
        // Builds the intent that opens the uploaded-posts list cards directly: the class array
        // gives each extra's type, the object array its value, and the key selects the locate
        // mode.
        Intent locate = ActivityHelper.createActivityIntent(main, SecondDepthActivity.class,
                new Class[]{Integer.class, Integer.class, Integer.class, String.class, String.class, String.class, String.class, String.class},
                new Object[]{null, 0, 1, "mina", mina, "", "", ""}, "locateToUploadedListPosts", 1);
        // setup drives the activity through create, start and resume so its list is bound.
        Activity cards = Robolectric.buildActivity(SecondDepthActivity.class, locate).setup().get();
        RecyclerView list = cards.findViewById(R.id.recycler_view);
        List<?> posts = ModelManager.getInstance().getUserPagePosts(mina).getItems();
        int rainy = 0;
        while (!((Post) posts.get(rainy)).getContent().startsWith("Rainy day")) rainy++;
        int count = list.getAdapter().getItemCount();
        list.scrollToPosition(rainy);
        // settle(0) runs the pending layout so the holder at that position exists.
        settle(0);
        View card = list.findViewHolderForAdapterPosition(rainy).itemView;
        assertEquals("Rainy day #daily", ((TextView) card.findViewById(R.id.post_content_text)).getText().toString());

        // Emptied here so the null check below proves no share chooser started.
        drainStarted();
        tap(card.findViewById(R.id.post_menu_button));
        // share_item2 is the share entry of the card's menu sheet; for this post the server's
        // answer is that it is private.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_item2));
        await(() -> dialogText().contains(app.getString(R.string.notify_hidden_post)));
        assertNull("no chooser", shadowOf(app).getNextStartedActivity());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text));
        // Confirming the hidden-post dialog removes the card from the adapter and the post from
        // the model list.
        await(() -> list.getAdapter().getItemCount() == count - 1);
        assertTrue(posts.stream().noneMatch(p -> ((Post) p).getContent().startsWith("Rainy day")));
    }

    /**
     * Job 40, the helpers nothing calls yet: the link sharers of utils/sharer with a feed post, and
     * DynamicLinkHelper's short link (shown as text and QR code, shared through a chooser, and
     * resolving back to its code).
     */
    @Test
    public void sharersAndDynamicShortLink() throws Exception {
        MainActivity main = startToHome();
        // The first post of the home feed's data store, whose idx forms its landing URL.
        Post post = (Post) ((MainKeyWordSortingAdapter) homeFeed(main).getAdapter()).getCurrentDataStore().getItems().get(0);
        String landing = "https://" + StubServer.host() + "/posts/" + post.getIdx();
        View anchor = main.findViewById(R.id.main_container);
        drainStarted();

        // The link sharer puts the landing URL on the clipboard as the first clip item.
        PostSharer.startShare(main, anchor, PostSharer.Type.LINK, post);
        assertEquals(landing, ((ClipboardManager) app.getSystemService(ClipboardManager.class)).getPrimaryClip().getItemAt(0).getText().toString());

        // The message sharer starts an smsto: intent whose sms_body holds the landing URL.
        PostSharer.startShare(main, anchor, PostSharer.Type.MESSAGE, post);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("smsto:"), sms.getData());
        assertTrue(sms.getStringExtra("sms_body").contains(landing));

        // The e-mail sharer starts a chooser wrapping an ACTION_SENDTO mailto intent.
        PostSharer.startShare(main, anchor, PostSharer.Type.EMAIL, post);
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(landing));

        // No KakaoTalk app is installed, so the sharer shows an app-missing overlay and starts
        // nothing.
        PostSharer.startShare(main, anchor, PostSharer.Type.KAKAO, post);
        settle(0);
        assertEquals(app.getString(R.string.app_missing_text, app.getString(R.string.kakao)), overlayText());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The link domain, the web base and the path under which the code is placed.
        DynamicLinkHelper links = new DynamicLinkHelper(main).set("https://example.page.link", "https://web.appservice.example", "C/A/");
        ImageView qr = new ImageView(main);
        TextView shortText = new TextView(main);
        links.createDynamicLink(qr, shortText, "ARZONE1");
        // settle(0) runs the callbacks posted when the short link is ready, which fill the text
        // and the QR image.
        settle(0);
        String shortLink = shortText.getText().toString();
        assertTrue(shortLink, shortLink.startsWith("https://example.page.link/"));
        // The QR image is decoded back and must carry the same short link as the text.
        assertEquals(shortLink, readQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        links.shareDynamicLink("ARZONE1");
        settle(0);
        Intent shared = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String sharedLink = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(sharedLink, sharedLink.startsWith("https://example.page.link/"));

        // A plain activity opened with the shared link stands for the user tapping it.
        Activity opened = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(sharedLink))).setup().get();
        AtomicReference<String> code = new AtomicReference<>();
        new DynamicLinkHelper(opened).setListener(new DynamicLinkListener() {
            @Override
            public void onReceivedEventFromDeepLink(boolean tooLowVersion, String pageName, String category) {
                // The code arrives as the category argument of the deep-link event.
                code.set(category);
            }

            @Override
            public void onStatusFromDeepLink(boolean status) {
            }

            @Override
            public void onFailureFromDeepLink(Exception e) {
            }
        }).handleDeepLink();
        await(() -> code.get() != null);
        assertEquals("ARZONE1", code.get());
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The user opens the drawer with the hamburger and taps the menu item of that type. */
    private void tapMenu(MainActivity main, int type) {
        // 700 ms covers the 600 ms in which the drawer menu ignores taps after the previous one.
        settle(700);
        tap(main.findViewById(R.id.hamburger_button));
        RecyclerView menu = main.findViewById(R.id.slider_menu_recycler_view);
        // The menu type number is used as the row's adapter position, so each type must match its
        // row; scrolling first makes the row's holder exist.
        menu.scrollToPosition(type);
        // Lets the drawer open and the scroll lay the row out before it is tapped.
        settle(700);
        tap(menu.findViewHolderForAdapterPosition(type).itemView);
    }

    private Activity openFromDrawer(MainActivity main, int type) {
        // Emptying the record first makes nextScreen take the screen this tap starts and not an
        // earlier one.
        drainStarted();
        tapMenu(main, type);
        return nextScreen();
    }

    private Activity tapToScreen(View view) {
        drainStarted();
        tap(view);
        return nextScreen();
    }

    /** Taps a card of the home feed and shows the full-screen player it opens. */
    private PageSwipeActivity openFirstCard(MainActivity main) {
        RecyclerView feed = homeFeed(main);
        View card = null;
        // The first attached feed row holding content_text; rows without it are skipped.
        for (int i = 0; i < feed.getChildCount() && card == null; i++) card = feed.getChildAt(i).findViewById(R.id.content_text);
        assertNotNull("a feed card", card);
        PageSwipeActivity player = (PageSwipeActivity) tapToScreen(card);
        // The player binds its video view after opening, so the wait covers both the view and its
        // tag.
        await(() -> player.findViewById(R.id.post_fullscreen_video_view) != null
                && player.findViewById(R.id.post_fullscreen_video_view).getTag() != null);
        return player;
    }

    private static void tap(View view) {
        // A click on a disabled view would do nothing quietly; the assertion makes the test fail
        // at the step instead.
        assertTrue("enabled: " + view, view.isEnabled());
        view.performClick();
        // Runs the work the click posted to the main looper before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settle(long ms) {
        // Advances the main looper's fake clock by that many milliseconds and runs what falls due;
        // 0 runs only what is due now.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void drainStarted() {
        // Each getNextStartedActivity call removes one recorded intent, so the loop ends when the
        // record is empty and later reads see only newer starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // started before this step
        }
    }

    /** The keyboard's Done on a field. */
    private static void done(EditText field) {
        // Focus first, then the Done action, as the keyboard would; idling runs the listeners'
        // posted work.
        field.requestFocus();
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enterCode(Activity page, String code) {
        // The same field for every coupon check; the code then goes through done so the check
        // runs.
        EditText field = page.findViewById(R.id.coupon_code_edit_text);
        field.requestFocus();
        field.setText(code);
        done(field);
    }

    private void network(int type) {
        // A connected NetworkInfo of that type with subtype 0 and available true, set as the
        // active network that Utils reads.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private static String text(Activity activity, int id) {
        // Fails with a cast or null error if the id is missing or not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View radio(RecyclerView list, int position) {
        // The holder at that position must be attached, or this throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.radio_image);
    }

    private static View check(RecyclerView list, int position) {
        // The language rows mark the chosen one on their language_item_image view.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.language_item_image);
    }

    private static List<String> rowTexts(RecyclerView list, int id) {
        // Only attached rows are read, in layout order; rows without that id are skipped and rows
        // scrolled away are missed.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    /** The row (a direct child of the list) showing this text, or null. */
    private static View rowWithText(RecyclerView list, String text) {
        // The first matching row in layout order; shows searches the row's whole subtree.
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    private static boolean shows(View v, String text) {
        // Exact string equality, unlike findText in the push tests, and with no visibility check.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** All the texts of the latest dialog, one a line ("" with no dialog). */
    private static String dialogText() {
        // Only the latest dialog is read; if it is hidden the result is empty even when an older
        // dialog is still showing.
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        if (d != null && d.isShowing()) texts(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Depth-first order; EditText and Button are TextViews, so their texts are included.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The text of the app's newest toast overlay (CustomToast adds its view to the window manager). */
    private String overlayText() {
        // The overlay is taken as the last view added to the window manager; with none added,
        // get(-1) throws.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        TextView text = views.get(views.size() - 1).findViewById(R.id.text);
        return text.getText().toString();
    }

    /** What the WebView would load from that URL. */
    private static String body(String url) throws Exception {
        // The same HTTP helper the app's requests go through; a status other than 200 fails the
        // test.
        HttpURLConnection c = http("GET", url, null);
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String readQr(Bitmap bitmap) throws Exception {
        // getPixels fills the array row by row in ARGB, the layout RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white; decode throws NotFoundException if
        // no QR code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
