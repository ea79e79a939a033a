package com.galmeto.meshow.push.fragment;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.engine.kklivepush.KKLiveEngine_Ex;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.kkpush.preview.PushManager2;
import com.galmeto.kkpush.push.BasePushSession;
import com.galmeto.kkpush.room.BaseKKPushFragment;
import com.galmeto.kkpush.room.BaseKKPushRoom;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.push.GoLive;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.multimic.SeatsTest;
import com.galmeto.meshow.room.parser.MultipleGuestListParser;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The video party's host from the app's start: a talent whose last live was a video party taps
 * go-live on the main screen; its preview goes live as a video party (room source 23), and the
 * host's picture takes the first of the six cells while a user on no seat has none. The host mutes
 * and opens his own mic from his cell's menu (his push goes out muted, then open), and a seated
 * viewer's own mute shows on his grid.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPushFragmentTest {

    private GoLive live;

    @Before
    public void setUp() throws Exception {
        live = new GoLive(10002, "Ben");
    }

    @After
    public void tearDown() {
        live.close();
    }

    @Test
    public void thePreviewGoesLiveAsAVideoPartyWithTheHostInTheFirstCell() {
        PushConfig.getInstance().setLastPushRoomSource(23);
        KKPushRoomActivity room = live.open();
        waitFor(() -> GoLive.current() instanceof VideoPushFragment);
        VideoPushFragment host = (VideoPushFragment) GoLive.current();
        host.getView().findViewById(R.id.preview_go_live_btn).performClick();
        waitFor(room::isSocketConnected);
        assertTrue(room.isSocketConnected());
        assertEquals(View.GONE, host.getView().findViewById(R.id.privew_root).getVisibility());
        assertEquals(23, room.getRoomSource());

        Region cell = host.getUserRect(10002);
        assertEquals(0f, cell.posX, 0f);
        assertEquals(0f, cell.posY, 0f);
        assertEquals(1 / 3f, cell.width, 0f);
        assertEquals(1 / 2f, cell.height, 0f);
        assertNull(host.getUserRect(10001));
    }

    /** Whose seat each cell of the grid shows by name (0 where it shows the join icon). */
    private static List<Long> named(RecyclerView grid) {
        HomeScreen.layOut(grid);
        List<Long> users = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            boolean seated = cell.findViewById(R.id.nickname).isShown() && !cell.findViewById(R.id.join).isShown();
            users.add(seated ? ((RoomUserInfo) cell.getTag(R.id.data_id)).getUserId() : 0L);
        }
        return users;
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * What the host's push sends out: the mute of the room's pusher (PushManager2's) and the
     * engine's local sound mute (key 0 of its local mutes; null before any).
     */
    static List<Object> pushedMute(BaseKKPushFragment host) throws Exception {
        Object pusher = field(field(host.getRoomActivity(), BaseKKPushRoom.class, "pushManager"), PushManager2.class, "pusher");
        Map<?, ?> engineMutes = (Map<?, ?>) field(field(pusher, BasePushSession.class, "engine"), KKLiveEngine_Ex.class, "localMuted");
        return Arrays.asList(field(pusher, BasePushSession.class, "pushMuted"), engineMutes.get(0));
    }

    /** Ben live in the video party from its preview, his room on the stand-in's socket. */
    private VideoPushFragment goLive() {
        PushConfig.getInstance().setLastPushRoomSource(23);
        live.open();
        waitFor(() -> GoLive.current() instanceof VideoPushFragment);
        VideoPushFragment host = (VideoPushFragment) GoLive.current();
        host.getView().findViewById(R.id.preview_go_live_btn).performClick();
        live.waitForRoomSocket(10002);
        return host;
    }

    /** Ana asks for a seat from her app; the host takes her up from the requests: his grid shows her in cell "2". */
    private RecyclerView seatAna(VideoPushFragment host, GoLive.Client ana) {
        ana.send("{\"MsgTag\":10010317,\"index\":1}");
        TextView asking = host.getView().findViewById(R.id.mic_num);
        waitFor(() -> "1".contentEquals(asking.getText()));
        host.getView().findViewById(R.id.btn_mic).performClick();
        ListView requests = host.popupManager.getContent().getView().findViewById(R.id.multi_mic_list);
        waitFor(() -> requests.getChildCount() == 1);
        requests.getChildAt(0).findViewById(R.id.mic_up_btn).performClick();
        RecyclerView grid = host.getView().findViewById(R.id.grid_view);
        List<Long> seated = Arrays.asList(10002L, 10001L, 0L, 0L, 0L, 0L, 0L, 0L, 0L);
        waitFor(() -> named(grid).equals(seated));
        assertEquals(seated, named(grid));
        host.popupManager.dismiss();
        return grid;
    }

    @Test
    public void theHostTakesASeatedViewerOffFromHerCard() throws Exception {
        VideoPushFragment host = goLive();
        GoLive.Client ana = live.connect(10002, 10001);
        GoLive.Client chen = live.connect(10002, 10003);
        RecyclerView grid = seatAna(host, ana);

        // the host taps Ana's cell: her card's kick, confirmed, takes her off every grid
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View kick = host.popupManager.getContent().getView().findViewById(R.id.kick);
        assertTrue("the card shows no kick", kick.isShown());
        kick.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<Long> empty = Arrays.asList(10002L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L);
        waitFor(() -> named(grid).equals(empty) && ana.heard(10010417) && chen.heard(10010417));
        assertEquals(empty, named(grid));
        // the viewers' rooms hear her taken off (10010417, which their grids drop: SeatsTest)
        assertTrue(ana.heard(10010417) && chen.heard(10010417));
        synchronized (live.server.store()) {
            assertTrue(live.server.store().seats.get(10002L).stream().noneMatch(seat -> seat.get("userId").getAsLong() == 10001));
        }
        ana.close();
        chen.close();
    }

    @Test
    public void theHostMutesAndUnmutesHisOwnMicFromHisCell() throws Exception {
        VideoPushFragment host = goLive();
        GoLive.Client ana = live.connect(10002, 10001);
        RecyclerView grid = host.getView().findViewById(R.id.grid_view);
        // his cell, once the room's info is in (the live started)
        waitFor(() -> named(grid).get(0) == 10002L && host.getRoomInfo() != null);
        assertEquals("open", SeatsTest.mic(grid, 0));
        assertEquals(Arrays.asList("Mute", "Flip camera", "Turn camera off"), SeatsTest.tapInMenu(grid, 0, "Mute"));
        // the stand-in mutes the host's mic and tells the room: his cell shows it, he keeps it
        waitFor(() -> "muted".equals(SeatsTest.mic(grid, 0)) && ana.heard(10010415) && ana.heard(10010505));
        assertEquals("muted", SeatsTest.mic(grid, 0));
        assertEquals(10002L, (long) named(grid).get(0));
        // his push goes out muted: the pusher's mute and the engine's sound
        assertEquals(Arrays.asList(true, true), pushedMute(host));
        JsonObject heard = ana.heard.stream().filter(m -> m.get("MsgTag").getAsInt() == 10010415).findFirst().get();
        assertEquals(10002L, heard.get("userId").getAsLong());
        assertEquals(0, heard.get("state").getAsInt());
        // and the mic switch sent with it, as his seat changed
        assertEquals(0, ana.heard.stream().filter(m -> m.get("MsgTag").getAsInt() == 10010505).findFirst().get().get("micSerial").getAsInt());
        // the seats that a viewer's grid draws show the host's mic muted
        ana.send("{\"MsgTag\":10010428,\"roomId\":10002}");
        waitFor(() -> ana.heard(10010428));
        JsonObject seats = ana.heard.stream().filter(m -> m.get("MsgTag").getAsInt() == 10010428).findFirst().get();
        MultipleGuestListParser parser = new MultipleGuestListParser(new JSONObject(seats.toString()));
        parser.parse();
        assertFalse(parser.getGuestList().get(0).isMicOpen());
        // the menu offers Unmute, which opens it again
        SeatsTest.tapInMenu(grid, 0, "Unmute");
        waitFor(() -> "open".equals(SeatsTest.mic(grid, 0)));
        assertEquals("open", SeatsTest.mic(grid, 0));
        assertEquals(Arrays.asList(false, false), pushedMute(host));
        ana.close();
    }

    @Test
    public void aSeatedViewersOwnMuteShowsOnTheHostsGrid() throws Exception {
        VideoPushFragment host = goLive();
        GoLive.Client ana = live.connect(10002, 10001);
        RecyclerView grid = seatAna(host, ana);
        assertEquals("open", SeatsTest.mic(grid, 1));
        // Ana mutes her own mic from her app (as her cell's Mute sends it), then opens it again
        ana.send("{\"MsgTag\":10010415,\"index\":1,\"mute\":1}");
        waitFor(() -> "muted".equals(SeatsTest.mic(grid, 1)));
        assertEquals("muted", SeatsTest.mic(grid, 1));
        assertEquals(Arrays.asList(10002L, 10001L, 0L, 0L, 0L, 0L, 0L, 0L, 0L), named(grid));
        ana.send("{\"MsgTag\":10010415,\"index\":1,\"mute\":0}");
        waitFor(() -> "open".equals(SeatsTest.mic(grid, 1)));
        assertEquals("open", SeatsTest.mic(grid, 1));
        ana.close();
    }
}
