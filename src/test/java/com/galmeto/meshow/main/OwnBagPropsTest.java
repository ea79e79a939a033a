/*
 * Opens Ana's bag from a real MainActivity and reads the grid back. items() builds every grid cell
 * through the adapter and collects the RoomMember tagged on each cell's wear view, and ofType
 * picks the first item of a given prop type. waitFor polls until types 1, 3 and 6 are all present,
 * and then the values and the single running prop are checked.
 */
package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.room.struct.RoomMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * Ana's bag from the "me" tab: her lucky id, her lucky-id tickets and her props that still run
 * come from the stand-in's answers, each with the prop type that the bag acts on; a prop whose time
 * ran out is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnBagPropsTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<PropsListActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Idles the main looper first so that adapter updates posted from the server's answer are
     * applied; each cell is built with getView(i, null, grid), so it is bound fresh rather than
     * read from the screen, and a missing adapter gives an empty list.
     */
    private List<RoomMember> items() {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = controller.get().findViewById(R.id.props_list);
        List<RoomMember> items = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            items.add((RoomMember) grid.getAdapter().getView(i, null, grid).findViewById(R.id.wear).getTag());
        }
        return items;
    }

    /**
     * Returns the first item of that type, or null, so it can serve as a waitFor condition.
     */
    private RoomMember ofType(int propType) {
        for (RoomMember item : items()) {
            if (item != null && item.propType == propType) return item;
        }
        return null;
    }

    @Test
    public void bagShowsLuckyIdTicketsAndRunningProps() {
        // The main screen is built first because the bag is opened from its "me" tab, which gives
        // the intent that PropsListActivity is built from.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent opened = PropsListActivityTest.openFromTheMeTab(main.get(), 5);
        controller = Robolectric.buildActivity(PropsListActivity.class, opened).setup();
        TestSession.waitFor(() -> ofType(3) != null && ofType(6) != null && ofType(1) != null);

        // The type 3 item carries the lucky id, and the type 6 item the ticket count.
        assertEquals(8888, ofType(3).luckId);
        assertEquals(2, ofType(6).ticketCount);
        // Collecting every type 1 item checks that exactly one running prop shows, so a prop whose
        // time ran out is absent.
        List<String> props = new ArrayList<>();
        for (RoomMember item : items()) {
            if (item != null && item.propType == 1) props.add(item.propName);
        }
        assertEquals(1, props.size());
        assertTrue(props.contains("Barrage card"));
    }
}
