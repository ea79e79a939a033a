/*
 * Checks the "me" tab of the main screen against a local StandInServer, with user 10001 signed in.
 * The test opens the tab and waits for the profile's moment adapter to hold the user's single
 * moment. It then clicks the moments title and builds the MyDynamicActivity that was started, and
 * waits for the moment to show there with its topic in front. tearDown destroys the main screen
 * only if the test built it, then stops the server and resets the session.
 */
package com.galmeto.meshow.dynamic;

import static com.galmeto.meshow.TestSession.waitFor;
import static com.galmeto.meshow.goldtask.GoldTaskActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.profile.adapter.ProfileMomentAdapter;
import com.galmeto.meshow.tab.NavigationTabBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * My moments, from the main screen's "me" tab: the tab lists the user's moments from the stand-in,
 * and its "My Moments" title opens the list of them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDynamicActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        CommonSetting.getInstance().setFirstInRoom(true);
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        // main is null if the test failed before building the main screen.
        if (main != null) main.pause().stop().destroy();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void theMeTabListsTheMomentsAndOpensThem() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets the main screen's posted setup work finish before the tab is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationTabBar) main.get().findViewById(R.id.tablayout)).getChildAt(3).performClick();
        // Idling again puts the tab's content in place before its list is looked up by id.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView moments = main.get().findViewById(R.id.kk_master_profile_rv);
        ProfileMomentAdapter adapter = (ProfileMomentAdapter) moments.getAdapter();
        // The size must be exactly 1, the one moment that the server holds for this user.
        waitFor(() -> adapter.getData().size() == 1);
        // getContent holds the bare text, while the list screen shows it with the topic prefix
        // "#Evening songs#".
        assertEquals("My first moment", adapter.getData().get(0).user.getContent());

        // The title view is what opens the full list, and the intent it starts is taken from the
        // main screen's shadow.
        main.get().findViewById(R.id.kk_master_moment_title).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MyDynamicActivity.class.getName(), opened.getComponent().getClassName());
        MyDynamicActivity list = Robolectric.buildActivity(MyDynamicActivity.class, opened).setup().get();
        waitFor(() -> shown(list.getWindow().getDecorView(), "#Evening songs#My first moment") != null);
        assertNotNull(shown(list.getWindow().getDecorView(), "#Evening songs#My first moment"));
    }
}
