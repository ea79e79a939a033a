package com.galmeto.kkpush.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.util.StModelChecker;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.R;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.kkpush.room.BaseKKPushFragment;
import com.galmeto.kkpush.room.PushRoomManager;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.PushFragmentFactory;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.push.fragment.MeshowVertPushFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import standin.server.StandInServer;

/**
 * The landscape push screen from the app's start, under the manifest's application: the app is
 * set up as the splash does once it has its permissions (which runs the beauty model check), a
 * signed talent taps go-live on the main screen, the push room opens from that intent with the
 * app's own PushFragmentFactory and shows its vertical screen; the room's orientation switch
 * turns it to landscape, where the PushCoverFragment's flash, flip and mic buttons do what they show,
 * and its orientation button turns the room back to portrait.
 */
@RunWith(RobolectricTestRunner.class)
public class LandscapePushFragmentTest {

    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<KKPushRoomActivity> room;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        // The native push library is loaded only while this flag is false; it is not in this
        // build, and the engine stand-in needs none.
        CommonSetting.getInstance().setFirstInRoom(true);
        CommonSetting.getInstance().setUserId(10002);
        CommonSetting.getInstance().setToken("token-10002");
        RoomRank profile = new RoomRank();
        profile.setUserId(10002);
        profile.setNickname("talent");
        CommonSetting.getInstance().setUserProfile(profile);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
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
        // The app's own shutdown stops what its set-up started (the model check among them).
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void goesLiveTurnsToLandscapeWhereFlashFlipAndMicWorkAndTurnsBackToPortrait() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The splash sets the app up once it has its permissions; the model check ends in the
        // background, long before the talent goes live.
        CountDownLatch modelChecked = new CountDownLatch(1);
        // a check that an earlier test's set-up ended (and no app exit released) would answer at once
        StModelChecker.getInstance().release();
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
        long end = System.currentTimeMillis() + 30000;
        while (modelChecked.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("the model check did not end", 0, modelChecked.getCount());

        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(com.galmeto.future.R.id.kk_start_live).performClick();
        end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && shadowOf(main.get()).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull("go-live opened nothing", started);
        assertEquals(KKPushRoomActivity.class.getName(), started.getComponent().getClassName());

        // The device's cameras have a torch.
        for (int id = 0; id < 2; id++) {
            Camera camera = Camera.open(id);
            shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
            camera.release();
        }
        // The push room opens from that intent with its vertical screen.
        room = Robolectric.buildActivity(KKPushRoomActivity.class, started).setup();
        end = System.currentTimeMillis() + 30000;
        while (PushRoomManager.getInstance().getRoom(MessageKindFlags.PUSH_PORTRAIT) == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        BaseKKPushFragment vertical = PushRoomManager.getInstance().getCurrentRoom();
        assertNotNull("no vertical push screen", vertical);
        assertTrue(vertical instanceof PushFragmentFactory.PushFallbackFragment);
        assertTrue(vertical instanceof MeshowVertPushFragment);
        assertTrue(vertical.isAdded());
        assertTrue(vertical.isVisible());

        // The room's orientation switch (PushRoomView.switchOrientation; no control of the vertical
        // screen calls it) turns the room to landscape.
        vertical.getRoom().switchOrientation();
        shadowOf(Looper.getMainLooper()).idle();
        BaseKKPushFragment landscape = PushRoomManager.getInstance().getCurrentRoom();
        assertTrue(landscape instanceof PushFragmentFactory.PushCoverFragment);
        assertSame(landscape, PushRoomManager.getInstance().getRoom(MessageKindFlags.PUSH_LANDSCAPE));
        assertTrue(landscape.isAdded());
        assertTrue(landscape.isVisible());
        assertFalse(vertical.isAdded());
        assertNotNull(landscape.getView().findViewById(R.id.start_push_btn));

        // Its flash and flip buttons light the camera and mirror the preview.
        View screen = landscape.getView();
        screen.findViewById(R.id.switch_flash_on_btn).performClick();
        assertEquals(app.getString(R.string.kk_push_camera_flash_on), ShadowToast.getTextOfLatestToast());
        assertEquals(1, PushConfig.getInstance().getFlashState());
        boolean mirrored = PushConfig.getInstance().isBgmEnabled();
        screen.findViewById(R.id.switch_flip_btn).performClick();
        assertEquals(!mirrored, PushConfig.getInstance().isBgmEnabled());
        assertEquals(app.getString(mirrored ? R.string.kk_push_filp_off : R.string.kk_push_filp_on),
                ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.switch_flash_on_btn).performClick();
        assertEquals(app.getString(R.string.kk_push_camera_flash_off), ShadowToast.getTextOfLatestToast());

        // Live, its mic button mutes the microphone, and flips neither camera nor mirror.
        screen.findViewById(R.id.start_push_btn).performClick();
        end = System.currentTimeMillis() + 30000;
        while (room.get().getRoomInfo() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The room socket lets the talent push (PushMessageFilter: 10010210, "isRequest").
        JsonObject letPush = new JsonObject();
        letPush.addProperty("MsgTag", 10010210);
        letPush.addProperty("isRequest", 1);
        server.socket().broadcast(10002, letPush);
        end = System.currentTimeMillis() + 30000;
        while (!room.get().isPushing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("the push did not start", room.get().isPushing());
        // the push worker turns the mic on just after it starts, and posts the toast to the main thread
        end = System.currentTimeMillis() + 30000;
        while (!app.getString(R.string.kk_push_mic_on).equals(ShadowToast.getTextOfLatestToast())
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(app.getString(R.string.kk_push_mic_on), ShadowToast.getTextOfLatestToast());
        int camera = PushConfig.getInstance().getCameraId();
        screen.findViewById(R.id.switch_mic_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.kk_push_mic_off), ShadowToast.getTextOfLatestToast());
        assertEquals(2, PushConfig.getInstance().getMicState());
        assertEquals(camera, PushConfig.getInstance().getCameraId());
        assertEquals(!mirrored, PushConfig.getInstance().isBgmEnabled());
        screen.findViewById(R.id.switch_mic_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.kk_push_mic_on), ShadowToast.getTextOfLatestToast());

        // Its orientation button turns the room to portrait and drops the landscape screen.
        landscape.getView().findViewById(R.id.switch_hv_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageKindFlags.PUSH_PORTRAIT, PushRoomManager.getInstance().getCurrentRoom().getRoomType());
        assertNull(PushRoomManager.getInstance().getRoom(MessageKindFlags.PUSH_LANDSCAPE));
        assertFalse(landscape.isAdded());
    }
}
