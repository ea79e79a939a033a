package com.galmeto.meshow.push.fragment;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.meshow.PushFragmentFactory;
import com.galmeto.meshow.push.GoLive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The programme's push screen: after go-live the room moves to a programme room through its view
 * (PushRoomView.updateLikeCount, the first commit's only way to it); the programme's screen shows
 * and the room's socket moves to the programme room.
 */
@RunWith(RobolectricTestRunner.class)
public class PushProgramFragmentTest {

    private GoLive live;

    @Before
    public void setUp() throws Exception {
        live = new GoLive(10002, "Ben");
    }

    @After
    public void tearDown() {
        live.close();
    }

    private boolean inRoom(long roomId) {
        return !live.server.socket().clientsIn(roomId).isEmpty();
    }

    @Test
    public void theRoomMovesToTheProgrammeRoomAndItsScreen() {
        KKPushRoomActivity room = live.open();
        room.startPush();
        waitFor(room::isSocketConnected);
        GoLive.current().getRoom().updateLikeCount(10003);
        waitFor(() -> GoLive.current() instanceof PushProgramFragment);
        assertTrue(GoLive.current() instanceof PushFragmentFactory.PushGiftFragment);
        assertEquals(MessageKindFlags.codeTen, GoLive.current().getRoomType());
        waitFor(() -> inRoom(10003));
        assertTrue(inRoom(10003));
    }
}
