package com.galmeto.meshow.push.fragment;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.meshow.push.GoLive;
import com.galmeto.meshow.room.multimic.SeatManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * The voice party's host from the app's start: a talent whose last live was a voice party taps
 * go-live on the main screen and goes live; the room socket's seat messages (a user asking for a
 * seat, taking one, taken off the seats) reach the host's seat manager.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePartyPushFragmentTest {

    private GoLive live;

    @Before
    public void setUp() throws Exception {
        live = new GoLive(10002, "Ben");
    }

    @After
    public void tearDown() {
        live.close();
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
