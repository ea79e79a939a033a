/*
 * Drives sharing a video moment to Instagram under Robolectric. setUp starts a local server on a
 * free port and signs in user 10002. instagramIntent seeds a video moment on that server, opens it
 * through MainActivity's notification extras, and clicks through the detail dialog, the video
 * dialog and the share pop-up to capture the intent aimed at InstagramShareActivity. Each test
 * then builds that activity from the intent and checks what it starts, using waitFor to run the
 * main looper while downloads proceed on other threads. The main field is shared between
 * instagramIntent and tearDown, which destroys that activity.
 */
package com.galmeto.kkcommon.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.sns.download.DownloadManager;
import com.galmeto.kkcommon.x.KeyboardDialog;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.struct.ImageInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Sharing a video moment to Instagram, opened as the app opens it: the moment's notification
 * starts the main screen, which shows the moment's detail (DynamicDetailDialog); its video opens
 * the video view (VideoDetailDialog), whose share button opens the share pop-up (source 6); its
 * Instagram item starts InstagramShareActivity, which downloads the video from the stand-in server
 * and hands the file on to be shared.
 */
@RunWith(RobolectricTestRunner.class)
public class InstagramShareActivityTest {
    /**
     * Local HTTP server on a free port; wherever these tests write to its store(), they hold the
     * lock on that store object.
     */
    private StandInServer server;
    /**
     * Assigned only inside instagramIntent, so it stays null when a test fails before MainActivity
     * is built.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the OS for any free port, so the real address is read back later through
        // baseUrl().
        server = StandInServer.start(0).useInApp();
        CommonSetting.getInstance().setFirstInRoom(true);
        CommonSetting.getInstance().setUserId(10002);
        CommonSetting.getInstance().setToken("token-10002");
        // The config that the app's start loads (AppInitializer).
        AppConfigManager.init(RuntimeEnvironment.getApplication());
        // The storage folders, as the app's start sets them (AppInitializer.initAfterPermissions).
        AppEnvironment.initStorage(1);
    }

    @After
    public void tearDown() {
        // Runs the activity through pause, stop and destroy in lifecycle order; the null check
        // covers tests that never reached MainActivity.
        if (main != null) {
            main.pause().stop().destroy();
        }
        server.stop();
        // Undoes the user id and token set in setUp so the signed-in session does not leak into
        // other test classes.
        CommonSetting.resetSession();
    }

    /**
     * Polls the condition for up to 30 seconds and returns silently on timeout, so callers that
     * need the condition to hold assert it again afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs whatever background work has posted to the main looper; without this, those
            // results would stay queued, since no other thread runs this looper's tasks here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void layOut(View list) {
        // A RecyclerView creates no item views until it is measured and laid out, so the list is
        // given an exact width of 1080 and a height of at most 1920 before its children are
        // searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // The height comes from the measure pass, so the laid-out bounds fit the content up to the
        // 1920 limit.
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** The moment's video in the detail: the picture that stands for the playing video. */
    private static View videoIn(View view) {
        // Depth-first search for the first view whose glide_tag tag holds a selected ImageInfo; it
        // returns null when there is none, and the caller's click then throws.
        Object tag = view.getTag(com.galmeto.bangim.R.id.glide_tag);
        if (tag instanceof ImageInfo && ((ImageInfo) tag).isSelected()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = videoIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A video moment (by Chen, 10003, on the stand-in), opened from its notification: the main
     * screen shows its detail, the video is tapped, and in the video view its share button; in the
     * share pop-up the Instagram item. Returns the intent of the screen that the item starts.
     */
    private Intent instagramIntent(String videoUrl) throws InterruptedException {
        // mediaUrl is the address InstagramShareActivity later downloads, as the first test
        // confirms from the saved file's contents.
        JsonObject media = new JsonObject();
        media.addProperty("mediaUrl", videoUrl);
        media.addProperty("imageUrl", "/picture/7.jpg");
        media.addProperty("mediaWidth", 720);
        media.addProperty("mediaHeight", 1280);
        media.addProperty("mediaDur", 15);
        JsonObject moment = new JsonObject();
        moment.addProperty("newsId", 7);
        moment.addProperty("content", "Evening dance");
        moment.addProperty("publishedTime", 1700000000000L);
        moment.add("mediaSource", media);
        JsonArray newsList = new JsonArray();
        newsList.add(moment);
        synchronized (server.store()) {
            // Attaches the moment list to user 10003's entry; get returns null and this line
            // throws if the store has no such user.
            server.store().users.get(10003L).add("newsList", newsList);
        }

        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        notification.putExtra("google.message_id", "m-7");
        // Extras shaped like a push message, a message id plus a JSON payload of type dynamic
        // naming moment 7, which leads MainActivity to show that moment's detail on start.
        notification.putExtra("data", "{\"type\":\"dynamic\",\"dynamicId\":7}");
        main = Robolectric.buildActivity(MainActivity.class, notification).setup();
        KeyboardDialog detail = null;
        // Keeps the last KeyboardDialog among the shown dialogs; if none showed, detail stays null
        // and the next findViewById throws.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof KeyboardDialog) detail = (KeyboardDialog) shown;
        }
        View loading = detail.findViewById(com.galmeto.future.R.id.loading_ly);
        // The detail list is treated as filled once its loading layout has gone, and only then is
        // it laid out and searched.
        waitFor(() -> loading.getVisibility() == View.GONE);
        RecyclerView detailList = detail.findViewById(com.galmeto.future.R.id.list_view);
        layOut(detailList);
        // Clicks the selected video image, which shows a second KeyboardDialog; idling lets that
        // dialog appear before the shown dialogs are scanned again.
        videoIn(detailList).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        KeyboardDialog videoDetail = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Any shown KeyboardDialog other than the detail counts as the video view, and the
            // last such dialog wins.
            if (shown instanceof KeyboardDialog && shown != detail) videoDetail = (KeyboardDialog) shown;
        }
        assertTrue(videoDetail.isShowing());
        RecyclerView videoList = videoDetail.findViewById(com.galmeto.future.R.id.recycler_view);
        layOut(videoList);
        videoList.findViewById(com.galmeto.future.R.id.white_share_share_ly).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The share pop-up is a PopupWindow rather than a dialog, so it is found through the
        // application shadow's latest pop-up.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView items = popup.getContentView().findViewById(R.id.kk_share_pop_rv);
        // The pop-up's items fill in asynchronously, so the test waits for the adapter's data
        // first; only after that does laying the list out create item views.
        waitFor(() -> !((ShareTypeAdapter) items.getAdapter()).getData().isEmpty());
        layOut(items);
        View instagram = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView name = items.getChildAt(i).findViewById(R.id.kk_item_share_type_name);
            // Items are matched by their visible label against the Instagram string, so their
            // order does not matter; if nothing matches, instagram stays null and the click
            // throws.
            if (main.get().getString(R.string.kk_room_share_instagram).contentEquals(name.getText())) {
                instagram = items.getChildAt(i);
            }
        }
        instagram.performClick();

