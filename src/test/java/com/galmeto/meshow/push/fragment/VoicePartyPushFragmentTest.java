package com.galmeto.meshow.push.fragment;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.BottomMenuDialog;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.push.GoLive;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.VoicePartyInviteDialog;
import com.galmeto.meshow.room.multimic.SeatManager;
import com.galmeto.meshow.room.multimic.SeatsTest;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The voice party's host from the app's start: chosen on the go-live preview, the party goes live
 * with the title typed, a viewer's request for a seat reaches the host once however often it is
 * made, the host takes the viewer up, and the seat grid draws host and viewer each in their own
 * cell (the viewer with her picture, then in the seat she changes to only) until she leaves her
 * seat; the host sees the seats, and an empty seat's menu invites a friend; a talent whose last
 * live was a voice party goes live, and the room socket's seat messages (a user asking for a seat,
 * taking one, taken off the seats) reach the host's seat manager;
 * the audience button ranks the party's talents and fans; the host's mute silences the sound that
 * his push sends out, and his next tap opens it; the more panel's Public chat opens the chat input.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePartyPushFragmentTest {

    private GoLive live;

    @Before
    public void setUp() throws Exception {
        live = new GoLive(10002, "Ben");
        // The voice channel that an earlier voice party saved; see waitForVoiceChannel.
        CommonSetting.getInstance().saveAgoraChannelId(null);
    }

    /**
     * The voice party's push is set up only once its voice channel is in (the room saves it, then
     * makes its push manager): a go-live before that is dropped. The answer comes in real time,
     * which the main looper's idling does not wait for.
     */
    private static void waitForVoiceChannel() {
        waitFor(() -> CommonSetting.getInstance().getAgoraChannelId() != null);
        assertTrue("the voice party's channel did not come", CommonSetting.getInstance().getAgoraChannelId() != null);
    }

    @After
    public void tearDown() {
        live.close();
    }

    /** From the main screen's go-live: the voice party chosen, its title typed, and live. */
    private VoicePartyPushFragment goLiveWithTitle(String text) {
        live.open();
        GoLive.current().getView().findViewById(R.id.voice_party_btn).performClick();
        waitFor(() -> GoLive.current() instanceof VoicePartyPushFragment && GoLive.current().getView() != null);
        VoicePartyPushFragment host = (VoicePartyPushFragment) GoLive.current();
        EditText title = host.getView().findViewById(R.id.party_room_title_input);
        View goLive = host.getView().findViewById(R.id.preview_go_live_btn);
        assertTrue("the title can't be seen", title.isShown());
        assertTrue("go-live can't be seen", goLive.isShown());
        // typing takes the user a moment, in which the push is set up for the voice party
        title.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForVoiceChannel();
        TestSession.forgetLastTap();
        goLive.performClick();
        // the live is recorded, and the party's title is saved once the room's info is in
        JsonObject stored = live.server.store().rooms.get(10002L);
        waitFor(() -> stored.has("liveStartTime") && stored.get("title").getAsString().equals(text));
        assertTrue("the live was not recorded", stored.has("liveStartTime"));
        assertEquals(text, stored.get("title").getAsString());
        return host;
    }

    @Test
    public void theVoicePartyGoesLiveWithItsTitleAndTheHostSeatsAViewerWhoAsksTillSheLeaves() throws Exception {
        VoicePartyPushFragment host = goLiveWithTitle("Sunday songs");
        GoLive.Client viewer = live.connect(10002, 10001);
        // the viewer asks twice, then says a line, which reaches the host after both asks
        viewer.send("{\"MsgTag\":10010317,\"index\":1}");
        viewer.send("{\"MsgTag\":10010317,\"index\":1}");
        viewer.send("{\"MsgTag\":10010209,\"content\":\"A seat, please\"}");
        ListView chat = host.getView().findViewById(R.id.chat_list);
        waitFor(() -> MeshowVertPushFragmentTest.rows(chat).stream().anyMatch(r -> r.contains("A seat, please")));
        TextView asking = host.getView().findViewById(R.id.mic_num);
        assertTrue("the host does not see the viewer's request once", asking.isShown() && "1".contentEquals(asking.getText()));

        // the host opens the requests and takes the viewer up
        host.getView().findViewById(R.id.btn_mic).performClick();
        assertTrue("the requests did not open", host.popupManager.isShowing());
        ListView requests = host.popupManager.getContent().getView().findViewById(R.id.multi_mic_list);
        waitFor(() -> requests.getChildCount() == 1);
        assertEquals("Ana", ((TextView) requests.getChildAt(0).findViewById(R.id.name_text)).getText().toString());
        requests.getChildAt(0).findViewById(R.id.mic_up_btn).performClick();
        SeatManager seats = host.controller.getSeatManager();
        waitFor(() -> seats.isUserOnSeat(10001));
        assertTrue("the viewer is not on the host's seats", seats.isUserOnSeat(10001));
        assertFalse(seats.isUserInQueue(10001));
        // the stand-in has the viewer on a seat
        synchronized (live.server.store()) {
            assertTrue(live.server.store().seats.get(10002L).stream().anyMatch(seat -> seat.get("userId").getAsLong() == 10001));
        }
        // the host's cell shows the host, the cell of the stand-in's seat the viewer, the others their join icons
        RecyclerView grid = host.getView().findViewById(R.id.grid_view);
        List<Long> drawn = new ArrayList<>(Collections.nCopies(grid.getAdapter().getItemCount(), 0L));
        drawn.set(0, 10002L);
        drawn.set(seatOf(10001), 10001L);
        waitFor(() -> SeatsTest.drawn(grid).equals(drawn));
        assertEquals(drawn, SeatsTest.drawn(grid));
        // the viewer's cell with her picture, as a seat taken before the live
        waitFor(() -> "/portrait/10001.png".equals(SeatsTest.picture(grid, seatOf(10001))));
        assertEquals("/portrait/10001.png", SeatsTest.picture(grid, seatOf(10001)));
        // the viewer changes to an empty seat, as her tap on it sends: the grid draws her there only
        int from = seatOf(10001);
        viewer.send("{\"MsgTag\":10010418,\"userId\":10001,\"fromIndex\":" + from + ",\"toIndex\":" + (from + 3) + "}");
        drawn.set(from, 0L);
        drawn.set(from + 3, 10001L);
        waitFor(() -> SeatsTest.drawn(grid).equals(drawn));
        assertEquals(drawn, SeatsTest.drawn(grid));
        // the viewer leaves her seat from her app (as its Disconnect sends it): the host's grid shows it empty
        viewer.send("{\"MsgTag\":10010417,\"userId\":10001}");
        drawn.set(drawn.indexOf(10001L), 0L);
        waitFor(() -> SeatsTest.drawn(grid).equals(drawn));
        assertEquals(drawn, SeatsTest.drawn(grid));
        viewer.close();
    }

    @Test
    public void theHostsMuteSilencesHisSoundThatGoesOut() throws Exception {
        VoicePartyPushFragment host = goLiveWithTitle("Sunday songs");
        GoLive.Client ana = live.connect(10002, 10001);
        waitFor(() -> host.controller.getSeatManager().isUserOnSeat(10002));
        assertEquals(Arrays.asList(false, null), VideoPushFragmentTest.pushedMute(host));
        View mute = host.getView().findViewById(R.id.kk_voice_party_push_bottom_audio_rl);
        ImageView icon = host.getView().findViewById(R.id.kk_voice_party_push_bottom_audio_img);
        assertTrue("the bar's mute can't be seen", icon.isShown());
        assertEquals("the bar's mute shows no open mic at go-live", R.drawable.kk_bottom_voice_party_audio_on, drawn(icon));
        // the bottom bar's mute: the room hears his seat's mic switched off, his sound goes out muted, the bar shows it
        TestSession.forgetLastTap();
        mute.performClick();
        waitFor(() -> ana.heard(10010505) && drawn(icon) == R.drawable.kk_bottom_voice_party_audio_off);
        assertTrue(ana.heard(10010505));
        assertEquals(0, actorMic());
        assertEquals(Arrays.asList(true, true), VideoPushFragmentTest.pushedMute(host));
        assertEquals(R.drawable.kk_bottom_voice_party_audio_off, drawn(icon));
        // the next tap unmutes: the room hears his mic open, his sound goes out again, the bar shows it
        TestSession.forgetLastTap();
        mute.performClick();
        waitFor(() -> actorMic() == 1 && drawn(icon) == R.drawable.kk_bottom_voice_party_audio_on);
        assertEquals(1, actorMic());
        assertEquals(Arrays.asList(false, false), VideoPushFragmentTest.pushedMute(host));
        assertEquals(R.drawable.kk_bottom_voice_party_audio_on, drawn(icon));
        ana.close();
    }

    @Test
    public void theMorePanelsPublicChatOpensTheChatInput() throws Exception {
        VoicePartyPushFragment host = goLiveWithTitle("Sunday songs");
        View input = host.getView().findViewById(R.id.input_layout);
        assertEquals(0, input.getLayoutParams().height);
        TestSession.forgetLastTap();
        host.getView().findViewById(R.id.btn_more).performClick();
        assertTrue("the more panel did not open", host.popupManager.isShowing());
        RecyclerView tools = host.popupManager.getContent().getView().findViewById(R.id.voice_party_more_rcv);
        HomeScreen.layOut(tools);
        View publicChat = null;
        for (int i = 0; i < tools.getChildCount(); i++) {
            TextView name = tools.getChildAt(i).findViewById(R.id.name_tv);
            if (name != null && "Public chat".contentEquals(name.getText())) publicChat = tools.getChildAt(i);
        }
        assertTrue("the more panel has no Public chat", publicChat != null);
        TestSession.forgetLastTap();
        publicChat.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppUtil.dip2px(host.getContext(), 55), input.getLayoutParams().height);
    }

    /** The host's own mic as the stand-in keeps it (the room's actorMic: 1 open, 0 muted). */
    private int actorMic() {
        synchronized (live.server.store()) {
            return live.server.store().rooms.get(10002L).get("actorMic").getAsInt();
        }
    }

    /** The drawable that the image view shows, by its resource (0 for none). */
    private static int drawn(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The stand-in's seat of the user in Ben's room (numbered from 1; the host's is 0). */
    private int seatOf(long userId) {
        synchronized (live.server.store()) {
            for (JsonObject seat : live.server.store().seats.get(10002L)) {
                if (seat.get("userId").getAsLong() == userId) return seat.get("seatNo").getAsInt();
            }
        }
        throw new AssertionError("no seat of " + userId);
    }

    @Test
    public void theHostSeesTheSeatsAndInvitesAFriendFromAnEmptySeat() throws Exception {
        VoicePartyPushFragment host = goLiveWithTitle("Sunday songs");
        View seatArea = host.getView().findViewById(R.id.date_area);
        RecyclerView grid = host.getView().findViewById(R.id.grid_view);
        waitFor(() -> seatArea.isShown() && grid.getChildCount() > 1);
        assertTrue("the host sees no seats", seatArea.isShown() && grid.getChildCount() > 1);

        grid.getChildAt(1).findViewById(R.id.join_rl).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("an empty seat opened no menu", menu instanceof BottomMenuDialog && menu.isShowing());
        row(menu, "Invite friends").performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue("no invitation list", invite instanceof VoicePartyInviteDialog && invite.isShowing());
        RecyclerView friends = ((VoicePartyInviteDialog) invite).getCustomView().findViewById(R.id.kk_group_invite_rv);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) friends.getAdapter();
        waitFor(() -> rows.getData().size() == 2);
        HomeScreen.layOut(friends);
        View ana = friends.getChildAt(0);
        assertEquals("Ana", ((TextView) ana.findViewById(R.id.kk_voice_party_invite_name)).getText().toString());
        assertEquals("Chen", ((TextView) friends.getChildAt(1).findViewById(R.id.kk_voice_party_invite_name)).getText().toString());

        // the invitation to Ana goes to the stand-in: Ana is invited to Ben's room
        ana.findViewById(R.id.kk_voice_party_invite_btn).performClick();
        waitFor(() -> !shares().isEmpty());
        List<JsonObject> shares = shares();
        assertEquals(1, shares.size());
        assertEquals(10002, shares.get(0).get("userId").getAsLong());
        assertEquals(10002, shares.get(0).get("roomId").getAsLong());
        assertEquals("[10001]", shares.get(0).get("to").toString());
    }

    @Test
    public void theHostsInviteListFindsTheFriendHeInvitedAsInvitedAndANameAsNoOne() throws Exception {
        VoicePartyPushFragment host = goLiveWithTitle("Sunday songs");
        RecyclerView grid = host.getView().findViewById(R.id.grid_view);
        waitFor(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).findViewById(R.id.join_rl).performClick();
        row(ShadowDialog.getLatestDialog(), "Invite friends").performClick();
        VoicePartyInviteDialog invite = (VoicePartyInviteDialog) ShadowDialog.getLatestDialog();
        View content = invite.getCustomView();
        RecyclerView friends = content.findViewById(R.id.kk_group_invite_rv);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) friends.getAdapter();
        waitFor(() -> rows.getData().size() == 2);
        HomeScreen.layOut(friends);
        friends.getChildAt(0).findViewById(R.id.kk_voice_party_invite_btn).performClick();
        waitFor(() -> !shares().isEmpty());

        // the host searches Ana's id: she is found, already invited
        EditText search = content.findViewById(R.id.kk_group_invite_edit);
        search.setText("10001");
        content.findViewById(R.id.kk_group_invite_search).performClick();
        waitFor(() -> {
            HomeScreen.layOut(friends);
            return rows.getData().size() == 1 && friends.findViewHolderForAdapterPosition(0) != null;
        });
        // the row shown for the one result (a row still fading out after the invite is not it)
        View found = friends.findViewHolderForAdapterPosition(0).itemView;
        TextView ana = found.findViewById(R.id.kk_voice_party_invite_name);
        TextView button = found.findViewById(R.id.kk_voice_party_invite_btn);
        assertTrue("Ana's row can't be seen", ana.isShown());
        assertEquals("Ana", ana.getText().toString());
        assertEquals("Invited", button.getText().toString());
        assertFalse("Ana can be invited again", button.isEnabled());

        // a name instead of an id finds no one
        search.setText("Chen");
        content.findViewById(R.id.kk_group_invite_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a name searched shows no empty result", content.findViewById(R.id.kk_group_invite_empty_view).isShown());
        assertFalse(content.findViewById(R.id.kk_group_invite_friends).isShown());
    }

    /** The shares (and invitations) that the stand-in kept, read as it writes them. */
    private List<JsonObject> shares() {
        synchronized (live.server.store()) {
            return new ArrayList<>(live.server.store().shares);
        }
    }

    /** The menu's row that shows this text (each row is a TextView of the menu's list). */
    private static View row(Dialog menu, String text) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text.contentEquals(((TextView) rows.getChildAt(i)).getText())) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** Sends the seat message to the room, and lets the main thread run until the seat manager shows it. */
    private void sendToRoom(int tag, long userId, int position, BooleanSupplier shown) {
        JsonObject message = new JsonObject();
        message.addProperty("MsgTag", tag);
        message.addProperty("userId", userId);
        message.addProperty("nickname", "Ana");
        message.addProperty("position", position);
        live.server.socket().broadcast(10002, message);
        waitFor(shown);
    }

    @Test
    public void theHostsSeatManagerFollowsSeatRequestsTakesAndLeaves() throws Exception {
        // The talent's last live was a voice party, so go-live opens the voice party's push room.
        PushConfig.getInstance().setLastPushRoomSource(31);
        KKPushRoomActivity room = live.open();
        waitFor(() -> GoLive.current() instanceof VoicePartyPushFragment);
        VoicePartyPushFragment host = (VoicePartyPushFragment) GoLive.current();
        // Going live, as the preview's go-live does.
        waitForVoiceChannel();
        room.startPush();
        waitFor(room::isSocketConnected);
        assertTrue("the room socket did not connect", room.isSocketConnected());
        live.waitForRoomSocket(10002);
        SeatManager seats = host.controller.getSeatManager();

        sendToRoom(10010317, 10001, 0, () -> seats.isUserInQueue(10001));
        assertTrue(seats.isUserInQueue(10001));
        sendToRoom(10010414, 10001, 1, () -> !seats.isUserInQueue(10001));
        assertFalse(seats.isUserInQueue(10001));
        assertEquals(0, seats.getWaitingUsers().size());
        // The host sits on the first seat until taken off the seats.
        assertTrue(seats.isUserOnSeat(10002));
        sendToRoom(10010417, 10002, 0, () -> !seats.isUserOnSeat(10002));
        assertFalse(seats.isUserOnSeat(10002));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theAudienceButtonListsThePartysTalentsAndFans() throws Exception {
        VoicePartyPushFragment host = goLiveWithTitle("Sunday songs");
        live.waitForRoomSocket(10002);
        MeshowVertPushFragmentTest.audienceListsTalentsAndFans(live, host.getView());
    }
}
