package com.galmeto.meshow.push.fragment;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.push.GoLive;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.multimic.SeatManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The voice party's host from the app's start: chosen on the go-live preview, the party goes live
 * with the title typed, and a viewer's request for a seat reaches the host; a talent whose last
 * live was a voice party goes live, and the room socket's seat messages (a user asking for a
 * seat, taking one, taken off the seats) reach the host's seat manager.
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

    @Test
    public void theVoicePartyGoesLiveWithItsTitleAndAViewerAsksForASeat() throws Exception {
        live.open();
        GoLive.current().getView().findViewById(R.id.voice_party_btn).performClick();
        waitFor(() -> GoLive.current() instanceof VoicePartyPushFragment && GoLive.current().getView() != null);
        VoicePartyPushFragment host = (VoicePartyPushFragment) GoLive.current();
        EditText title = host.getView().findViewById(R.id.party_room_title_input);
        View goLive = host.getView().findViewById(R.id.preview_go_live_btn);
        assertTrue("the title can't be seen", title.isShown());
        assertTrue("go-live can't be seen", goLive.isShown());
        // typing takes the user a moment, in which the push is set up for the voice party
        title.setText("Sunday songs");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForVoiceChannel();
        TestSession.forgetLastTap();
        goLive.performClick();
        // the live is recorded, and the party's title is saved once the room's info is in
        JsonObject stored = live.server.store().rooms.get(10002L);
        waitFor(() -> stored.has("liveStartTime") && stored.get("title").getAsString().equals("Sunday songs"));
        assertTrue("the live was not recorded", stored.has("liveStartTime"));
        assertEquals("Sunday songs", stored.get("title").getAsString());

        GoLive.Client viewer = live.connect(10002, 10001);
        viewer.send("{\"MsgTag\":10010317,\"index\":1}");
        SeatManager seats = host.controller.getSeatManager();
        waitFor(() -> seats.isUserInQueue(10001));
        assertTrue("the host does not see the viewer's request", seats.isUserInQueue(10001));
        viewer.close();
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
}
