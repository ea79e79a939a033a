package com.galmeto.meshow.push.fragment;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmeto.kkcommon.MessageKindFlags;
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
 * The multi-audio push screen: after go-live the room shows it by its screen type (no control of
 * the first commit asks for that type); its preview's live button turns the room back to the
 * single host's screen and push.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPushFragmentTest {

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
    public void itsPreviewTurnsTheRoomBackToTheSingleHostsLive() {
        KKPushRoomActivity room = live.open();
        room.setScreenType(MessageKindFlags.PUSH_AUDIO);
        waitFor(() -> GoLive.current() instanceof AudioPushFragment && GoLive.current().getView() != null);
        AudioPushFragment audio = (AudioPushFragment) GoLive.current();
        assertTrue(audio.previewController.isPreviewVisible());

        audio.getView().findViewById(R.id.live_btn).performClick();
        waitFor(() -> GoLive.current() instanceof PushFragmentFactory.PushFallbackFragment);
        assertEquals(MessageKindFlags.PUSH_PORTRAIT, GoLive.current().getRoomType());
        assertEquals(9, PushConfig.getInstance().getLastPushRoomSource());
        assertEquals(9, room.getRoomSource());
    }
}
