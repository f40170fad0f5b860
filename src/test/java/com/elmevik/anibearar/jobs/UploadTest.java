package com.elmevik.anibearar.jobs;

import static com.elmevik.anibearar.AppDriver.await;
import static com.elmevik.anibearar.AppDriver.signInAsNewMember;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.AppDriver;
import com.elmevik.anibearar.MainActivity;
import com.elmevik.anibearar.R;
import com.elmevik.anibearar.ScreenRecordUnityPlayerActivity;
import com.elmevik.anibearar.SecondDepthActivity;
import com.elmevik.anibearar.SelectVideoActivity;
import com.elmevik.anibearar.adapters.channel.ChannelUploadAdapter;
import com.elmevik.anibearar.adapters.post.MainKeyWordSortingAdapter;
import com.elmevik.anibearar.adapters.AbstractLoadMoreAdapter;
import com.elmevik.anibearar.adapters.post.MyVideoAdapter;
import com.elmevik.anibearar.adapters.utils.AdapterLoadData;
import com.elmevik.anibearar.adapters.viewholders.MyVideoList.MyVideoListViewHolder;
import com.elmevik.anibearar.adapters.viewholders.MyVideos.MyVideoViewHolder;
import com.elmevik.anibearar.dao.VimeoDAO;
import com.elmevik.anibearar.fragments.MyVideoListFragment;
import com.elmevik.anibearar.fragments.postwrite.PostNewWriteFragment;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.models.AbstractIdxModel;
import com.elmevik.anibearar.models.LocalPost;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.services.PostUploadService;
import com.elmevik.anibearar.ui.widgets.VideoView;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.facebook.FacebookSdk;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Issue 12: writing and uploading posts (job 31), background uploads on My Page (job 32), My Videos
 * (job 37), the full-screen list of my videos (job 38) and saving one's own post's video (job 16).
 * The test plays the hosts: the system starting the upload service, the overlay-permission
 * settings page, the gallery handing over a video, the media decoder and the media scanner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = UploadTest.MediaScanner.class)
public class UploadTest {
    private Application app;

    @Before
    public void setUp() {
        AppDriver.serverError.set(null);
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps the app's statics and the shared storage of the tests before: a fresh
        // install starts with neither, no videos of its own nor any saved to the gallery.
        newProcessMemory();
        deleteTree(app.getExternalMediaDirs()[0]);
        deleteTree(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ValdaVo"));
    }

    /**
     * Job 31 on the encoding service: My Videos → Select → the write screen, another video picked
     * from its grid, a caption with tags, public; the overlay permission granted in the system's
     * settings; PostUploadService uploads it and My Page, then the feed, show the post.
     */
    @Test
    public void writeAndPublishThroughTheEncodingService() throws Exception {
        MainActivity main = AppDriver.startToHome();
        signInAsNewMember(main);
        File earlier = saveRecording("valdavo-1000", 1_000_000L, 3);
        saveRecording("valdavo-2000", 2_000_000L, 5);

        tapBottomTab(main, 1);
        TextView select = main.findViewById(R.id.right_text);
        assertEquals(main.getString(R.string.select), select.getText().toString());
        select.performClick();
        SecondDepthActivity write = (SecondDepthActivity) open(next());

        // The bottom grid offers the other video; picking it replaces the one from My Videos.
        write.findViewById(R.id.showing_image).performClick();
        RecyclerView grid = write.findViewById(R.id.bottom_recyclerview);
        waitFor(() -> grid.getChildCount() == 2);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail).performClick();
        idle();

        EditText caption = write.findViewById(R.id.post_write_content_edit_text);
        caption.setText("Morning walk #cat #sun");
        assertEquals("22/100", ((TextView) write.findViewById(R.id.byte_count_text)).getText().toString());
        write.findViewById(R.id.post_write_privacy_switch).performClick();
        waitFor(() -> write.findViewById(R.id.public_container).isEnabled());
        write.findViewById(R.id.public_container).performClick();
        idle();
        assertTrue(write.findViewById(R.id.post_write_privacy_switch).isSelected());

        // Oreo and later: without the overlay permission the app opens the system's settings page.
        ShadowSettings.setCanDrawOverlays(false);
        write.findViewById(R.id.right_button).performClick();
        Intent settings = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(write).receiveResult(settings, Activity.RESULT_OK, null);
        waitFor(() -> write.findViewById(R.id.upload_start_container).getVisibility() == View.VISIBLE);
        Intent start = uploadStarted();

        long row = runUploadService(start);
        assertNull("the upload finished", ModelManager.getInstance().getUploadNotification(row));

        // After the upload animation the app opens My Page.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity myPage = (MainActivity) open(next());
        ChannelUploadAdapter uploads = myUploads(myPage);
        waitFor(() -> !uploads.getCurrentDataStore().getItems().isEmpty());
        Post mine = (Post) uploads.getCurrentDataStore().getItems().get(0);
        assertEquals("Morning walk #cat #sun", mine.getContent());
        assertTrue(mine.isPostPublic());
        assertArrayEquals(Files.readAllBytes(earlier.toPath()), fetchVideo(mine.getVideoUrl()));

        tapBottomTab(myPage, 0);
        waitFor(() -> AppDriver.homeFeed(myPage) != null && AppDriver.homeFeed(myPage).getAdapter() instanceof MainKeyWordSortingAdapter
                && !((MainKeyWordSortingAdapter) AppDriver.homeFeed(myPage).getAdapter()).getCurrentDataStore().getItems().isEmpty());
        List<AbstractIdxModel> feed = ((MainKeyWordSortingAdapter) AppDriver.homeFeed(myPage).getAdapter()).getCurrentDataStore().getItems();
        assertEquals(mine.getIdx(), feed.get(0).getIdx());
    }

