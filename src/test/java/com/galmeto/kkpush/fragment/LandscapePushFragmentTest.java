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
import android.os.Looper;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.util.StModelChecker;
import com.galmeto.kkpush.R;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.kkpush.room.BaseKKPushFragment;
import com.galmeto.kkpush.room.BaseKKPushRoom;
import com.galmeto.kkpush.room.PushFragmentCreator;
import com.galmeto.kkpush.room.PushRoomManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The landscape push screen as the push room opens it for screenType codeFive: once the model
 * check is done, the room adds the fragment, shows it, and its room events reach the user as
 * toasts, and its orientation button turns the room to portrait.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class LandscapePushFragmentTest {

    /**
     * The app's own creator (com.galmeto.meshow.PushFragmentFactory, whose PushCoverFragment is this
     * fragment for codeFive) is not in this build, so the room is handed the smallest creator
     * that does what it does for this fragment: the room activity and the room type it was made
     * for.
     */
    public static class CoverFragment extends LandscapePushFragment {
        BaseKKPushRoom room;
        int mode;

        @Override
        public BaseKKPushRoom getRoomActivity() {
            return room;
        }

        @Override
        public int getRoomType() {
            return mode;
        }
    }

    public static class RoomActivity extends KKPushRoomActivity {
        @Override
        public PushFragmentCreator createFragmentFactory() {
            return new PushFragmentCreator() {
                @Override
                public BaseKKPushFragment newFragment(int mode) {
                    CoverFragment fragment = new CoverFragment();
                    fragment.room = RoomActivity.this;
                    fragment.mode = mode;
                    return fragment;
                }

                @Override
                public void release() {
                }
            };
        }
    }

    private StandInServer server;
    private ActivityController<RoomActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The native push library is loaded only while this flag is false; it is not in this
        // build, and the engine stand-in needs none.
        CommonSetting.getInstance().setFirstInRoom(true);
        AppSettings.init(2, Boolean.FALSE);
        server = StandInServer.start(0).useInApp();
        CommonSetting.getInstance().setUserId(10001);
        CommonSetting.getInstance().setToken("token-10001");
        Application app = RuntimeEnvironment.getApplication();
        AppConfigManager.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StModelChecker.getInstance().release();
        PushRoomManager.getInstance().reset();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void opensInTheLandscapeRoomTellsTheUserOfTheMicrophoneAndTurnsToPortrait() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class)
                .putExtra("roomId", 10001L)
                .putExtra("screenType", MessageKindFlags.codeFive);
        controller = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        // As MeshowApp does at start: the model check, whose end lets the room add its fragments.
        StModelChecker.getInstance().init(null);
        long end = System.currentTimeMillis() + 10000;
        while (PushRoomManager.getInstance().getRoom(MessageKindFlags.codeFive) == null
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        BaseKKPushFragment room = PushRoomManager.getInstance().getCurrentRoom();
        assertNotNull("no landscape room", room);
        assertTrue(room instanceof LandscapePushFragment);
        assertSame(room, PushRoomManager.getInstance().getRoom(MessageKindFlags.codeFive));
        assertTrue(room.isAdded());
        assertTrue(room.isVisible());
        assertNotNull(room.getView().findViewById(R.id.start_push_btn));

        room.onPushBackground();
        assertEquals(controller.get().getString(R.string.kk_push_mic_off), ShadowToast.getTextOfLatestToast());
        room.onPushForeground();
        assertEquals(controller.get().getString(R.string.kk_push_mic_on), ShadowToast.getTextOfLatestToast());

        // Its orientation button turns the room to portrait and drops the landscape screen.
        room.getView().findViewById(R.id.switch_hv_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageKindFlags.codeSix, PushRoomManager.getInstance().getCurrentRoom().getRoomType());
        assertNull(PushRoomManager.getInstance().getRoom(MessageKindFlags.codeFive));
        assertFalse(room.isAdded());
    }
}
