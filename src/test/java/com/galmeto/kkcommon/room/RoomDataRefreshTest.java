package com.galmeto.kkcommon.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.RoomSocketRes;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.presenter.RoomPresenter;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketManager;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/**
 * A room's data refresh (BaseRoomFragment.refreshRoomData): its requests go through the room
 * screen to the room socket, and it asks for the gift list, which the gift panels read from
 * GiftManager; a refresh while the list is current keeps the list it holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class RoomDataRefreshTest {

    /** The plainest room fragment: the room presenter as its controller. */
    public static class PlainRoomFragment extends BaseRoomFragment<RoomPresenter, CommonRoom> {
        /**
         * Set by the socket test before refreshing. Left null in the gift test.
         */
        CommonRoom roomActivity;

        @Override
        public CommonRoom getRoomActivity() {
            return roomActivity;
        }

        @Override
        public int getRoomType() {
            return 0;
        }

        @Override
        public RoomPresenter createRoom() {
            return new RoomPresenter(this);
        }

        @Override
        public MessageListener createRoomAdapter() {
            // No message adapter, since the socket test listens on the socket directly.
            return null;
        }

        /**
         * This hook and onRoomRefresh do nothing, so a refresh runs only the base class's work.
         */
        @Override
        protected void onRoomReady() {
        }

        @Override
        protected void onRoomRefresh() {
        }
    }

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        GiftManager.getInstance().clear();
    }

    @After
    public void tearDown() {
        // Paired with the SocketManager.pull() in the socket test, so the next test does not find
        // that socket.
        SocketManager.removePull();
        server.stop();
        GiftManager.getInstance().clear();
    }

    private static void waitForGifts() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Loops while the manager reports loading and runs the looper so the load's callback can
        // finish. If no load is running, it returns at once.
        while (GiftManager.getInstance().isLoading() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The room's socket address, as the room asks for it. */
    private String socketAddress(long roomId) throws InterruptedException {
        AtomicReference<String> ws = new AtomicReference<>();
        // An error is stored as "error " plus its id, so the wait ends either way, and the caller
        // receives that string instead of an address.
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

    @Test
    public void refreshAsksTheRoomSocketForTheRoomInfo() throws Exception {
        // Rebuilds the client for this test's server port before any request is made.
        KkApiClient.getInstance().changeServer();
        CommonSetting.getInstance().setUserId(10001);
        BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
        BlockingQueue<Boolean> connected = new LinkedBlockingQueue<>();
        // The listener and the connect callback are set before connect, so neither the connect
        // signal nor the room info can be missed.
        SocketManager socket = SocketManager.pull();
        socket.addListener((code, json) -> received.add(json));
        socket.setConnectCallback(() -> connected.add(true));
        // Blocks up to 30 seconds on the connect signal before refreshing, so the refresh's
        // requests find an open socket.
        socket.connect(10002, 8, socketAddress(10002));
        assertTrue(connected.poll(30, TimeUnit.SECONDS) != null);

        PlainRoomFragment room = new PlainRoomFragment();
        // Built but not taken through its lifecycle: just enough to serve as the fragment's room
        // screen.
        room.roomActivity = Robolectric.buildActivity(KKRoomActivity.class).get();
        room.refreshRoomData();

        long end = System.currentTimeMillis() + 30000;
        JSONObject info = null;
        while (info == null && System.currentTimeMillis() < end) {
            // Polls in 100 ms steps and skips any message not tagged 10010204.
            JSONObject o = received.poll(100, TimeUnit.MILLISECONDS);
            if (o != null && o.optInt("MsgTag") == 10010204) info = o;
        }
        assertTrue("no room info came", info != null);
        assertTrue(info.has("actorInfo"));
        // The refresh also starts a gift load. Waiting here lets it finish before tearDown clears
        // the manager and stops the server.
        waitForGifts();
    }

    @Test
    public void refreshLoadsTheGiftListOnce() throws Exception {
        PlainRoomFragment room = new PlainRoomFragment();
        room.refreshRoomData();
        // The load is already marked as running when refreshRoomData returns, so the request
        // completes later.
        assertTrue(GiftManager.getInstance().isLoading());
        waitForGifts();

        GiftManager gifts = GiftManager.getInstance();
        assertEquals(2, gifts.getCategories().size());
        assertEquals(2, gifts.getCategories().get(0).getGifts().size());
        Gift rose = gifts.getGift(40001);
        assertEquals("Rose", rose.getName());
        assertEquals(5000, gifts.getGift(40003).getPrice());
        assertEquals(1, gifts.getCategoryIndex(40003));
        long version = gifts.getVersion();
        assertTrue(version > 0);

        // A second refresh loads again, yet the version is unchanged and gift 40001 is the very
        // same object, so the list held before is kept.
        room.refreshRoomData();
        assertTrue(gifts.isLoading());
        waitForGifts();
        assertTrue(!gifts.isLoading());
        assertEquals(version, gifts.getVersion());
        assertSame(rose, gifts.getGift(40001));
    }
}
