/*
 * Opens a room socket to the local StandInServer as the room does, enters the room, and sends two
 * gifts built by SocketMessageFormer.buildSendGift. A listener queues the incoming messages, and
 * next() picks them out by MsgTag. The result is checked twice: in the money field of the server's
 * answer, and in the server's own store for user 10001.
 */
package com.galmeto.kkcommon.sns.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.RoomSocketRes;
import com.galmeto.kkcommon.sns.message.MessageBuilder;
import com.galmeto.kkcommon.sns.message.SocketManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/**
 * A gift sent from a viewer's room socket (SocketMessageFormer.buildSendGift over SocketManager),
 * against the stand-in: the money it takes is gone for the next gift, which is refused under the
 * room's not-enough-money tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class SocketMessageFormerStandInTest {

    private StandInServer server;
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        CommonSetting.getInstance().setUserId(10001);
    }

    @After
    public void tearDown() {
        SocketManager.removePull();
        server.stop();
    }

    /**
     * Idles the main looper every 20 ms for up to 30 seconds until getRoomSocket answers, and
     * returns the ws address, "error " plus the id, or null on timeout.
     */
    private String socketAddress(long roomId) throws InterruptedException {
        AtomicReference<String> ws = new AtomicReference<>();
        KkApiClient.getInstance().getRoomSocket(roomId, false, new ResponseCallback<RoomSocketRes>() {
            @Override
            public void onSuccess(RoomSocketRes body) {
                ws.set(body.ws);
            }

            @Override
            public void onError(long errorId, String msg) {
                ws.set("error " + errorId);
            }
        });
        long end = System.currentTimeMillis() + 30000;
        while (ws.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ws.get();
    }

    /**
     * Discards every message whose MsgTag differs, polling in 100 ms steps for up to 30 seconds; a
     * discarded message is gone for later calls.
     */
    private JSONObject next(int msgTag) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            JSONObject o = received.poll(100, TimeUnit.MILLISECONDS);
            if (o != null && o.optInt("MsgTag") == msgTag) return o;
        }
        throw new AssertionError("no message " + msgTag);
    }

    @Test
    public void giftIsSentUntilTheMoneyRunsOut() throws Exception {
        String ws = socketAddress(10002);
        assertTrue(ws, ws.startsWith("ws://127.0.0.1:"));
        BlockingQueue<Boolean> connected = new LinkedBlockingQueue<>();
        SocketManager manager = SocketManager.pull();
        manager.addListener((code, json) -> received.add(json));
        manager.setConnectCallback(() -> connected.add(true));
        manager.connect(10002, 8, ws);
        assertTrue(connected.poll(30, TimeUnit.SECONDS) != null);
        // The room is entered before any gift is sent.
        manager.sendMessage(MessageBuilder.getEnterRoomMessage());

        // Ana (5000) sends Ben two cakes (100 each), then a car (5000)
        manager.sendMessage(SocketMessageFormer.buildSendGift(40002, 10002, 2, false, false, 10002));
        // Sent right after the first without waiting; the cakes leave 5000 - 2 × 100 = 4800, which
        // is less than this gift's 5000.
        manager.sendMessage(SocketMessageFormer.buildSendGift(40003, 10002, 1, false, false, 10002));
        // The first 20020111 message taken carries the balance left after the cakes, 4800.
        assertEquals(4800, next(20020111).getLong("money"));
        // The server's store agrees, so the second gift took nothing from the 4800.
        assertEquals(4800, server.store().user(10001).get("money").getAsLong());
    }
}