    /**
     * Job 31 on the other path, Vimeo (Utils.enableEncodingService() picks the encoding service, so
     * the app's VimeoDAO is run directly on a written post, as PostUploadService would run it):
     * ticket, multipart upload, status polls, files, thumbnail, /posts/v1/upload. The private post
     * shows on the member's My Page with the uploaded video and thumbnail.
     */
    @Test
    public void publishThroughVimeo() throws Exception {
        MainActivity main = AppDriver.startToHome();
        signInAsNewMember(main);
        File video = saveRecording("valdavo-3000", 3_000_000L, 4);
        String name = "valdavo-3000";
        LocalPost post = new LocalPost(app, 0, video.getPath(), new File(video.getParent(), name + ".json").getPath(),
                new File(video.getParent(), "thumbnails/" + name + "_1.jpg").getPath());
        post.setContent("Quiet evening #cat");
        post.setPostPublic(false);

        AtomicReference<Object> result = new AtomicReference<>();
        new VimeoDAO(app).startUploadPost(post, new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                result.set("posted");
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                result.set(errorCode);
            }
        });
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return result.get() != null;
        });
        assertEquals("posted", result.get());

        tapBottomTab(main, 4);
        ChannelUploadAdapter uploads = myUploads(main);
        waitFor(() -> !uploads.getCurrentDataStore().getItems().isEmpty());
        Post mine = (Post) uploads.getCurrentDataStore().getItems().get(0);
        assertEquals("Quiet evening #cat", mine.getContent());
        assertFalse(mine.isPostPublic());
        assertArrayEquals(Files.readAllBytes(video.toPath()), fetchVideo(mine.getVideoUrl()));
        assertTrue("the uploaded thumbnail: " + mine.getThumbnails().getJpg(), mine.getThumbnails().getJpg().contains("/video-img/"));
    }

    /**
     * Job 31, a harmless mistake: tapping Upload without a network connection shows the app's
     * network message; confirming it gives the buttons back, and nothing is uploaded.
     */
    @Test
    public void uploadWithoutANetworkShowsTheNetworkMessage() throws Exception {
        MainActivity main = AppDriver.startToHome();
        signInAsNewMember(main);
        saveRecording("valdavo-8000", 8_000_000L, 3);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);

        SecondDepthActivity write = writeAndUpload(main, "Offline #cat");
        View upload = write.findViewById(R.id.right_button);
        assertFalse(upload.isEnabled());
        tapDialog(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.exception_00001), R.id.confirm_text);
        assertTrue(upload.isEnabled());
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null)
            assertFalse(PostUploadService.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        assertTrue(ModelManager.getInstance().getUploadNotifications().isEmpty());
    }

    /**
     * Job 32: an upload still encoding shows as pending on My Page; the app's process then ends,
     * and on the next start the upload is rebuilt from the saved stage (SQLite local_post, secure
     * preferences) and resumes polling there until the post is published.
     */
    @Test
    public void pendingUploadResumesAfterARestart() throws Exception {
        MainActivity main = AppDriver.startToHome();
        signInAsNewMember(main);
        saveRecording("valdavo-6000", 6_000_000L, 3);
        writeAndUpload(main, "Rooftop #city");
        Intent start = uploadStarted();
        long row = start.getLongExtra(PostUploadService.KEY_LOCAL_POST_ROW_IDX, 0);
        Robolectric.buildService(PostUploadService.class, start).create().startCommand(0, 1);
        await(() -> ModelManager.getInstance().getUploadNotification(row) != null
                && ModelManager.getInstance().getUploadNotification(row).getUploadState() == 500);
        String encoding = ModelManager.getInstance().getUploadNotification(row).getPost().getVideoId();

        // After the upload animation My Page shows the upload as encoding (the next poll is 5 s away).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        MainActivity myPage = (MainActivity) open(next());
        RecyclerView uploads = uploadsList(myPage);
        waitFor(() -> uploads.findViewHolderForAdapterPosition(0) != null);
        assertEquals(myPage.getString(R.string.notify_encoding),
                ((TextView) uploads.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.upload_status_text)).getText().toString());

        // My Page's other lists have had their answers (none left on its way when the process ends).
        Fragment page = myPage.getSupportFragmentManager().findFragmentByTag("4");
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            RecyclerView list = f.getView() == null ? null : f.getView().findViewById(R.id.recycler_view);
            if (list == null || !(list.getAdapter() instanceof AbstractLoadMoreAdapter)) continue;
            AdapterLoadData<?> data = ((AbstractLoadMoreAdapter<?>) list.getAdapter()).getCurrentDataStore();
            waitFor(() -> !data.isLoading() && (data.getPageCount() > 1 || data.isAllLoaded()));
        }

        // The next start rebuilds the upload and polls the same encoding job until it is done.
        processEnds();
        MainActivity again = AppDriver.startToHome();
        tapBottomTab(again, 4);
        ChannelUploadAdapter list = myUploads(again);
        waitFor(() -> list.getCurrentDataStore().isAllLoaded() && !list.getCurrentDataStore().getItems().isEmpty());
        Post published = (Post) list.getCurrentDataStore().getItems().get(0);
        assertEquals("Rooftop #city", published.getContent());
        assertTrue("the video uploaded before the restart: " + published.getVideoUrl(), published.getVideoUrl().contains("/" + encoding + "/"));
        assertEquals("no upload rows left", 1, list.getItemCount());
    }

    /**
     * Job 32, with an error code the server returns: while the encoding service answers 503 two
     * uploads fail (the app's failure toast); My Page shows them as failed. Once it is back, Retry
     * (confirmed) resumes the first from its saved stage and publishes it; Delete (confirmed)
     * drops the second, which never reaches the server.
     */
    @Test
    public void failedUploadsAreRetriedOrDeletedOnMyPage() throws Exception {
        MainActivity main = AppDriver.startToHome();
        signInAsNewMember(main);
        saveRecording("valdavo-7000", 7_000_000L, 3);
        List<Long> rows = new ArrayList<>();
        StubServer.encodingUnavailable = true;
        try {
            for (String caption : new String[]{"First try #sun", "Second try #sun"}) {
                SecondDepthActivity write = writeAndUpload(main, caption);
                long row = runUploadService(uploadStarted());
                rows.add(row);
                assertEquals(200, ModelManager.getInstance().getUploadNotification(row).getUploadState());
                assertTrue(toastTexts(), toastTexts().contains(main.getString(R.string.notify_upload_canceled)));
                // The app's error dialog keeps the write screen; the user confirms it and goes back.
                tapDialog(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.exception_00001), R.id.confirm_text);
                write.onBackPressed();
                idle();
            }
        } finally {
            StubServer.encodingUnavailable = false;
        }
        tapBottomTab(main, 4);
        RecyclerView uploads = uploadsList(main);
        ChannelUploadAdapter list = (ChannelUploadAdapter) uploads.getAdapter();
        waitFor(() -> list.getCurrentDataStore().isAllLoaded() && uploads.findViewHolderForAdapterPosition(1) != null);
        assertEquals("two failed rows, no posts", 2, list.getItemCount());
        View first = uploads.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.retry_image).getVisibility());

        assertEquals("failed at the encoding check, after the file went up", 1,
                ModelManager.getInstance().getUploadNotification(rows.get(0)).getVideoDAO().getNetworkRequestIndex());
        first.findViewById(R.id.retry_image).performClick();
        tapDialog(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.notify_upload_isretry), R.id.yes_text);
        waitFor(() -> list.getCurrentDataStore().getItems().size() == 1 && list.getItemCount() == 2);
        assertEquals("First try #sun", ((Post) list.getCurrentDataStore().getItems().get(0)).getContent());

        waitFor(() -> uploads.findViewHolderForAdapterPosition(0) != null);
        uploads.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_button).performClick();
        tapDialog(LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.home_timeline_isdelete), R.id.yes_text);
        assertTrue(ModelManager.getInstance().getUploadNotifications().isEmpty());
        list.refresh();
        waitFor(() -> list.getCurrentDataStore().isAllLoaded() && list.getItemCount() == 1 && list.getCurrentDataStore().getItems().size() == 1);
        assertEquals("First try #sun", ((Post) list.getCurrentDataStore().getItems().get(0)).getContent());
    }

    /**
     * Job 37: the empty My Videos tab offers "Take"; a video picked from the gallery (through the
     * empty preview, then through the grid's first cell) is copied in with a thumbnail and plays;
     * a tap plays another; long-press starts multi-select and Delete removes the files after the
     * confirmation; the empty library's "Take" opens the AR camera.
     */
    @Test
    public void myVideosImportPlayDeleteAndTake() throws Exception {
        MainActivity main = AppDriver.startToHome();
        tapBottomTab(main, 1);
        RecyclerView grid = main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.recycler_view);
        MyVideoAdapter videos = (MyVideoAdapter) grid.getAdapter();
        TextView right = main.findViewById(R.id.right_text);
        waitFor(() -> main.getString(R.string.storage_move_to_take).equals(right.getText().toString()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_container).getVisibility());

        // The camera was allowed at the start, so the empty preview opens the gallery at once.
        main.findViewById(R.id.preview_image).performClick();
        File beach = galleryVideo("beach.mp4", 6);
        String first = pickFromGallery(main, beach);
        waitFor(() -> videos.getCurrentDataStore().getItems().size() == 1);
        assertArrayEquals(Files.readAllBytes(beach.toPath()), Files.readAllBytes(new File(first).toPath()));
        assertTrue(new File(new File(first).getParent(), "thumbnails/" + new File(first).getName().replace(".mp4", "_1.jpg")).isFile());
        assertEquals(main.getString(R.string.select), right.getText().toString());
        VideoView player = main.findViewById(R.id.video_view);
        waitFor(player::isPlaying);

        // The grid's first cell picks another one.
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        String second = pickFromGallery(main, galleryVideo("park.mp4", 4));
        waitFor(() -> videos.getCurrentDataStore().getItems().size() == 2);

        // A tap plays that video (items are newest first, after the first grid cell).
        waitFor(() -> grid.findViewHolderForAdapterPosition(2) != null);
        ((MyVideoViewHolder) grid.findViewHolderForAdapterPosition(2)).getThumbnail().performClick();
        idle();
        assertEquals(first, videos.getLastSelectedVideoPath());
        waitFor(player::isPlaying);

        // Long-press: multi-select with that video; a tap adds the other; Delete, confirmed.
        ((MyVideoViewHolder) grid.findViewHolderForAdapterPosition(2)).getThumbnail().performLongClick();
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) instanceof MyVideoViewHolder);
        ((MyVideoViewHolder) grid.findViewHolderForAdapterPosition(0)).getThumbnail().performClick();
        assertEquals(main.getString(R.string.menu_profile_00004), right.getText().toString());
        TextView delete = main.findViewById(R.id.right_second_button);
        assertEquals(main.getString(R.string.menu_profile_00009), delete.getText().toString());
        assertTrue(delete.isEnabled());
        delete.performClick();
        tapDialog(main.getString(R.string.storage_delete_file), R.id.delete_text);
        assertFalse(new File(first).exists());
        assertFalse(new File(second).exists());
        waitFor(() -> videos.getCurrentDataStore().getItems().isEmpty());
        assertEquals(main.getString(R.string.storage_move_to_take), right.getText().toString());

        right.performClick();
        Intent camera = next();
        assertEquals(ScreenRecordUnityPlayerActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(ScreenRecordUnityPlayerActivity.Type.TAKE, camera.getSerializableExtra(ScreenRecordUnityPlayerActivity.KEY_TAKE_OR_SHOP));
    }

    /** Job 37, a harmless mistake: a gallery video over 200 MB is refused with the app's message. */
    @Test
    public void myVideosRefuseAVideoOver200MB() throws Exception {
        MainActivity main = AppDriver.startToHome();
        tapBottomTab(main, 1);
        main.findViewById(R.id.preview_image).performClick();
        File big = new File(app.getCacheDir(), "long-take.mp4");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.write(mp4(600));
            file.setLength(201L * 1024 * 1024);
        }
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        idle();
        assertTrue(dialogTexts(), dialogTexts().contains(main.getString(R.string.storage_popup_capacity_limit)));
        File[] copied = new File(app.getExternalMediaDirs()[0], "videos").listFiles();
        assertTrue("nothing copied", copied == null || copied.length == 0);
    }

    /**
     * Job 38: My Videos' full-screen button opens the list of my videos (SelectVideoActivity) at the
     * selected video: Share hands the file to the share sheet, Download copies it to DCIM/ValdaVo,
     * Write opens the write screen for it, Delete removes it after the confirmation, Close leaves.
     */
    @Test
    public void fullScreenListOfMyVideos() throws Exception {
        MainActivity main = AppDriver.startToHome();
        signInAsNewMember(main);
        File older = saveRecording("valdavo-4000", 4_000_000L, 3);
        File newer = saveRecording("valdavo-5000", 5_000_000L, 5);
        tapBottomTab(main, 1);
        RecyclerView grid = main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.recycler_view);
        waitFor(() -> grid.findViewHolderForAdapterPosition(2) != null);
        ((MyVideoViewHolder) grid.findViewHolderForAdapterPosition(2)).getThumbnail().performClick();
        idle();
        main.findViewById(R.id.fullscreen_button).performClick();
        Intent listIntent = next();
        assertEquals(SelectVideoActivity.class.getName(), listIntent.getComponent().getClassName());
        SelectVideoActivity list = (SelectVideoActivity) open(listIntent);
        RecyclerView pages = fragment(list, MyVideoListFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> pages.findViewHolderForAdapterPosition(1) != null);
        MyVideoListViewHolder page = (MyVideoListViewHolder) pages.findViewHolderForAdapterPosition(1);
        assertEquals(older.getPath(), page.getMyVideo().getVideoPath());

        page.getShareImage().performClick();
        idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        page.getDownloadImage().performClick();
        idle();
        File saved = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ValdaVo"), older.getName());
        assertArrayEquals(Files.readAllBytes(older.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(list.getString(R.string.video_to_camera_roll_success), ShadowToast.getTextOfLatestToast());

        page.getWritePostImage().performClick();
        SecondDepthActivity write = (SecondDepthActivity) open(next());
        PostNewWriteFragment form = fragment(write, PostNewWriteFragment.class);
        assertNotNull("the write screen", form);
        assertEquals(older.getPath(), form.getArguments().getString(PostNewWriteFragment.KEY_VIDEO_PATH));

        page.getDeleteImage().performClick();
        tapDialog(list.getString(R.string.storage_delete_file), R.id.delete_text);
        assertFalse(older.exists());
        assertTrue(newer.exists());
        waitFor(() -> pages.getAdapter().getItemCount() == 1);

        waitFor(() -> pages.findViewHolderForAdapterPosition(0) != null);
        ((MyVideoListViewHolder) pages.findViewHolderForAdapterPosition(0)).getCloseImage().performClick();
        assertTrue(list.isFinishing());
    }

    /**
     * Job 16: on one of her own posts (opened from My Page) the member taps the down button; the
     * progress dialog shows while the ffmpeg stand-in turns the HLS stream into an MP4, which is
     * copied to DCIM/ValdaVo (the temporary file removed) and the "saved" dialog follows.
     */
    @Test
    public void saveOwnPostVideoToTheGallery() throws Exception {
        MainActivity main = AppDriver.startToHome();
        AppDriver.signInAs(main, "mina@example.com", "password1");
        tapBottomTab(main, 4);
        RecyclerView uploads = uploadsList(main);
        ChannelUploadAdapter mine = (ChannelUploadAdapter) uploads.getAdapter();
        waitFor(() -> !mine.getCurrentDataStore().getItems().isEmpty() && uploads.findViewHolderForAdapterPosition(0) != null);
        Post post = (Post) mine.getCurrentDataStore().getItems().get(0);
        // The device's player and ffmpeg both find the stream 10 s long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(post.getVideoUrl())), new ShadowMediaPlayer.MediaInfo(10_000, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(post.getVideoUrl().replace("https", "http"), new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        uploads.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();
        Activity player = open(next());
        waitFor(() -> shownDownButton(player) != null);
        VideoView video = (VideoView) find(player.getWindow().getDecorView(), R.id.post_fullscreen_video_view);
        waitFor(() -> video.isPlaying());

        shownDownButton(player).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        ProgressBar bar = progress.findViewById(R.id.progress_main);
        assertTrue(progress.isShowing());
        assertEquals(0, bar.getProgress());
        waitFor(() -> dialogTexts().contains(player.getString(R.string.ar_zone_guide_storage_complete_video)));
        assertFalse(progress.isShowing());
        assertEquals("the whole stream was converted", 100, bar.getProgress());

        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ValdaVo").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(fetchVideo(post.getVideoUrl()), Files.readAllBytes(saved[0].toPath()));
        assertFalse("the temporary copy is removed", new File(new File(app.getExternalMediaDirs()[0], "videos"), saved[0].getName()).exists());
    }

    // ---- the user's steps ---------------------------------------------------------------------

    /** The user taps a tab of the bottom bar (0 home, 1 My Videos, 4 My Page). */
    private static void tapBottomTab(MainActivity main, int position) {
        Fragment community = main.getSupportFragmentManager().findFragmentByTag("COMMUNITY_FRAGMENT");
        // The bottom bar, not the tabs of the page shown above it (My Page has its own).
        ViewGroup bar = (ViewGroup) community.getView().findViewById(R.id.container).getParent();
        TabLayout bottom = null;
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i).getId() == R.id.tabs) bottom = (TabLayout) bar.getChildAt(i);
        bottom.getTabAt(position).view.performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(String.valueOf(position)) != null
                && main.getSupportFragmentManager().findFragmentByTag(String.valueOf(position)).getView() != null);
    }

    /** The down button of the post shown full screen (only one's own posts have it). */
    private static View shownDownButton(Activity screen) {
        View found = find(screen.getWindow().getDecorView(), R.id.post_down_button);
        return found != null && found.isShown() ? found : null;
    }

    private static View find(View root, int id) {
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * My Videos → Select → the write screen: the caption, then Upload (the overlay permission is
     * given). Returns the write screen; the upload service has been started.
     */
    private SecondDepthActivity writeAndUpload(MainActivity main, String caption) {
        tapBottomTab(main, 1);
        main.findViewById(R.id.right_text).performClick();
        SecondDepthActivity write = (SecondDepthActivity) open(next());
        ((EditText) write.findViewById(R.id.post_write_content_edit_text)).setText(caption);
        ShadowSettings.setCanDrawOverlays(true);
        write.findViewById(R.id.right_button).performClick();
        idle();
        return write;
    }

    /** The uploads list of My Page (its first tab). */
    private static ChannelUploadAdapter myUploads(MainActivity main) {
        waitFor(() -> uploadsList(main) != null);
        return (ChannelUploadAdapter) uploadsList(main).getAdapter();
    }

    private static RecyclerView uploadsList(MainActivity main) {
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("4");
        if (page == null || page.getView() == null) return null;
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f.getView() == null) continue;
            RecyclerView list = f.getView().findViewById(R.id.recycler_view);
            if (list != null && list.getAdapter() instanceof ChannelUploadAdapter) return list;
        }
        return null;
    }


    /** The user taps the button of the shown dialog that says message. */
    private static void tapDialog(String message, int button) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(message)) {
                d.getWindow().getDecorView().findViewById(button).performClick();
                idle();
                return;
            }
        throw new AssertionError("no dialog says " + message + ": " + dialogTexts());
    }

    /** The texts of every dialog shown so far, newest last. */
    private static String dialogTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.getWindow() != null) sb.append(texts(d.getWindow().getDecorView()));
        return sb.toString();
    }

    /** The text of every shown TextView under root, one a line. */
    private static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        if (root == null || root.getVisibility() != View.VISIBLE) return "";
        if (root instanceof TextView) sb.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) sb.append(texts(((ViewGroup) root).getChildAt(i)));
        return sb.toString();
    }

    // ---- the hosts ----------------------------------------------------------------------------

    /**
     * The gallery the app's chooser opened hands over the user's video; the device's decoder knows
     * the copy the app makes of it (length, first frame), and the thumbnail is made. Returns the
     * copy's path.
     */
    private String pickFromGallery(Activity screen, File video) {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        Intent wanted = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, wanted.getAction());
        assertEquals("video/mp4", wanted.getType());
        File dir = new File(app.getExternalMediaDirs()[0], "videos");
        Set<String> before = new HashSet<>();
        if (dir.list() != null) before.addAll(Arrays.asList(dir.list()));
        PausedExecutorService decoder = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(decoder);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        File copy = null;
        for (File f : dir.listFiles()) if (f.isFile() && !before.contains(f.getName())) copy = f;
        assertNotNull("the video was copied into My Videos", copy);
        knowVideo(copy, 6000);
        decoder.runAll();
        ShadowPausedAsyncTask.overrideExecutor(null);
        idle();
        return copy.getPath();
    }

    /** The device's media framework can read the file: its length and first frame, and play it. */
    private void knowVideo(File video, int millis) {
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(video)), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** An MP4 in the gallery (the app's cache stands for its storage). */
    private File galleryVideo(String name, int seconds) throws Exception {
        File video = new File(app.getCacheDir(), name);
        Files.write(video.toPath(), mp4(seconds));
        return video;
    }

    /** The intent the app started PostUploadService with. */
    private Intent uploadStarted() {
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
            assertNotNull("the upload service was started", service);
        } while (service.getComponent() == null || !service.getComponent().getClassName().equals(PostUploadService.class.getName()));
        return service;
    }

    /**
     * The system runs the service with the intent; the clock moves on so the encoding polls (every
     * 5 s) run, until the upload is no longer pending. Returns the upload's row.
     */
    private static long runUploadService(Intent start) {
        Robolectric.buildService(PostUploadService.class, start).create().startCommand(0, 1);
        long row = start.getLongExtra(PostUploadService.KEY_LOCAL_POST_ROW_IDX, 0);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ModelManager.getInstance().getUploadNotification(row) == null
                    || ModelManager.getInstance().getUploadNotification(row).getUploadState() == 200;
        });
        return row;
    }

    /**
     * The system ends the app's process: its queued work, pending screen starts and in-memory state
     * (ModelManager, AccountManager) are gone; files, the database and preferences stay.
     */
    private void processEnds() {
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        while (shadowOf(app).getNextStartedService() != null) ;
        newProcessMemory();
    }

    /**
     * A new process's memory: no screens subscribed to the app's events, empty models and account
     * state, and the Facebook SDK holding this application (it initialises once per JVM here).
     */
    private static void newProcessMemory() {
        ReflectionHelpers.setStaticField(FacebookSdk.class, "applicationContext", RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ModelManager.getInstance().clear();
        ReflectionHelpers.setStaticField(AccountManager.class, "instance", ReflectionHelpers.callConstructor(AccountManager.class));
    }

    /** The states shown by the app's upload toasts now on screen. */
    private String toastTexts() {
        StringBuilder sb = new StringBuilder();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            sb.append(texts(v));
        return sb.toString();
    }

    /** The system's media scanner: it indexes each file, then reports it with its media-store Uri. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        private static long lastId;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                long id = ++lastId;
                if (callback != null)
                    new Handler(Looper.getMainLooper()).post(() ->
                            callback.onScanCompleted(path, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)));
            }
        }
    }

    /**
     * A recording saved to My Videos earlier, as the preview's "Save" leaves it: the video, its
     * metadata and its thumbnail, made at the given time.
     */
    private File saveRecording(String name, long madeAt, int seconds) throws Exception {
        File dir = new File(app.getExternalMediaDirs()[0], "videos");
        new File(dir, "thumbnails").mkdirs();
        File video = new File(dir, name + ".mp4");
        Files.write(video.toPath(), mp4(seconds));
        Files.write(new File(dir, name + ".json").toPath(),
                "{\"filter\":[{\"assetType\":1,\"title\":\"Neon\",\"storeId\":\"store-neon\",\"type\":\"Filter\"}]}".getBytes(StandardCharsets.UTF_8));
        File thumbnail = new File(dir, "thumbnails/" + name + "_1.jpg");
        Bitmap frame = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        video.setLastModified(madeAt);
        return video;
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    /** A minimal MP4 (ISO-BMFF): an ftyp box and a movie header of the given length. */
    private static byte[] mp4(int seconds) {
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(512).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000)
                .putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int m : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) b.putInt(m);
        b.put(new byte[24]).putInt(2);
        return b.array();
    }

    /** The media a post plays: its HLS playlist's segments, as a player fetches them. */
    private static byte[] fetchVideo(String playlistUrl) throws Exception {
        URL url = new URL(playlistUrl);
        String playlist = new String(read(url), StandardCharsets.UTF_8);
        ByteArrayOutputStream media = new ByteArrayOutputStream();
        for (String line : playlist.split("\n"))
            if (!line.isEmpty() && !line.startsWith("#")) media.write(read(new URL(url, line)));
        return media.toByteArray();
    }

    private static byte[] read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    // ---- Robolectric plumbing ---------------------------------------------------------------

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AppDriver.await with the clock moving, so that layout passes and short delays run. */
    private static void waitFor(BooleanSupplier condition) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** The next screen of this app that was opened (the system's own screens are skipped). */
    private Intent next() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
            assertNotNull("a screen was opened", next);
        } while (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName()));
        return next;
    }

    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(intent.toString(), e);
        }
    }
}
