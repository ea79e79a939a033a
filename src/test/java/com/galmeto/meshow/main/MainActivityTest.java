package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.meshow.tab.NavigationTabBar;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * The main screen of a signed-in talent, with the manifest's application and the server stand-in:
 * it lays out its four tabs with the live tab chosen, a tap on a tab shows that tab, and the
 * start-live button opens the push room, which stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        CommonSetting.getInstance().setFirstInRoom(true);
        CommonSetting.getInstance().setUserId(10002);
        CommonSetting.getInstance().setToken("token-10002");
        // the profile that the login answer leaves, which the "me" tab shows
        RoomRank profile = new RoomRank();
        profile.setUserId(10002);
        profile.setNickname("talent");
        CommonSetting.getInstance().setUserProfile(profile);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void laysOutTheTabsAndGoesLive() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        NavigationTabBar bar = activity.findViewById(R.id.tablayout);
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertEquals(4, bar.getTabCount());
        assertEquals(activity.getString(R.string.kk_navigation_tab_me), bar.getTabText(3).toString());
        assertEquals("live", tabHost.getCurrentTabTag());
        assertEquals(0, bar.getSelected());

        bar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("me", tabHost.getCurrentTabTag());
        assertEquals(3, bar.getSelected());

        activity.findViewById(R.id.kk_start_live).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && shadowOf(activity).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(KKPushRoomActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isSign", false));

        // the push room opens from that intent and stays open
        ActivityController<KKPushRoomActivity> room = Robolectric.buildActivity(KKPushRoomActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(room.get().isFinishing());
        room.pause().stop().destroy();
    }
}
