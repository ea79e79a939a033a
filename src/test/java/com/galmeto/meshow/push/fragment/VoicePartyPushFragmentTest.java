package com.galmeto.meshow.push.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.util.StModelChecker;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.kkpush.room.PushRoomManager;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.multimic.SeatManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The voice party's host from the app's start: a talent whose last live was a voice party taps
 * go-live on the main screen and goes live; the room socket's seat messages (a user asking for a
 * seat, taking one, taken off the seats) reach the host's seat manager.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePartyPushFragmentTest {

    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<KKPushRoomActivity> room;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        CommonSetting.getInstance().setFirstInRoom(true);
        CommonSetting.getInstance().setUserId(10002);
        CommonSetting.getInstance().setToken("token-10002");
        RoomRank profile = new RoomRank();
        profile.setUserId(10002);
        profile.setNickname("talent");
        CommonSetting.getInstance().setUserProfile(profile);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        if (room != null) {
            room.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        PushRoomManager.getInstance().reset();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private void sendToRoom(int tag, long userId, int position) throws InterruptedException {
        JsonObject message = new JsonObject();
        message.addProperty("MsgTag", tag);
        message.addProperty("userId", userId);
        message.addProperty("nickname", "Ana");
        message.addProperty("position", position);
        server.socket().broadcast(10002, message);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHostsSeatManagerFollowsSeatRequestsTakesAndLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CountDownLatch modelChecked = new CountDownLatch(1);
        StModelChecker.getInstance().addListener(new StModelChecker.ModelCheckListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onComplete(StModelChecker.ModelResult result) {
                modelChecked.countDown();
            }
        });
        ((MeshowApp) app).initialize(app);
        waitFor(() -> modelChecked.getCount() == 0);

        // The talent's last live was a voice party, so go-live opens the voice party's push room.
        PushConfig.getInstance().setLastPushRoomSource(31);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(com.galmeto.future.R.id.kk_start_live).performClick();
        waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        // The talent's own room (go-live puts CommonSetting's current room id, never set, as an int).
        started.putExtra("roomId", 10002L);
        room = Robolectric.buildActivity(KKPushRoomActivity.class, started).setup();
        waitFor(() -> PushRoomManager.getInstance().getCurrentRoom() instanceof VoicePartyPushFragment);
        VoicePartyPushFragment host = (VoicePartyPushFragment) PushRoomManager.getInstance().getCurrentRoom();
        // Going live, as the preview's go-live does.
        room.get().startPush();
        waitFor(() -> room.get().isSocketConnected());
        assertTrue("the room socket did not connect", room.get().isSocketConnected());
        SeatManager seats = host.controller.getSeatManager();

        sendToRoom(10010317, 10001, 0);
        assertTrue(seats.isUserInQueue(10001));
        sendToRoom(10010414, 10001, 1);
        assertFalse(seats.isUserInQueue(10001));
        assertEquals(0, seats.getWaitingUsers().size());
        // The host sits on the first seat until taken off the seats.
        assertTrue(seats.isUserOnSeat(10002));
        sendToRoom(10010417, 10002, 0);
        assertFalse(seats.isUserOnSeat(10002));
    }
}
