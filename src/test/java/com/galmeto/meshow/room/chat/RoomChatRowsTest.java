package com.galmeto.meshow.room.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.video.RoomUrlManager;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.fromh5.RoomLauncher;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * Chat rows of the room 10002, opened from a room link: the room socket's kick, mute (10010223,
 * 10010224) and cash bag (10010800) messages show rows (a kick of the viewer shows none), and the
 * follow tip that the room adds after two minutes follows the host when its button is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomChatRowsTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<KKRoomActivity> room;

    @Before
    public void setUp() throws Exception {
        // The server is set up for the app before the API client is asked to change server, so
        // that call already sees it.
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
    }

    @After
    public void tearDown() {
        // The room goes down before main, the reverse of the order they were built; the null
        // checks cover a test that failed before either was built.
        if (room != null) room.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        // Drops the socket kept for room 10002 so the next test's room does not reuse it.
        RoomUrlManager.getInstance().removeInvalidSocket(10002);
        server.stop();
        CommonSetting.resetSession();
    }

    private void openRoom() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // The link goes to the launcher as an explicit ACTION_VIEW intent. Robolectric only
        // records the activity the launcher starts, so that recorded intent is built into the room
        // activity by hand.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("liveapp://show?roomId=10002&roomSource=9")).setClass(app, RoomLauncher.class);
        RoomLauncher launcher = Robolectric.buildActivity(RoomLauncher.class, link).setup().get();
        room = Robolectric.buildActivity(KKRoomActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // Waits until the current room fragment has its view and the room activity has its room
        // info, so later pushes reach a chat list that is ready.
        TestSession.waitFor(() -> RoomFragmentManager.getInstance().getCurrent() != null
                && RoomFragmentManager.getInstance().getCurrent().isViewCreated() && room.get().getRoomInfo() != null);
    }

    private static JsonObject user(long userId, String nickname) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("nickname", nickname);
        return o;
    }

    /**
     * Sends a message with the host (10002, "Ben") as sender and the given user as receiver to
     * every socket in room 10002.
     */
    private void push(int tag, long targetId, String target) {
        JsonObject message = new JsonObject();
        message.addProperty("MsgTag", tag);
        message.add("sender", user(10002, "Ben"));
        message.add("receiver", user(targetId, target));
        server.socket().broadcast(10002, message);
    }

    /** The chat list's rows, each made afresh. */
    private List<View> rowViews() {
        // Idling first runs posted list updates, so the adapter's count is current.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = room.get().findViewById(R.id.chat_list);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // A null convertView makes the adapter build a new view for each row instead of reusing
        // one.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, list));
        return rows;
    }

    /** The texts of the rows: the row's own text and the message text. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews()) {
            // Joins both text views and trims, so a row that fills only one of them still compares
            // as one string: "" plus "Ben muted Dara" gives "Ben muted Dara".
            rows.add((((TextView) row.findViewById(R.id.content_view)).getText() + ""
                    + ((TextView) row.findViewById(R.id.content)).getText()).trim());
        }
        return rows;
    }

    @Test
    public void kickMuteAndCashBagShowRows() {
        TestSession.signIn(10001, "Ana");
        openRoom();
        // Rows already in the list on entering are counted, so the new ones are checked by their
        // offset from this count.
        int before = rows().size();

        // This kick targets the signed-in viewer, 10001.
        push(10010223, 10001, "Ana");
        push(10010223, 10003, "Chen");
        push(10010224, 10004, "Dara");
        JsonObject bag = new JsonObject();
        bag.addProperty("MsgTag", 10010800);
        bag.addProperty("sendId", "bag-1");
        bag.addProperty("userId", 10002);
        bag.addProperty("nickname", "Ben");
        bag.addProperty("amount", 500);
        bag.addProperty("count", 5);
        server.socket().broadcast(10002, bag);
        // Four messages are sent but only three rows are expected, because the kick of the viewer
        // adds none.
        TestSession.waitFor(() -> rows().size() >= before + 3);

        List<String> rows = rows();
        assertEquals(before + 3, rows.size());
        assertEquals("Ben kicked Chen out of the room", rows.get(before));
        assertEquals("Ben muted Dara", rows.get(before + 1));
        assertEquals("Ben dropped a cash bag! Tap to grab it.", rows.get(before + 2));
    }

    private void pushCashBag(String sendId) {
        JsonObject bag = new JsonObject();
        bag.addProperty("MsgTag", 10010800);
        bag.addProperty("sendId", sendId);
        bag.addProperty("userId", 10002);
        bag.addProperty("nickname", "Ben");
        bag.addProperty("amount", 500);
        bag.addProperty("count", 5);
        server.socket().broadcast(10002, bag);
    }

    /** Whether the cash bag box (its own window over the room) shows. */
    private boolean cashBagBoxShown() {
        shadowOf(Looper.getMainLooper()).idle();
        // The box lives in its own window, so it is searched for among every view the shadow
        // window manager holds rather than in the activity's view tree.
        ShadowWindowManagerImpl windows = Shadow.extract(room.get().getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            if (window.findViewById(R.id.kk_cash_bag_box_icon) != null && window.getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    @Test
    public void cashBagBoxShowsAgainAfterTheRoomInfoComesAgain() {
        TestSession.signIn(10001, "Ana");
        openRoom();
        pushCashBag("bag-1");
        TestSession.waitFor(this::cashBagBoxShown);
        assertTrue(cashBagBoxShown());

        // the room's info sent again (as on entering): the room's overlays take it as the room
        JsonObject info = user(10002, "Ben");
        info.addProperty("MsgTag", 10010250);
        info.addProperty("roomId", 10002);
        info.addProperty("playState", 1);
        server.socket().broadcast(10002, info);
        TestSession.waitFor(() -> !cashBagBoxShown());
        assertFalse(cashBagBoxShown());

        // Uses a different sendId from the first bag.
        pushCashBag("bag-2");
        TestSession.waitFor(this::cashBagBoxShown);
        assertTrue(cashBagBoxShown());
    }

    @Test
    public void followTipsButtonFollowsTheHost() {
        TestSession.signIn(10003, "Chen");
        openRoom();
        // Moves the main looper's clock 121 seconds ahead, just past the two minutes after which
        // the room adds the tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        String tip = room.get().getString(R.string.kk_chat_follow_tip);
        TestSession.waitFor(() -> rows().contains(tip));
        // rows() builds new views on each call, so the tip's view is fetched once by its index and
        // the click later goes to that same instance.
        View row = rowViews().get(rows().indexOf(tip));
        // Confirms that no follow exists before the tap, so the later assert shows the tap made
        // it.
        assertFalse(server.store().follows(10003, 10002));

        row.findViewById(R.id.second_btn).performClick();
        TestSession.waitFor(() -> server.store().follows(10003, 10002));
        assertTrue(server.store().follows(10003, 10002));
        // Once the host is followed, the tip row no longer appears in the list.
        assertFalse(rows().contains(tip));
    }
}
