/*
 * Builds a LivePushController for user 7 over a KkGLSurfaceView with portrait push flags, and
 * checks the order it needs: channel ids, then preview, then push. The listener adapter records
 * only the view, join, stop and camera-failure callbacks. setUp builds a new controller for each
 * test after loading the app config, and tearDown destroys it.
 */
package com.galmeto.kkpush.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;

import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.cfg.AppConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The RTC pusher of the push room (PushManager2's type 2) over the engine stand-in: it needs the
 * channel before its preview, pushes only while previewing, and joins, then leaves, the channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class LivePushControllerTest {

    /**
     * The same id is expected in the render-view label and in the join label, so the controller
     * reports the local user under it.
     */
    private static final long USER_ID = 7L;

    private final List<String> events = new ArrayList<>();
    private LivePushController controller;

    private final PushListenerAdapter listener = new PushListenerAdapter() {
        @Override
        public void onRenderViewCreated(long uid, SurfaceView video) {
            events.add("view " + uid);
        }

        @Override
        public void onJoinSuccess(String channel, int uid) {
            events.add("joined " + channel + " " + uid);
        }

        @Override
        public void onPushStopped() {
            events.add("stopped");
        }

        @Override
        public void onOpenCameraFailed() {
            events.add("camera failed");
        }
    };

    @Before
    public void setUp() {
        // The native push library is loaded only while this flag is false; it is not part of
        // this build, and the engine stand-in needs none.
        CommonSetting.getInstance().setFirstInRoom(true);
        Context context = RuntimeEnvironment.getApplication();
        // The app loads its config at start (AppInitializer); the push reports read it.
        AppConfigManager.init(context);
        controller = new LivePushController(context, USER_ID, true, new KkGLSurfaceView(context),
                MessageKindFlags.PUSH_PORTRAIT, listener);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void joinsTheChannelOnceTheUrlAndPreviewAreThereAndLeavesOnStop() {
        controller.setAppIdAndChannelId("app-1", "channel-9");
        // Called after setAppIdAndChannelId, the order the class needs; the preview creates the
        // local render view, which is recorded as "view 7".
        controller.startPreview(1);
        assertTrue(controller.isPreviewing());
        assertTrue(events.contains("view " + USER_ID));
        assertFalse(events.contains("camera failed"));

        controller.startPush("rtmp://cdn.stand-in.test/live/7");
        assertTrue(controller.isPushing());
        // The join is reported through the main looper, so the looper is idled before looking for
        // "joined channel-9 7".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("joined channel-9 " + USER_ID));
        assertTrue(controller.isJoinedChannel());

        controller.stopPush();
        assertFalse(controller.isPushing());
        assertFalse(controller.isJoinedChannel());
        // No idling here, so stopPush must leave the channel and call onPushStopped synchronously
        // for "stopped" to be the last label.
        assertEquals("stopped", events.get(events.size() - 1));
    }

    @Test
    public void anOwnerDoesNotPushWithoutPreviewOrUrl() {
        controller.setAppIdAndChannelId("app-1", "channel-9");
        // Channel ids are set but no preview is running, so the push is refused.
        controller.startPush("rtmp://cdn.stand-in.test/live/7");
        assertFalse("no push before the preview", controller.isPushing());

        controller.startPreview(1);
        // With the preview running, an empty URL is still enough to refuse the push.
        controller.startPush("");
        assertFalse("an owner needs a url", controller.isPushing());
    }
}
