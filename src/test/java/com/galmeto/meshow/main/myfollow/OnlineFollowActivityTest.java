/*
 * Opens the home screen through a HomeScreen helper that is started before and stopped after the
 * test, clicks the home fragment's top bar, and builds OnlineFollowActivity from the intent that
 * click started. It waits for the list's adapter to fill and checks that the single row is named
 * Ben. It then fires the row's child click and passes the started intent, with user 10002, to
 * openRoom.
 */
package com.galmeto.meshow.main.myfollow;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.home.HomeFragment;
import com.galmeto.meshow.main.home.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The followed talents who are live, from the live tab's top bar: Ana follows Ben, whose room is
 * live in the stand-in's seed; his row opens his room.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineFollowActivityTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own helper, with start
     * and stop around it.
     */
    private final HomeScreen screen = new HomeScreen();

    @Before
    public void setUp() throws Exception {
        screen.start();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    @Test
    public void theTopBarListsTheLiveFollowedTalentsAndARowOpensTheRoom() {
        HomeFragment home = screen.openHome();
        home.getView().findViewById(R.id.top_view).performClick();
        OnlineFollowActivity live = screen.open(OnlineFollowActivity.class, HomeScreen.started(screen.main.get()));

        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) ((RecyclerView) live.findViewById(R.id.kk_online_follow_rv)).getAdapter();
        // Waits until the adapter has data before its size is checked.
        TestSession.waitFor(() -> !rows.getData().isEmpty());
        assertEquals(1, rows.getData().size());
        assertEquals("Ben", ((RoomNode) rows.getData().get(0)).roomName);

        // The child click listener is called directly with a null view and position 0, the first
        // row.
        rows.getOnItemChildClickListener().onItemChildClick(rows, null, 0);
        screen.openRoom(HomeScreen.started(live), 10002);
    }
}