        Intent started;
        // Drains the queue of started activities until one targets InstagramShareActivity,
        // skipping any others; a null means the queue ran out, and the assertion below then fails.
        do {
            started = shadowOf(main.get()).getNextStartedActivity();
        } while (started != null && !InstagramShareActivity.class.getName().equals(started.getComponent().getClassName()));
        assertTrue(started != null);
        return started;
    }

    /** The screen that the moment's Instagram item starts, once it has finished. */
    private InstagramShareActivity shareMoment(String videoUrl) throws InterruptedException {
        // Robolectric only records a started activity without launching it, so the share screen is
        // built here from the captured intent.
        ActivityController<InstagramShareActivity> controller =
                Robolectric.buildActivity(InstagramShareActivity.class, instagramIntent(videoUrl)).setup();
        InstagramShareActivity share = controller.get();
        // The activity finishes itself once its download resolves, both in the success test and in
        // the failure test, so finishing is the point at which to inspect what it started.
        waitFor(share::isFinishing);
        assertTrue(share.isFinishing());
        return share;
    }

    @Test
    public void downloadsTheVideoAndSharesTheFile() throws Exception {
        String videoUrl = server.baseUrl() + "/video/7.mp4";
        InstagramShareActivity share = shareMoment(videoUrl);

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        File video = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The expected path is videoCacheDir joined directly with the whole URL, scheme and host
        // included, so the saved file's path mirrors the URL.
        assertEquals(new File(AppEnvironment.videoCacheDir + videoUrl).getAbsolutePath(), video.getAbsolutePath());
        // what the stand-in answered at the video's address, saved whole
        assertTrue(new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8).contains("/video/7.mp4"));
    }

    @Test
    public void aShareClosedWhileItsVideoComesShowsNothingLater() throws Exception {
        // a video address that answers only once the screen has gone
        CountDownLatch gone = new CountDownLatch(1);
        // A JDK HttpServer on a free loopback port whose handler blocks until the latch opens or
        // 10 seconds pass, keeping the download open while the activity is destroyed.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                gone.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, then still sends the response below so the request
                // completes.
                Thread.currentThread().interrupt();
            }
            // A Content-Length of 5 matches the five bytes of "video".
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("video".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        slow.start();
        String videoUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/video/9.mp4";
        try {
            ActivityController<InstagramShareActivity> controller =
                    Robolectric.buildActivity(InstagramShareActivity.class, instagramIntent(videoUrl)).setup();
            // the screen goes (the system closes it, or it turns) while the video downloads
            controller.pause().stop().destroy();
            // Releases the handler only after destroy, so the download completes against a screen
            // that is already gone.
            gone.countDown();
            // Waits until DownloadManager no longer reports the URL, then idles once more so any
            // completion callback posted to the main looper has run before the check that nothing
            // was started.
            waitFor(() -> !DownloadManager.getInstance().isDownloading(videoUrl));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        } finally {
            // Frees the port even if an assertion failed; a delay of 0 stops the server at once.
            slow.stop(0);
        }
    }

    @Test
    public void aVideoThatCanNotBeFetchedIsNotShared() throws Exception {
        // The address of a server that has stopped: nothing answers there.
        StandInServer gone = StandInServer.start(0);
        // The address is read while the server runs and the server is then stopped, so connections
        // to that port are refused.
        String videoUrl = gone.baseUrl() + "/video/8.mp4";
        gone.stop();

        InstagramShareActivity share = shareMoment(videoUrl);
        assertNull(shadowOf(share).getNextStartedActivity());
        // A failed fetch must leave no file at the cache path.
        assertFalse(new File(AppEnvironment.videoCacheDir + videoUrl).exists());
    }

    @Test
    public void aShareLeftWhileItsVideoLoadsCanBeStartedAgain() throws Exception {
        // A long video: its first fetch stops halfway until the share is started again.
        CountDownLatch again = new CountDownLatch(1);
        // A raw socket server on a free port that answers requests by hand, so the first response
        // body can be cut after four of its eight declared bytes.
        ServerSocket video = new ServerSocket(0);
        new Thread(() -> {
            // Serves two connections, the first download and then the restarted one; any exception
            // ends the thread.
            for (int n = 0; n < 2; n++) {
                try (Socket s = video.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!request.readLine().isEmpty()) ;
                    // The headers declare a length of 8, but only abcd is sent now, and the
                    // remaining efgh follows below.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 8\r\nConnection: close\r\n\r\nabcd".getBytes());
                    // Only the first connection stalls here, and it stays stalled until the second
                    // activity is up, so the first download is still mid-body when its screen is
                    // destroyed.
                    if (n == 0) again.await();
                    s.getOutputStream().write("efgh".getBytes());
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
        // The same intent is used for both launches, as when the user starts the same share again.
        Intent started = instagramIntent("http://127.0.0.1:" + video.getLocalPort() + "/video/9.mp4");
        // The first share screen is built and torn down at once, leaving its download unfinished.
        Robolectric.buildActivity(InstagramShareActivity.class, started).setup().pause().stop().destroy();

        // The second screen from the same intent must still finish and open the chooser, even
        // though a download for the same URL was left by the first.
        InstagramShareActivity share = Robolectric.buildActivity(InstagramShareActivity.class, started).setup().get();
        // Only now does the first connection receive the rest of its body.
        again.countDown();
        waitFor(share::isFinishing);
        // Closing the listening socket ends the server thread if it is still blocked in accept.
        video.close();
        assertTrue(share.isFinishing());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
    }
}
