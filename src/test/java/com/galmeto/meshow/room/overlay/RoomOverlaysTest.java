/*
 * Checks room 10002's overlays as viewer 10001 "Ana" sees them after following a liveapp link.
 * open() goes from the main screen through RoomLauncher to KKRoomActivity and waits until the
 * current room fragment has its view and the activity has room info. Chat lines and PK info reach
 * the room as JSON broadcast over the server's socket for room 10002, and settle() drives the main
 * looper so they arrive. Teardown destroys the room before the main screen, drops room 10002's
 * socket and resets the session, so each test starts from a fresh sign-in.
 */
package com.galmeto.meshow.room.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.video.RoomUrlManager;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.fromh5.RoomLauncher;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter.AbstractVertRoomFragment;
import com.galmeto.meshow.room.poplayout.EmptyHintPop;
import com.galmeto.meshow.room.widget.FlutterView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * The overlays of the viewer's live room 10002, opened from a room link: a chat line with a keyword
 * of the day's config plays its float-screen effect, and the room socket's PK info shows the PK's
 * info bar and covers the two rooms; a 16:9 video shows the turn button to the landscape screen,
 * and a room of a source the app does not know opens a gift panel that shows only the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomOverlaysTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<KKRoomActivity> room;

    @Before
    public void setUp() throws Exception {
        // The API client switches server only once the server is running and set for the app; the
        // sign-in comes after, so Ana's session is made against it.
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
    }

    /** The main screen, then a link to the room. */
    private void open(String query) {
        Application app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the main screen's queued start-up work before the link is followed.
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("liveapp://show?roomId=10002&" + query)).setClass(app, RoomLauncher.class);
        RoomLauncher launcher = Robolectric.buildActivity(RoomLauncher.class, link).setup().get();
        // The room activity is built from the intent the launcher started, so the room opens with
        // whatever extras the launcher put on it.
        room = Robolectric.buildActivity(KKRoomActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        TestSession.waitFor(() -> RoomFragmentManager.getInstance().getCurrent() != null
                && RoomFragmentManager.getInstance().getCurrent().isViewCreated() && room.get().getRoomInfo() != null);
    }

    @After
    public void tearDown() {
        // Reverse of the opening order: the room goes before the main screen it was opened over.
        room.pause().stop().destroy();
        main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        // Drops room 10002's socket from RoomUrlManager so the next test's room does not find this
        // one.
        RoomUrlManager.getInstance().removeInvalidSocket(10002);
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Builds a message tagged 10010209 from user 10003 "Eko" with the given text, sends it to
     * everyone on room 10002's socket and then waits for it.
     */
    private void chat(String content) {
        JsonObject sender = new JsonObject();
        sender.addProperty("userId", 10003);
        sender.addProperty("nickname", "Eko");
        JsonObject message = new JsonObject();
        message.addProperty("MsgTag", 10010209);
        message.add("sender", sender);
        message.addProperty("content", content);
        server.socket().broadcast(10002, message);
        settle();
    }

    /** Lets the socket's messages reach the room. */
    private static void settle() {
        // Twenty rounds, each advancing the main looper by 50 ms and sleeping 20 ms of real time:
        // about 1 s of looper time, giving the socket's thread time to deliver; an interrupt ends
        // the wait early.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void aChatLineWithAKeywordOfTheConfigPlaysItsEffect() {
        open("roomSource=9");
        // The flutter time is set once the day's config has loaded, so keyword matching has its
        // items before any chat line is sent.
        TestSession.waitFor(() -> !LocalSettings.getInstance().getLastFlutterTime().isEmpty());
        // an item past its end time, and a line with no keyword, play nothing
        chat("Happy new year!");
        chat("hello");
        assertNull(room.get().findViewById(R.id.flutter_view));

        // (animators run to their end at once under Robolectric: the images are gone again)
        chat("Congrats Eko");
        // the line comes over the room socket: on a slow machine it may reach the room after settle()
        TestSession.waitFor(() -> room.get().findViewById(R.id.flutter_view) != null);
        // Lets the effect's animators finish once the view exists, so the check below sees the
        // state after the effect.
        settle();
        FlutterView effect = room.get().findViewById(R.id.flutter_view);
        assertNotNull(effect);
        assertEquals(View.VISIBLE, effect.getVisibility());
        // The effect view stays in place and visible, but all its images have been removed.
        assertEquals(0, effect.getChildCount());
    }

    /**
     * One side of a PK: the anchor's user id and the PK total.
     */
    private static JsonObject team(long userId, int pkTotal) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("pkTotal", pkTotal);
        return o;
    }

    @Test
    public void thePkInfoOfTheRoomShowsThePkBarAndCoversBothRooms() {
        open("roomSource=9");
        JsonObject pk = new JsonObject();
        pk.addProperty("MsgTag", 10010509);
        pk.addProperty("pkId", 7);
        pk.addProperty("pkType", 2);
        // stageInfo is carried as a JSON string inside the message, not as a nested object.
        pk.addProperty("stageInfo", "{\"pKingDuration\": 300}");
        // Room 10002 is the source side with 30, user 10003 the target side with 20.
        pk.add("sourceTeamInfo", team(10002, 30));
        pk.add("targetTeamInfo", team(10003, 20));
        server.socket().broadcast(10002, pk);
        // Waiting for the bar and then settling lets the rest of the PK views catch up before the
        // asserts.
        TestSession.waitFor(() -> room.get().findViewById(R.id.pk_info_layout).getVisibility() == View.VISIBLE);
        settle();

        assertEquals(View.VISIBLE, room.get().findViewById(R.id.pk_info_layout).getVisibility());
        assertEquals(View.VISIBLE, room.get().findViewById(R.id.pk_center_img).getVisibility());
        View covers = room.get().findViewById(R.id.pk_cover_layout);
        assertNotNull(covers);
        // One cover per room: the source room and the target room.
        assertEquals(2, ((android.view.ViewGroup) covers).getChildCount());
    }

    @Test
    public void aSixteenByNineVideoOfARoomWithALandscapeScreenShowsTheTurnButton() {
        // The stored room and the link both say source 2, so the room info and the launch agree.
        server.store().rooms.get(10002L).addProperty("roomSource", 2);
        open("roomSource=2");
        AbstractVertRoomFragment fragment = (AbstractVertRoomFragment) RoomFragmentManager.getInstance().getCurrent();
        View turn = room.get().findViewById(R.id.btn_turn);
        // 810/1080 = 0.75, a 4:3 picture, so the turn button stays hidden.
        fragment.onSurfaceViewChanged(1080, 810);
        settle();
        assertEquals(View.GONE, turn.getVisibility());

        // 1080 × 9 / 16 = 607.5, rounded to 608, so this is a 16:9 picture and the button shows.
        fragment.onSurfaceViewChanged(1080, 608);
        settle();
        assertEquals(View.VISIBLE, turn.getVisibility());
    }

    @Test
    public void theGiftPanelOfARoomOfAnUnknownSourceShowsOnlyTheBalance() {
        // Source 14 is set both in the stored room and in the link.
        server.store().rooms.get(10002L).addProperty("roomSource", 14);
        open("roomSource=14");
        AbstractVertRoomFragment fragment = (AbstractVertRoomFragment) RoomFragmentManager.getInstance().getCurrent();
        room.get().findViewById(R.id.btn_gift).performClick();
        // The gift panel is opened through the fragment's popupWindow, and the test waits for it
        // to show before checking its content.
        TestSession.waitFor(() -> fragment.popupWindow.isShowing());
        assertTrue(fragment.popupWindow.getContent() instanceof EmptyHintPop);
    }
}
