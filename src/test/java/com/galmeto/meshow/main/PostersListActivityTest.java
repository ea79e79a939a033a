/*
 * Seeds user 10001's poster list on a StandInServer and signs that user in, then clicks through
 * MainActivity, RoomManagerActivity and PostersListActivity. Each started Intent is built into a
 * real activity so that the next click acts on it. The server and the signed-in session are the
 * only shared state; both are set before any activity exists and both are undone in tearDown.
 */
package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.roommanager.RoomManagerActivity;
import com.galmeto.meshow.room.struct.PosterInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * The user's posters, as the app opens them: the main screen's "me" tab, its room-manager entry,
 * and that screen's posters row. The grid shows the posters that the stand-in server keeps for the
 * user, the cover first, then the slot that adds one.
 */
@RunWith(RobolectricTestRunner.class)
public class PostersListActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        // Two posters with different states: resId 31 has state 3 and a reason, and resId 32 has
        // state 4. The test expects 32 ahead of 31 in the grid, although 32 comes second here.
        JsonArray posters = JsonParser.parseString("[{\"resId\":31,\"state\":3,\"reason\":\"blurred\",\"posterPath\":\"/p/31.jpg\"},"
                + "{\"resId\":32,\"state\":4,\"posterPath\":\"/p/32.jpg\"}]").getAsJsonArray();
        // The users map is changed while holding the store's lock, so a server thread reading it
        // does not see it half-written.
        synchronized (server.store()) {
            server.store().users.get(10001L).add("posterList", posters);
        }
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        // main is still null if the test failed before building it, so only a built controller is
        // torn down.
        if (main != null) {
            main.pause().stop().destroy();
        }
        server.stop();
        // Resetting the session after the server stops leaves the next test signed out.
        CommonSetting.resetSession();
    }

    @Test
    public void theRoomManagerOpensThePostersFromTheServer() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Menu type 9 is the entry that the assertion below expects to start RoomManagerActivity.
        Intent manager = PropsListActivityTest.openFromTheMeTab(main.get(), 9);
        assertEquals(RoomManagerActivity.class.getName(), manager.getComponent().getClassName());
        RoomManagerActivity managerScreen = Robolectric.buildActivity(RoomManagerActivity.class, manager).setup().get();
        managerScreen.findViewById(R.id.poster_rl).performClick();
        // getNextStartedActivity pops the Intent that the click started; that Intent is then built
        // into the posters screen.
        Intent opened = shadowOf(managerScreen).getNextStartedActivity();
        assertEquals(PostersListActivity.class.getName(), opened.getComponent().getClassName());

        PostersListActivity posters = Robolectric.buildActivity(PostersListActivity.class, opened).setup().get();
        GridView grid = posters.findViewById(R.id.posters_list);
        // The grid fills from a server answer, so its count is waited for; 3 is the two stored
        // posters plus the slot that adds one.
        TestSession.waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals(3, grid.getAdapter().getCount());
        // Item 0 is resId 32 with state 4 and item 1 is resId 31; position 2 is the add slot,
        // which the test does not read.
        assertEquals(32, ((PosterInfo) grid.getAdapter().getItem(0)).id);
        assertEquals(4, ((PosterInfo) grid.getAdapter().getItem(0)).state);
        assertEquals(31, ((PosterInfo) grid.getAdapter().getItem(1)).id);
    }
}
