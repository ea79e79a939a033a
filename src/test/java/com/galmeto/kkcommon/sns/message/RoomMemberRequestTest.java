/*
 * Starts a local StandInServer, asks it over HTTP through KkApiClient for a room socket address,
 * connects SocketManager there with a MessageFilter listener, and then requests a member card
 * through RoomDataCache. The answer travels over the socket and through MessageFilter before
 * RoomDataCache hands it to the callback, so the test waits on blocking queues that other threads
 * fill. setUp and tearDown bracket the shared singletons: RoomDataCache is initialised and then
 * cleared, and the pulled SocketManager is removed before the server stops.
 */
package com.galmeto.kkcommon.sns.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.RoomSocketRes;
import com.galmeto.kkcommon.room.MessageFilter;
import com.galmeto.kkcommon.room.RoomDataCache;
import com.galmeto.kkcommon.struct.RoomMember;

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
 * A member's card as a room asks for it: RoomDataCache sends MessageBuilder's request on the room
 * socket, and the stand-in's answer reaches the caller through MessageFilter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class RoomMemberRequestTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        CommonSetting.getInstance().setUserId(10001);
        RoomDataCache.init();
    }

    @After
    public void tearDown() {
        RoomDataCache.clear();
        SocketManager.removePull();
        server.stop();
    }

    /**
     * Turns the asynchronous getRoomSocket call into a plain return by idling the main looper
     * every 20 ms for up to 30 seconds until one of the callbacks has set the reference. A failed
     * request returns "error " plus the id, which the caller's startsWith check rejects with that
     * text as its message; a timeout returns null.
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
            // Each pass runs whatever has been posted to the main looper, where the response
            // callback can be waiting, then sleeps briefly before checking again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ws.get();
    }

    @Test
    public void memberCardComesBackFromTheSocket() throws Exception {
        String ws = socketAddress(10002);
        assertTrue(ws, ws.startsWith("ws://127.0.0.1:"));
        BlockingQueue<Boolean> connected = new LinkedBlockingQueue<>();
        SocketManager manager = SocketManager.pull();
        // MessageFilter is added before connect, so it is in place for the first message the
        // server sends.
        manager.addListener(new MessageFilter());
        manager.setConnectCallback(() -> connected.add(true));
        // The connect callback fires off the test thread, so the queue's poll below is what waits
        // for it.
        manager.connect(10002, 8, ws);
        assertNotNull(connected.poll(30, TimeUnit.SECONDS));

        BlockingQueue<RoomMember> cards = new LinkedBlockingQueue<>();
        // RoomDataCache sends the request over the socket pulled above, and the card comes back
        // asynchronously, so the queue waits up to 30 seconds for it.
        RoomDataCache.request(new RoomDataCache.RequestKey(10002), cards::add);
        RoomMember card = cards.poll(30, TimeUnit.SECONDS);
        assertNotNull(card);
        assertEquals(10002, card.getUserId());
        assertEquals("Ben", card.getNickname());
    }
}
