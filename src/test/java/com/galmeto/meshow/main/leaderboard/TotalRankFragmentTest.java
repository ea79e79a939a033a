/*
 * Opens the ranks screen the way a user would: sign in, open the main screen, click the home tab's
 * rank button, build whatever screen that click started, then page to one tab and read the first
 * list inside it. HomeScreen holds the server, the main screen and every screen opened through it.
 * setUp must call start() before page() runs, and tearDown closes those screens in reverse order.
 * names() puts the header's name first and then each RoomNode of the adapter's data in order, so
 * the expected lists read from the top rank down.
 */
package com.galmeto.meshow.main.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.main.leaderboard.adapter.LeaderboardPagerAdapter;
import com.galmeto.meshow.main.rank.RankGiftDetailActivity;
import com.galmeto.meshow.struct.GoodsGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranks screen from the home tab's rank button: its four pages, each a RankTabFragment, with
 * the talents ranked by what they earned, the users by their rich level, the weekly gift stars
 * (whose row opens the gift's ranking) and the new stars, all from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TotalRankFragmentTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own HomeScreen
     * with an empty list of opened screens.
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

    /** The first list of the ranks screen's page index, once it has rows. */
    private Fragment page(int index) {
        // openHome() returns only after the live tab has its five channels, so the rank button
        // exists when it is clicked. The click just records an intent, which started() waits for
        // and hands to open().
        screen.openHome().getView().findViewById(R.id.total_rank).performClick();
        // open() checks that the intent names this class, builds the screen through its whole
        // lifecycle and idles the main looper so its first requests go out.
        TotalRankFragment ranks = screen.open(TotalRankFragment.class, HomeScreen.started(screen.main.get()));
        ViewPager pages = ranks.findViewById(R.id.kk_leader_board_viewpager);
        assertEquals(4, pages.getAdapter().getCount());
        // The idle after selecting the tab runs the work the page change queued, so the tab's
        // fragment has a view before getView() is called on it.
        pages.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails with a ClassCastException if the page at this index is not a
        // RankTabFragment, which makes the page type part of the check.
        RankTabFragment tab = (RankTabFragment) ((LeaderboardPagerAdapter) pages.getAdapter()).getItem(index);
        ViewPager lists = tab.getView().findViewById(R.id.kk_frag_weekly_viewpager);
        Fragment list = ((LeaderboardPagerAdapter) lists.getAdapter()).getItem(0);
        RecyclerView rows = list.getView().findViewById(R.id.kk_frag_rv);
        // Rows come from an asynchronous answer, so the loop polls until the adapter holds data;
        // without it names() could see only the header.
        TestSession.waitFor(() -> !((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().isEmpty());
        return list;
    }

    /** The names on the list: the first in its head, the others in its rows. */
    private static List<String> names(Fragment list) {
        RecyclerView rows = list.getView().findViewById(R.id.kk_frag_rv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        List<String> names = new ArrayList<>();
        // The top entry sits in the adapter's header, not in its data, so it is read from its own
        // TextView.
        names.add(((TextView) adapter.getHeaderLayout().findViewById(R.id.kk_item_top_head_name)).getText().toString());
        for (Object node : adapter.getData()) {
            names.add(((RoomNode) node).roomName);
        }
        return names;
    }

    @Test
    public void theTalentsRankByWhatTheyEarned() {
        Fragment list = page(0);
        assertTrue(list instanceof RankListFragment);
        // Ben got twelve roses and three cakes, Chen five roses
        assertEquals(List.of("Ben", "Chen"), names(list));
    }

    @Test
    public void theUsersRankByTheirRichLevel() {
        Fragment list = page(1);
        assertTrue(list instanceof RichRankFragment);
        // Ana is the signed-in user, yet she appears in the rich ranking like any other user,
        // after Ben and Chen and before Dara.
        assertEquals(List.of("Ben", "Chen", "Ana", "Dara"), names(list));
    }

    @Test
    public void aWeeklyGiftStarOpensItsRankingWithTheCounts() {
        Fragment list = page(2);
        RecyclerView rows = list.getView().findViewById(R.id.kk_frag_rv);
        List<?> gifts = ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData();
        assertEquals("Rose", ((GoodsGroup) gifts.get(0)).title);

        // Without a measured size the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        HomeScreen.layOut(rows);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.kk_item_weekly_star_rootview).performClick();
        // started() polls until the list's activity has started a screen, then takes that intent
        // off the queue.
        Intent detail = HomeScreen.started(list.getActivity());
        RankGiftDetailActivity ranking = screen.open(RankGiftDetailActivity.class, detail);
        assertEquals("Rose", ((TextView) ranking.findViewById(R.id.kk_title_text)).getText().toString());
        ListView talents = ranking.findViewById(R.id.rank_list);
        // The ranking of the clicked gift has two talents, the same two as the talents page.
        assertEquals(2, talents.getAdapter().getCount());
        // each talent's roses: the seed's weekly gifts
        HomeScreen.layOut(talents);
        // Rows come in descending order: 12 for the first talent, then 5 for the second.
        assertEquals("12 suns", ((TextView) talents.getChildAt(0).findViewById(R.id.sun_num)).getText().toString());
        assertEquals("5 suns", ((TextView) talents.getChildAt(1).findViewById(R.id.sun_num)).getText().toString());
    }

    @Test
    public void theNewStarsPageListsTheTalents() {
        Fragment list = page(3);
        assertTrue(list instanceof ActorRankFragment);
        assertEquals(List.of("Ben", "Chen"), names(list));
    }
}
