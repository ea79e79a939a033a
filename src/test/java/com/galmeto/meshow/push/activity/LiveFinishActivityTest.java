/*
 * Robolectric tests of LiveFinishActivity against a StandInServer, with Ben (10002) signed in. One
 * test makes a live for Ben's room by sending a gift over a raw socket, then opens the screen with
 * no extras and checks the figures. The other opens the screen for an actor id the server lacks
 * and expects the error row with zero coins.
 */
package com.galmeto.meshow.push.activity;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.push.R;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import standin.server.StandInServer;

/**
 * The older finish screen (no control of the first commit opens it; it opens by its intent): the
 * signed talent's last live, its viewers, coins and gifts from the stand-in; an actor the server
 * does not know shows the error row.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveFinishActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        // 10002 is also the room the viewer joins below, so the screen opened without a user_id
        // shows this user's own live.
        TestSession.signIn(10002, "Ben");
    }

    @After
    public void tearDown() {
        server.stop();
        CommonSetting.resetSession();
    }

    private static String text(LiveFinishActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTalentsLastLive() throws Exception {
        // A viewer sends the talent three roses in the talent's room.
        WebSocketClient viewer = new WebSocketClient(URI.create(server.store().socketAddress + "?roomId=10002&userId=10001")) {
            public void onOpen(ServerHandshake h) {
            }

            public void onMessage(String m) {
            }

            public void onClose(int c, String r, boolean remote) {
            }

            public void onError(Exception e) {
            }
        };
        // connectBlocking returns after the handshake; the library refuses a send on a socket that
        // is not yet open.
        viewer.connectBlocking();
        // Three of gift 40001. The coin figure later reads 30, which is 3 × 10 as the server
        // prices the gift.
        viewer.send("{\"MsgTag\":10010376,\"giftId\":40001,\"count\":3}");
        // The socket closes only after the server has stored the message, so the gift is not lost
        // with the connection.
        waitFor(() -> !server.store().roomMessages(10002).isEmpty());
        viewer.closeBlocking();

        LiveFinishActivity screen = Robolectric.buildActivity(LiveFinishActivity.class).setup().get();
        // The coin text changing to 30 marks the answer as bound, so the other figures can be read
        // at once.
        waitFor(() -> "30".equals(text(screen, R.id.live_finish_xiubi_count)));
        assertEquals("30", text(screen, R.id.live_finish_xiubi_count));
        assertEquals("1", text(screen, R.id.live_finish_audience_count));
        assertEquals("3", text(screen, R.id.live_finish_gift_count));
        assertEquals(screen.getString(R.string.kk_time_second), text(screen, R.id.live_finish_time_unit));
    }

    @Test
    public void anActorTheServerDoesNotKnowShowsTheErrorRow() {
        // user_id is put as a long (99999L), an id the server does not know.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LiveFinishActivity.class).putExtra("user_id", 99999L);
        LiveFinishActivity screen = Robolectric.buildActivity(LiveFinishActivity.class, open).setup().get();
        waitFor(() -> screen.findViewById(R.id.live_finish_network_err_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.live_finish_network_err_layout).getVisibility());
        // With no answer, the coin count keeps its starting value of 0.
        assertEquals("0", text(screen, R.id.live_finish_xiubi_count));
    }
}
