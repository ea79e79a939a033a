package com.galmeto.meshow.room.multimic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkcommon.video.RoomUrlManager;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.fromh5.RoomLauncher;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.main.homeFrag.adapter.RoomListAdapter;
import com.galmeto.meshow.main.homeFrag.channel.PopularChannelFragment;
import com.galmeto.meshow.push.GoLive;
import com.galmeto.meshow.room.parser.MultipleGuestListParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The multi-mic rooms' seats from the app's start: the multi-video room (from a room link: no home
 * card shows it) and the voice party (the home screen's card) show the stand-in's seats, the host
 * on the first; in the multi-video room a viewer's seat request reaches the stand-in, which keeps
 * it, the request button then cancels it; the voice party's seats are free to take, and a tap on an
 * empty one takes it, drawn in that seat's cell, and a tap on another moves her there; a seat taken while the room is open shows its
 * user's picture (and name in the multi-video room), as the seats taken before entering do; a
 * voice party's seat left, by its user or taken off by the host, shows empty. A mic muted and
 * opened shows on its seat's cell: a seated viewer's own, from her cell's menu, the actor's mute
 * of her seat (which tells her) and the host's own; in the voice party, the actor's own mic switch
 * on a seated viewer's grid.
 */
@RunWith(RobolectricTestRunner.class)
public class SeatsTest {
    private final HomeScreen screen = new HomeScreen();

    @Before
    public void setUp() throws Exception {
        screen.start();
        // the multi-mic rooms join their audio through the push engine, whose native library this build lacks
        CommonSetting.getInstance().setFirstInRoom(true);
    }

    @After
    public void tearDown() {
        screen.stop();
        RoomUrlManager.getInstance().removeInvalidSocket(10104);
    }

    /** The seats as the grid shows them: a seat's name or tip, or its number while it is empty. */
    private List<String> seats(KKRoomActivity room) {
        HomeScreen.layOut(room.findViewById(R.id.date_area));
        ViewGroup grid = room.findViewById(R.id.grid_view);
        List<String> seats = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.nickname);
            seats.add(String.valueOf((name.getVisibility() == View.VISIBLE ? name
                    : (TextView) grid.getChildAt(i).findViewById(R.id.position)).getText()));
        }
        return seats;
    }

    /** The room screen open now. */
    private static KKRoomActivity shown() {
        return (KKRoomActivity) RoomFragmentManager.getInstance().getCurrent().getActivity();
    }

    /** Whose seat each cell of the seat grid draws: its user where it shows a seated user's avatar, 0 where its join icon shows. */
    public static List<Long> drawn(RecyclerView grid) {
        HomeScreen.layOut(grid);
        List<Long> users = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            RoomUserInfo seat = (RoomUserInfo) cell.getTag(R.id.data_id);
            boolean seated = cell.findViewById(R.id.avatar).isShown() && !cell.findViewById(R.id.join_rl).isShown();
            users.add(seated && seat != null ? seat.getUserId() : 0L);
        }
        return users;
    }

    /** The picture address of the seat that the grid's cell draws. */
    public static String picture(RecyclerView grid, int cell) {
        return ((RoomUserInfo) grid.getChildAt(cell).getTag(R.id.data_id)).getAvatarUrl();
    }

    private String portrait(long userId) {
        return screen.server.store().user(userId).get("portrait").getAsString();
    }

    private List<Long> seatRequests(long roomId) {
        List<Long> ids = new ArrayList<>();
        synchronized (screen.server.store()) {
            JsonObject room = screen.server.store().rooms.get(roomId);
            if (room.has("seatRequests")) room.getAsJsonArray("seatRequests").forEach(id -> ids.add(id.getAsLong()));
        }
        return ids;
    }

    /** The multi-video room 10104 from its room link, once it shows its seats, the host on the first. */
    private KKRoomActivity openMultiVideoRoom() {
        for (JsonElement e : screen.server.store().seed.getAsJsonArray("roomCoreRooms")) {
            if (e.getAsJsonObject().get("roomId").getAsLong() == 10104) screen.server.store().rooms.put(10104L, e.getAsJsonObject());
        }
        screen.openHome();
        RoomLauncher launcher = screen.open(RoomLauncher.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("liveapp://show?roomId=10104&roomSource=23")).setClass(RuntimeEnvironment.getApplication(), RoomLauncher.class));
        screen.openRoom(HomeScreen.started(launcher), 10104);
        KKRoomActivity room = shown();
        List<String> listed = Arrays.asList("Host", "2", "3", "4", "5", "6", "7", "8", "9");
        TestSession.waitFor(() -> seats(room).equals(listed));
        assertEquals(listed, seats(room));
        return room;
    }

    @Test
    public void theMultiVideoRoomShowsItsSeatsAndAnEmptySeatIsAskedFor() throws Exception {
        KKRoomActivity room = openMultiVideoRoom();

        ((ViewGroup) room.findViewById(R.id.grid_view)).getChildAt(1).findViewById(R.id.join).performClick();
        TestSession.waitFor(() -> seatRequests(10104).contains(10001L));
        assertEquals(Arrays.asList(10001L), seatRequests(10104));

        // the stand-in tells the viewer that the request is kept: the request button cancels it now
        TextView button = room.findViewById(R.id.req_mic_tv);
        String cancel = room.getString(R.string.kk_meshow_audio_cancel_request_mic);
        TestSession.waitFor(() -> cancel.contentEquals(button.getText()));
        assertEquals(cancel, button.getText().toString());
        assertTrue(button.isShown());
        room.findViewById(R.id.mic_idle_layout).performClick();
        String ask = room.getString(R.string.kk_room_memlist_req_mic);
        TestSession.waitFor(() -> ask.contentEquals(button.getText()));
        assertEquals(ask, button.getText().toString());
        assertEquals(Arrays.asList(), seatRequests(10104));

        // Ben, the room's actor, seats Ana on seat 1 from his app: cell "2" shows her name and picture
        GoLive.Client ben = new GoLive.Client(URI.create(screen.server.store().socketAddress + "?roomId=10104&userId=10002"));
        ben.connectBlocking();
        ben.send("{\"MsgTag\":10010414,\"userId\":10001,\"index\":1}");
        List<String> seated = Arrays.asList("Host", "Ana", "3", "4", "5", "6", "7", "8", "9");
        TestSession.waitFor(() -> seats(room).equals(seated));
        assertEquals(seated, seats(room));
        assertEquals(portrait(10001), picture(room.findViewById(R.id.grid_view), 1));
        ben.close();
    }

    @Test
    public void theVoicePartyFromItsHomeCardShowsItsFreeSeatsAndATapTakesOne() {
        ListView list = ((PopularChannelFragment) HomeScreen.channel(screen.openHome(), 0)).getListView();
        TestSession.waitFor(() -> ((RoomListAdapter) list.getAdapter()).getRoomCount() == screen.server.store().rooms.size());
        assertEquals(screen.server.store().rooms.size(), ((RoomListAdapter) list.getAdapter()).getRoomCount());
        // live rooms first: Ben's, then Dara's voice party
        HomeScreen.find(list, R.id.roomitem2_2).performClick();
        screen.openRoom(HomeScreen.started(screen.main.get()), 10004);
        KKRoomActivity room = shown();
        // the host's seat shows its tip text (none given), the empty ones their numbers
        List<String> listed = Arrays.asList("", "2", "3", "4", "5", "6", "7", "8", "9");
        TestSession.waitFor(() -> seats(room).equals(listed));
        assertEquals(listed, seats(room));
        // no request to make while the seats are free
        assertFalse(room.findViewById(R.id.mic_idle_layout).isShown());

        TestSession.forgetLastTap();
        ((ViewGroup) room.findViewById(R.id.grid_view)).getChildAt(2).findViewById(R.id.join_rl).performClick();
        TestSession.waitFor(() -> seatHolder(10004, 2) == 10001L);
        assertEquals(10001L, seatHolder(10004, 2));
        // the cell labelled "3" shows the viewer now, the host's cell the host
        RecyclerView grid = room.findViewById(R.id.grid_view);
        List<Long> drawn = new ArrayList<>(Collections.nCopies(grid.getAdapter().getItemCount(), 0L));
        drawn.set(0, screen.server.store().rooms.get(10004L).get("actorId").getAsLong());
        drawn.set(2, 10001L);
        TestSession.waitFor(() -> drawn(grid).equals(drawn));
        assertEquals(drawn, drawn(grid));
        assertEquals("3", ((TextView) grid.getChildAt(2).findViewById(R.id.position)).getText().toString());
        // with her picture, as a seat taken before entering
        TestSession.waitFor(() -> portrait(10001).equals(picture(grid, 2)));
        assertEquals(portrait(10001), picture(grid, 2));
    }

    /** Ana in the voice party from its home card, seated by a tap on the empty cell "3"; its seat grid. */
    private RecyclerView seatAnaInCell3() {
        ListView list = ((PopularChannelFragment) HomeScreen.channel(screen.openHome(), 0)).getListView();
        TestSession.waitFor(() -> ((RoomListAdapter) list.getAdapter()).getRoomCount() == screen.server.store().rooms.size());
        HomeScreen.find(list, R.id.roomitem2_2).performClick();
        screen.openRoom(HomeScreen.started(screen.main.get()), 10004);
        RecyclerView grid = shown().findViewById(R.id.grid_view);
        TestSession.waitFor(() -> drawn(grid).equals(party(0, 0, 0, 0, 0, 0, 0, 0)));
        TestSession.forgetLastTap();
        grid.getChildAt(2).findViewById(R.id.join_rl).performClick();
        expect(grid, party(0, 10001, 0, 0, 0, 0, 0, 0));
        return grid;
    }

    /** The voice party's cells as drawn: its host Dara, then the user of each seat (0 for none). */
    private static List<Long> party(long... seats) {
        List<Long> cells = new ArrayList<>(Collections.singletonList(10004L));
        for (long seat : seats) cells.add(seat);
        return cells;
    }

    private static void expect(RecyclerView grid, List<Long> cells) {
        TestSession.waitFor(() -> drawn(grid).equals(cells));
        assertEquals(cells, drawn(grid));
    }

    /** Another user on the voice party's socket, as from his own app. */
    private GoLive.Client user(long userId) throws InterruptedException {
        GoLive.Client client = new GoLive.Client(URI.create(screen.server.store().socketAddress + "?roomId=10004&userId=" + userId));
        client.connectBlocking();
        return client;
    }

    @Test
    public void aSeatLeftShowsEmptyOnTheLeaversGridAndAnotherViewers() throws Exception {
        RecyclerView grid = seatAnaInCell3();
        GoLive.Client chen = user(10003);
        chen.send("{\"MsgTag\":10010317,\"index\":5}");
        expect(grid, party(0, 10001, 0, 0, 10003, 0, 0, 0));
        // Ana leaves from her seat's menu: her cell is empty, Chen's stays, and she is not told the host took her off
        TestSession.forgetLastTap();
        grid.getChildAt(2).performClick();
        ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Disconnect", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        expect(grid, party(0, 0, 0, 0, 10003, 0, 0, 0));
        assertEquals(0, seatHolder(10004, 2));
        assertNotEquals(shown().getString(R.string.kk_disconnected_by_anchor), ShadowToast.getTextOfLatestToast());
        // Chen leaves his seat from his app (as its Disconnect sends it): Ana's grid shows it empty
        chen.send("{\"MsgTag\":10010417,\"userId\":10003}");
        expect(grid, party(0, 0, 0, 0, 0, 0, 0, 0));
        chen.close();
    }

    @Test
    public void theHostTakingAViewerOffLeavesHerSeatEmpty() throws Exception {
        RecyclerView grid = seatAnaInCell3();
        // Dara, the host, takes Ana off from her push room (as its Disconnect sends it)
        GoLive.Client dara = user(10004);
        dara.send("{\"MsgTag\":10010417,\"userId\":10001}");
        expect(grid, party(0, 0, 0, 0, 0, 0, 0, 0));
        assertEquals(shown().getString(R.string.kk_disconnected_by_anchor), ShadowToast.getTextOfLatestToast());
        dara.close();
    }

    @Test
    public void aSeatedViewerWhoTapsAnEmptySeatMovesThere() throws Exception {
        RecyclerView grid = seatAnaInCell3();
        GoLive.Client chen = user(10003);
        // seated in cell "3", Ana taps cell "8": her grid, and the seat list that Chen's draws from, hold her there only
        TestSession.forgetLastTap();
        grid.getChildAt(7).findViewById(R.id.join_rl).performClick();
        List<Long> drawn = party(0, 0, 0, 0, 0, 0, 10001, 0);
        expect(grid, drawn);
        assertEquals(10001L, seatHolder(10004, 7));
        TestSession.waitFor(() -> chen.heard(10010429));
        JsonObject heard = chen.heard.stream().filter(m -> m.get("MsgTag").getAsInt() == 10010429).reduce((a, b) -> b).get();
        MultipleGuestListParser parser = new MultipleGuestListParser(new JSONObject(heard.toString()));
        parser.parse();
        List<Long> listed = new ArrayList<>();
        parser.getGuestList().forEach(seat -> listed.add(seat.getUserId()));
        assertEquals(drawn, listed);
        chen.close();
    }

    @Test
    public void aViewerOffTheSeatsWhoTapsTheMicButtonIsToldItNeedsASeat() {
        ListView list = ((PopularChannelFragment) HomeScreen.channel(screen.openHome(), 0)).getListView();
        TestSession.waitFor(() -> ((RoomListAdapter) list.getAdapter()).getRoomCount() == screen.server.store().rooms.size());
        HomeScreen.find(list, R.id.roomitem2_2).performClick();
        screen.openRoom(HomeScreen.started(screen.main.get()), 10004);
        KKRoomActivity room = shown();
        expect(room.findViewById(R.id.grid_view), party(0, 0, 0, 0, 0, 0, 0, 0));
        // every seat free, Ana on none: the bottom mic button tells her why it does nothing
        View mic = room.findViewById(R.id.btn_voice_party_mic);
        assertTrue(mic.isShown());
        TestSession.forgetLastTap();
        mic.performClick();
        assertEquals("Not available without a seat, or while no seat is free", ShadowToast.getTextOfLatestToast());
    }

    /** The mic that the grid's cell shows: "muted" or "open" (its audio icon selected or not), "none" while hidden. */
    public static String mic(RecyclerView grid, int cell) {
        HomeScreen.layOut(grid);
        View icon = grid.getChildAt(cell).findViewById(R.id.audio_icon);
        return !icon.isShown() ? "none" : icon.isSelected() ? "muted" : "open";
    }

    /** Taps the grid's cell and then the item named item of the menu that it opens; returns the menu's items. */
    public static List<String> tapInMenu(RecyclerView grid, int cell, String item) {
        TestSession.forgetLastTap();
        grid.getChildAt(cell).performClick();
        ViewGroup menu = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) items.add(((TextView) menu.getChildAt(i)).getText().toString());
        assertTrue(item + " not in " + items, items.contains(item));
        menu.getChildAt(items.indexOf(item)).performClick();
        return items;
    }

    /** The stand-in's mic of seat seatNo of the room: 1 open, 0 muted. */
    private int seatMic(long roomId, int seatNo) {
        synchronized (screen.server.store()) {
            return screen.server.store().seats.get(roomId).get(seatNo - 1).get("mic").getAsInt();
        }
    }

    /** Ana in the multi-video room 10104, seated on seat 1 (cell "2") by Ben, its actor, from his app, which stays connected. */
    private GoLive.Client seatAnaIn10104(KKRoomActivity room) throws Exception {
        GoLive.Client ben = new GoLive.Client(URI.create(screen.server.store().socketAddress + "?roomId=10104&userId=10002"));
        ben.connectBlocking();
        ben.send("{\"MsgTag\":10010414,\"userId\":10001,\"index\":1}");
        List<String> seated = Arrays.asList("Host", "Ana", "3", "4", "5", "6", "7", "8", "9");
        TestSession.waitFor(() -> seats(room).equals(seated));
        return ben;
    }

    @Test
    public void aSeatedViewerMutesAndUnmutesHerOwnMicFromHerCell() throws Exception {
        KKRoomActivity room = openMultiVideoRoom();
        GoLive.Client ben = seatAnaIn10104(room);
        RecyclerView grid = room.findViewById(R.id.grid_view);
        assertEquals("open", mic(grid, 1));
        assertEquals(Arrays.asList("Beauty", "Mute", "Flip camera", "Turn camera off", "Disconnect"), tapInMenu(grid, 1, "Mute"));
        // the stand-in mutes her seat and tells the room: her cell shows it, she stays on her seat
        TestSession.waitFor(() -> "muted".equals(mic(grid, 1)));
        assertEquals("muted", mic(grid, 1));
        assertEquals(0, seatMic(10104, 1));
        assertEquals(10001L, seatHolder(10104, 1));
        assertEquals(Arrays.asList("Host", "Ana", "3", "4", "5", "6", "7", "8", "9"), seats(room));
        TestSession.waitFor(() -> ben.heard(10010415));
        JsonObject heard = ben.heard.stream().filter(m -> m.get("MsgTag").getAsInt() == 10010415).findFirst().get();
        assertEquals(10001L, heard.get("userId").getAsLong());
        assertEquals(0, heard.get("state").getAsInt());
        // and the seat's mic switch, sent with the mute, as her seat changed
        TestSession.waitFor(() -> ben.heard(10010505));
        assertTrue("the mic switch is not told", ben.heard(10010505));
        assertEquals(1, ben.heard.stream().filter(m -> m.get("MsgTag").getAsInt() == 10010505).findFirst().get().get("micSerial").getAsInt());
        // not told that the host muted her; the menu offers Unmute, which opens it again
        assertNotEquals(room.getString(R.string.kk_muted_by_anchor), ShadowToast.getTextOfLatestToast());
        tapInMenu(grid, 1, "Unmute");
        TestSession.waitFor(() -> "open".equals(mic(grid, 1)));
        assertEquals("open", mic(grid, 1));
        assertEquals(1, seatMic(10104, 1));
        assertEquals(10001L, seatHolder(10104, 1));
        ben.close();
    }

    @Test
    public void theActorMutingASeatedViewerShowsOnHerGridAndTellsHer() throws Exception {
        KKRoomActivity room = openMultiVideoRoom();
        GoLive.Client ben = seatAnaIn10104(room);
        RecyclerView grid = room.findViewById(R.id.grid_view);
        // Ben mutes her seat from his app (as his card's mute sends it)
        ben.send("{\"MsgTag\":10010415,\"index\":1,\"mute\":1}");
        TestSession.waitFor(() -> "muted".equals(mic(grid, 1)));
        assertEquals("muted", mic(grid, 1));
        assertEquals(room.getString(R.string.kk_muted_by_anchor), ShadowToast.getTextOfLatestToast());
        assertTrue(tapInMenu(grid, 1, "Unmute").contains("Unmute"));
        TestSession.waitFor(() -> "open".equals(mic(grid, 1)));
        assertEquals(1, seatMic(10104, 1));
        ben.close();
    }

    @Test
    public void theHostsOwnMuteShowsOnAViewersGrid() throws Exception {
        RecyclerView grid = openMultiVideoRoom().findViewById(R.id.grid_view);
        assertEquals("open", mic(grid, 0));
        // Ben, the room's actor, mutes his own mic from his app (as his cell's Mute sends it)
        GoLive.Client ben = new GoLive.Client(URI.create(screen.server.store().socketAddress + "?roomId=10104&userId=10002"));
        ben.connectBlocking();
        ben.send("{\"MsgTag\":10010415,\"index\":0,\"mute\":1}");
        TestSession.waitFor(() -> "muted".equals(mic(grid, 0)));
        assertEquals("muted", mic(grid, 0));
        StateListDrawable mark = (StateListDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.audio_icon)).getDrawable();
        assertTrue("the muted mark shows no picture of its own", mark != null && mark.getCurrent() != mark.getStateDrawable(mark.findStateDrawableIndex(StateSet.WILD_CARD)));
        assertNotEquals(shown().getString(R.string.kk_muted_by_anchor), ShadowToast.getTextOfLatestToast());
        ben.close();
    }

    @Test
    public void theVoicePartyActorsOwnMicSwitchMutesThenOpensHerCellOnASeatedViewersGrid() throws Exception {
        RecyclerView grid = seatAnaInCell3();
        assertFalse(mark(grid, 0).isShown());
        // Dara mutes her own mic from her push room (as its bottom bar sends it): her cell shows the mark, with its picture
        GoLive.Client dara = user(10004);
        dara.send("{\"MsgTag\":10010505,\"index\":0,\"switch\":1}");
        TestSession.waitFor(() -> mark(grid, 0).isShown());
        assertTrue("the actor's cell is not drawn muted", mark(grid, 0).isShown());
        assertNotNull("the mute mark has no picture", mark(grid, 0).getDrawable());
        // and opens it again: the mark goes
        dara.send("{\"MsgTag\":10010505,\"index\":0,\"switch\":0}");
        TestSession.waitFor(() -> !mark(grid, 0).isShown());
        assertFalse("the actor's cell is not drawn open", mark(grid, 0).isShown());
        dara.close();
    }

    /** The mute mark of the grid's cell. */
    private static ImageView mark(RecyclerView grid, int cell) {
        HomeScreen.layOut(grid);
        return grid.getChildAt(cell).findViewById(R.id.audio_icon);
    }

    /** The user on the stand-in's seat seatNo of the room, 0 for none. */
    private long seatHolder(long roomId, int seatNo) {
        synchronized (screen.server.store()) {
            for (JsonObject seat : screen.server.store().seats.getOrDefault(roomId, new ArrayList<>())) {
                if (seat.get("seatNo").getAsInt() == seatNo) return seat.get("userId").getAsLong();
            }
        }
        return 0;
    }
}
