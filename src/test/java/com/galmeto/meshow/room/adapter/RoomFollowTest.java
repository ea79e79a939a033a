package com.galmeto.meshow.room.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.home.HomeFragment;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.main.homeFrag.adapter.RoomListAdapter;
import com.galmeto.meshow.main.homeFrag.channel.PopularChannelFragment;
import com.galmeto.meshow.room.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The follow button of the viewer room's header, in Ben's room as the home screen's "Popular" card
 * opens it: it follows the host and hides, and it is hidden for a host whom the user follows (the
 * follow state of the sign-in).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomFollowTest {
    private final HomeScreen screen = new HomeScreen();

    @After
    public void tearDown() {
        screen.stop();
    }

    /** Ana signs in (following Ben or not), the home screen's card of Ben: his room's follow button. */
    private View followInBensRoom(boolean followsBen) throws Exception {
        screen.server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        screen.server.store().setFollow(10001, 10002, followsBen);
        TestSession.signIn(10001, "Ana");
        HomeFragment home = screen.openHome();
        ListView list = ((PopularChannelFragment) HomeScreen.channel(home, 0)).getListView();
        TestSession.waitFor(() -> list.getAdapter() != null && ((RoomListAdapter) list.getAdapter()).getRoomCount() > 1);
        assertTrue(((RoomListAdapter) list.getAdapter()).getRoomCount() > 1);
        HomeScreen.find(list, com.galmeto.future.R.id.roomitem2_1).performClick();
        screen.openRoom(HomeScreen.started(screen.main.get()), 10002);
        return ((AbstractVertRoomFragment) RoomFragmentManager.getInstance().getCurrent()).getRoomActivity().findViewById(R.id.follow);
    }

    @Test
    public void followingTheHostHidesTheButton() throws Exception {
        View follow = followInBensRoom(false);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        TestSession.waitFor(() -> follow.getVisibility() == View.GONE);
        assertEquals(View.GONE, follow.getVisibility());
        assertTrue(screen.server.store().follows(10001, 10002));
        // kept as the follow state that the room's views read
        assertTrue(LocalSettings.getInstance().isFollowed(10002));
    }

    @Test
    public void theButtonIsHiddenForAFollowedHost() throws Exception {
        View follow = followInBensRoom(true);
        assertEquals(View.GONE, follow.getVisibility());
    }
}
