package com.galmeto.meshow.main.luckyShovelRank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.LuckyRankInfo;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.main.leaderboard.adapter.LeaderboardPagerAdapter;
import com.galmeto.meshow.room.UI.vert.mgr.luckyshovel.ShovelUseRankBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The lucky shovel ranks as a lucky shovel room opens them, from the arrow of its rank bar: the
 * users who sent the most (the signed-in user's own place below the list) and the talents with
 * the best treasure score, from the stand-in's seed ("luckyShovel").
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyShovelRankActivityTest {
    private final HomeScreen screen = new HomeScreen();
    private LuckyShovelRankActivity ranks;

    @Before
    public void setUp() throws Exception {
        screen.start();
        screen.main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity host = screen.main.get();
        ShovelUseRankBar bar = new ShovelUseRankBar(host, null);
        bar.findViewById(com.galmeto.meshow.room.R.id.lucky_shovel_use_rank_arrow).performClick();
        ranks = screen.open(LuckyShovelRankActivity.class, HomeScreen.started(host));
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    /** The first list of the tab, once its ranks came. */
    private LuckyShovelRankFragment list(int tab) {
        ViewPager tabs = ranks.findViewById(R.id.kk_leader_board_viewpager);
        tabs.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment board = ((LeaderboardPagerAdapter) tabs.getAdapter()).getItem(tab);
        ViewPager lists = board.getView().findViewById(R.id.kk_frag_weekly_viewpager);
        LuckyShovelRankFragment list = (LuckyShovelRankFragment) ((LeaderboardPagerAdapter) lists.getAdapter()).getItem(0);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) ((RecyclerView) list.getView().findViewById(R.id.kk_frag_rv)).getAdapter();
        TestSession.waitFor(() -> !rows.getData().isEmpty());
        return list;
    }

    private static String head(LuckyShovelRankFragment list) {
        RecyclerView rv = list.getView().findViewById(R.id.kk_frag_rv);
        return ((TextView) ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getHeaderLayout()
                .findViewById(R.id.kk_item_top_head_name)).getText().toString();
    }

    @Test
    public void theSendersRankWithTheUsersOwnPlace() {
        LuckyShovelRankFragment senders = list(0);
        assertTrue(senders instanceof LuckyShovelSentRankFragment);
        assertEquals("Ana", head(senders));
        RecyclerView rv = senders.getView().findViewById(R.id.kk_frag_rv);
        assertEquals("Dara", ((LuckyRankInfo) ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().get(0)).nickname);
        // Ana is first: her own place below the list shows the gold medal
        assertEquals(View.VISIBLE, senders.getView().findViewById(R.id.bottom_my_rank_info_rl).getVisibility());
        assertEquals(View.VISIBLE, senders.getView().findViewById(R.id.kk_bottom_item_top_top).getVisibility());
        assertEquals("300", ((TextView) senders.getView().findViewById(R.id.kk_bottom_item_treasure_score)).getText().toString());
    }

    @Test
    public void theTalentsRankByTreasureScore() {
        LuckyShovelRankFragment talents = list(1);
        assertEquals("Ben", head(talents));
        // Ana is not among the talents: no place of her own
        assertEquals(View.GONE, talents.getView().findViewById(R.id.bottom_my_rank_info_rl).getVisibility());
    }
}
