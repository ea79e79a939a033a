package com.galmeto.meshow.push.fragment;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.meshow.push.GoLive;
import com.galmeto.meshow.push.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The video party's host from the app's start: a talent whose last live was a video party taps
 * go-live on the main screen; its preview goes live as a video party (room source 23), and the
 * host's picture takes the first of the six cells while a user on no seat has none.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPushFragmentTest {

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
    public void thePreviewGoesLiveAsAVideoPartyWithTheHostInTheFirstCell() {
        PushConfig.getInstance().setLastPushRoomSource(23);
        KKPushRoomActivity room = live.open();
        waitFor(() -> GoLive.current() instanceof VideoPushFragment);
        VideoPushFragment host = (VideoPushFragment) GoLive.current();
        host.getView().findViewById(R.id.preview_go_live_btn).performClick();
        waitFor(room::isSocketConnected);
        assertTrue(room.isSocketConnected());
        assertEquals(View.GONE, host.getView().findViewById(R.id.privew_root).getVisibility());
        assertEquals(23, room.getRoomSource());

        Region cell = host.getUserRect(10002);
        assertEquals(0f, cell.posX, 0f);
        assertEquals(0f, cell.posY, 0f);
        assertEquals(1 / 3f, cell.width, 0f);
        assertEquals(1 / 2f, cell.height, 0f);
        assertNull(host.getUserRect(10001));
    }
}
