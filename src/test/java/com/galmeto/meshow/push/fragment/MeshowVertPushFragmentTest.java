package com.galmeto.meshow.push.fragment;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.meshow.PushFragmentFactory;
import com.galmeto.meshow.push.GoLive;
import com.galmeto.meshow.push.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The talent's vertical push screen from the main screen's go-live: it is the talent's own room,
 * its preview switches the camera and goes live, which the room socket hears.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshowVertPushFragmentTest {

    private GoLive live;

    @Before
    public void setUp() throws Exception {
        live = new GoLive(10002, "Ben");
    }

    @After
    public void tearDown() {
        live.close();
    }

    @Test
    public void thePreviewSwitchesTheCameraAndGoesLiveInTheTalentsRoom() {
        KKPushRoomActivity room = live.open();
        assertTrue(GoLive.current() instanceof PushFragmentFactory.PushFallbackFragment);
        assertEquals(10002, room.getRoomId());
        View screen = GoLive.current().getView();
        int camera = PushConfig.getInstance().getCameraId();
        screen.findViewById(R.id.camera_switch_btn).performClick();
        assertNotEquals(camera, PushConfig.getInstance().getCameraId());

        screen.findViewById(R.id.preview_go_live_btn).performClick();
        waitFor(room::isSocketConnected);
        assertEquals(View.GONE, screen.findViewById(R.id.privew_root).getVisibility());
        waitFor(() -> live.server.store().rooms.get(10002L).has("liveType"));
        assertTrue(live.server.store().rooms.get(10002L).get("live").getAsBoolean());
        assertEquals(9, live.server.store().rooms.get(10002L).get("roomSource").getAsInt());
    }
}
