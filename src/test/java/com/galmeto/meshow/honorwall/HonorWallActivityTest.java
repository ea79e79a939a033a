/*
 * Drives the honour wall screen with Robolectric. Most tests open it through
 * GoldTaskActivityTest.quickEntry at index 4 and wait until its view pager has an adapter; they
 * then switch pager pages and idle the main looper so the tab fragments attach. The page helper
 * finds an attached fragment by class in the activity's own fragment manager, and rows waits until
 * a fragment's list holds an exact number of items. Nested pages, such as a game's records or the
 * weekly records, are taken as the first fragment of a tab's child fragment manager.
 */
package com.galmeto.meshow.honorwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.widget.tablayout.CommonTabLayout;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.goldtask.GoldTaskActivityTest;
import com.galmeto.meshow.honorwall.bean.GameRecordItem;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.main.userprofile.UserProfileActivity;
import com.galmeto.meshow.room.struct.GetHonorWallListV2;
import com.galmeto.meshow.room.struct.GetSpecialNewsBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The honour wall as the app opens it: the popular channel's honour wall entry opens it with its
 * game tab between the records and the special news, all from the stand-in server. The game tab lists
 * a game's records and shows its rules; the records tab the week's record gifts, whose avatars
 * open the users' pages; the special tab the news, each opening its page.
 */
@RunWith(RobolectricTestRunner.class)
public class HonorWallActivityTest {
    /**
     * JUnit builds a new instance for each test method, so this HomeScreen is started and stopped
     * exactly once per test, in setUp and tearDown.
     */
    private final HomeScreen home = new HomeScreen();

    @Before
    public void setUp() throws Exception {
        // Every test here needs the started HomeScreen to open the home tab and reach its quick
        // entries.
        home.start();
    }

    @After
    public void tearDown() {
        // An @After method runs even when the test failed, so the next test always begins with a
        // freshly started HomeScreen.
        home.stop();
    }

    /** The popular channel's honour wall entry (the config's last quick entry) tapped: the wall. */
    private HonorWallActivity openFromThePopularChannel() {
        // The quick entry index counts the children of the entry row, 0 being the popular entry,
        // so index 4 depends on the order of the config's entries.
        HonorWallActivity screen = home.open(HonorWallActivity.class, GoldTaskActivityTest.quickEntry(home, 4));
        ViewPager pages = screen.findViewById(R.id.kk_honor_wall_viewpager);
        // The adapter is present only once the screen has built its pages; switching tabs before
        // that would act on a pager with no pages.
        TestSession.waitFor(() -> pages.getAdapter() != null);
        return screen;
    }

    /**
     * Returns the adapter of the list with id listId on page once it holds exactly count items.
     * The assert after the wait makes a wait that ran out fail with both numbers, not later as a
     * cast or index error. Example: rows(shovel, kk_sk_game_record_rcv, 2) passes once two records
     * are in.
     */
    private static BaseQuickAdapter<?, ?> rows(Fragment page, int listId, int count) {
        // page.getView() must already exist, so the fragment's view has to be created first; the
        // adapter is read once, so the wait assumes only its data changes.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) page.getView().findViewById(listId)).getAdapter();
        TestSession.waitFor(() -> adapter.getData().size() == count);
        assertEquals(count, adapter.getData().size());
        return adapter;
    }

    private static Fragment page(HonorWallActivity screen, Class<? extends Fragment> type) {
        // Searches only the activity's top-level fragments, not their children, and returns the
        // first that is an instance of type.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        // A missing page fails the test with the type's simple name.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void theGameTabListsAGamesRecordsAndShowsItsRules() {
        HonorWallActivity screen = openFromThePopularChannel();
        CommonTabLayout tabs = screen.findViewById(R.id.kk_honor_wall_tablayout);
        // Three tabs, records at 0, games at 1 and special at 2, the same indices the tests pass
        // to setCurrentItem.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Games", tabs.getTabAt(1).getText().toString());
        ((ViewPager) screen.findViewById(R.id.kk_honor_wall_viewpager)).setCurrentItem(1);

        GameCataFragment games = (GameCataFragment) page(screen, GameCataFragment.class);
        // Idling the main looper runs the pending fragment transactions and posted work, so the
        // games page and its child pages exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The first child fragment is taken as the first game's records, so the order of the child
        // manager decides which game is checked.
        Fragment shovel = games.getChildFragmentManager().getFragments().get(0);
        BaseQuickAdapter<?, ?> records = rows(shovel, R.id.kk_sk_game_record_rcv, 2);
        assertEquals("Ana dug up 500 coins", ((GameRecordItem) records.getData().get(0)).record.descTemplate);
        // The first row of the records must carry the typeTop item type.
        assertEquals(GameRecordItem.ItemType.typeTop, ((GameRecordItem) records.getData().get(0)).type);

        CommonTabLayout gameTabs = games.getView().findViewById(R.id.kk_frag_game_record_tablayout);
        View rules = gameTabs.getTabAt(0).getCustomView().findViewById(R.id.game_rules_icon_img);
        // Only the first game's tab shows the rules icon; the second game's icon view is GONE.
        assertEquals(View.GONE, gameTabs.getTabAt(1).getCustomView().findViewById(R.id.game_rules_icon_img).getVisibility());
        rules.performClick();
        // getLatestDialog returns the most recently created dialog, so the click must have built
        // and shown the RulesDialog synchronously.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RulesDialog && dialog.isShowing());
        assertEquals("Dig the wall for prizes", ((TextView) dialog.findViewById(R.id.rules_content_tv)).getText().toString());
        dialog.findViewById(R.id.rules_i_know_btn).performClick();
        // The acknowledge button only dismisses; the check is on isShowing, not on the dialog
        // object.
        assertTrue(!dialog.isShowing());
    }

    /** Offline, a pull on a game's records asks again, fails, and the spinner stops. */
    @Test
    public void aFailedPullOnAGamesRecordsStopsTheSpinner() {
        HonorWallActivity screen = openFromThePopularChannel();
        ((ViewPager) screen.findViewById(R.id.kk_honor_wall_viewpager)).setCurrentItem(1);
        GameCataFragment games = (GameCataFragment) page(screen, GameCataFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shovel = games.getChildFragmentManager().getFragments().get(0);
        // The first load must finish while the server still runs, so the pull below is a second
        // request, not the initial one.
        rows(shovel, R.id.kk_sk_game_record_rcv, 2);
        // From here every request to the server fails, which sends the pull down its failure path.
        home.server.stop();
        SwipeRefreshLayout pull = shovel.getView().findViewById(R.id.kk_sk_game_record_swipe_refresh);
        // a pull shows the spinner and, once it has slid in (a view animation whose end Robolectric
        // does not call), hands the refresh to the list
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // The spinner clears only when the refresh ends; if the failure path left it on, the wait
        // runs out and the assert below fails.
        TestSession.waitFor(() -> !pull.isRefreshing());
        assertFalse(pull.isRefreshing());
    }

    /** The screen turned on the game tab: the wall is made again, the first game's records in it. */
    @Test
    public void theGameTabComesBackWhenTheScreenTurns() {
        // Built through its own ActivityController rather than home.open because only a controller
        // offers recreate, Robolectric's way to replay a configuration change such as a turn.
        ActivityController<HonorWallActivity> wall = Robolectric.buildActivity(HonorWallActivity.class,
                GoldTaskActivityTest.quickEntry(home, 4)).setup();
        // The controller's pause, stop and destroy in finally end the activity even when an
        // assertion fails.
        try {
            ViewPager pages = wall.get().findViewById(R.id.kk_honor_wall_viewpager);
            TestSession.waitFor(() -> pages.getAdapter() != null);
            pages.setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            // the records shown first: a request for the same address is dropped while one is out
            GameCataFragment shown = (GameCataFragment) page(wall.get(), GameCataFragment.class);
            rows(shown.getChildFragmentManager().getFragments().get(0), R.id.kk_sk_game_record_rcv, 2);
            // recreate destroys the activity and builds a new one from its saved state, so every
            // lookup after this uses the returned instance, not the old one.
            HonorWallActivity screen = wall.recreate().get();
            ViewPager turned = screen.findViewById(R.id.kk_honor_wall_viewpager);
            TestSession.waitFor(() -> turned.getAdapter() != null);
            shadowOf(Looper.getMainLooper()).idle();
            // A ViewPager saves its current item in its state, so the rebuilt pager should come
            // back on the games page, index 1.
            assertEquals(1, turned.getCurrentItem());
            GameCataFragment games = (GameCataFragment) page(screen, GameCataFragment.class);
            Fragment shovel = games.getChildFragmentManager().getFragments().get(0);
            // The rebuilt games page must load its records again; the same first record proves the
            // first game's list came back.
            BaseQuickAdapter<?, ?> records = rows(shovel, R.id.kk_sk_game_record_rcv, 2);
            assertEquals("Ana dug up 500 coins", ((GameRecordItem) records.getData().get(0)).record.descTemplate);
        } finally {
            wall.pause().stop().destroy();
        }
    }

    @Test
    public void theRecordsTabListsTheWeeksRecordsWhoseAvatarsOpenPages() {
        HonorWallActivity screen = openFromThePopularChannel();
        ((ViewPager) screen.findViewById(R.id.kk_honor_wall_viewpager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The records page is the one at pager index 0.
        HonorWallRecordFragment records = (HonorWallRecordFragment) page(screen, HonorWallRecordFragment.class);
        // the banner shows once the stand-in's banners came
        View banner = records.getView().findViewById(R.id.kk_frag_hwr_banner_view);
        TestSession.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The weekly list is the records page's first child fragment.
        Fragment weekly = records.getChildFragmentManager().getFragments().get(0);
        // The week is expected to hold exactly one record gift.
        BaseQuickAdapter<?, ?> rows = rows(weekly, R.id.kk_sk_record_recycler_view, 1);
        GetHonorWallListV2.HonorWallListBean record = (GetHonorWallListV2.HonorWallListBean) rows.getData().get(0);
        assertEquals("Ana", record.sNickname);
        assertEquals("Cake", record.giftName);

        // A plain View carrying the avatar's id is handed to the item-child listener for row 0, so
        // the tap needs no laid-out row; only the view's id tells which child was tapped.
        View receiver = new View(screen);
        receiver.setId(R.id.kk_item_hwt_user_avatar_d);
        rows.getOnItemChildClickListener().onItemChildClick(rows, receiver, 0);
        Intent page = HomeScreen.started(screen);
        assertEquals(UserProfileActivity.class.getName(), page.getComponent().getClassName());
        // The user id is read as a long with default 0, so a missing extra fails as 0 rather than
        // throwing; 10002 is the id expected for the tapped avatar.
        assertEquals(10002, page.getLongExtra("userId", 0));
    }

    /** Records, Games, Special and back to Records: the records page comes back with its lists. */
    @Test
    public void theTabsChangeInAnyOrder() {
        HonorWallActivity screen = openFromThePopularChannel();
        ViewPager pages = screen.findViewById(R.id.kk_honor_wall_viewpager);
        // After the first move to 1, the switches 1→2, 2→0, 0→2, 2→1 and 1→0 go each way between
        // the three pages and end on records; idling after each switch lets its fragment
        // transactions finish before the next.
        for (int tab : new int[]{1, 2, 0, 2, 1, 0}) {
            pages.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
        }
        HonorWallRecordFragment records = (HonorWallRecordFragment) page(screen, HonorWallRecordFragment.class);
        // isShown is true only if the view and all its ancestors are visible and attached to a
        // window, so a detached or hidden records page fails here.
        assertTrue(records.getView().isShown());
        Fragment weekly = records.getChildFragmentManager().getFragments().get(0);
        rows(weekly, R.id.kk_sk_record_recycler_view, 1);
    }

    @Test
    public void theSpecialTabOpensANewsPage() {
        HonorWallActivity screen = openFromThePopularChannel();
        ((ViewPager) screen.findViewById(R.id.kk_honor_wall_viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment special = page(screen, HonorWallSpecialFragment.class);
        // The special page must list exactly one news item.
        BaseQuickAdapter<?, ?> news = rows(special, R.id.kk_frag_special_recycler, 1);
        assertEquals("A night of records", ((GetSpecialNewsBean.NewsBean) news.getData().get(0)).title);
        // The item-click listener gets a null view, so the click path may use only the adapter and
        // position.
        news.getOnItemClickListener().onItemClick(news, null, 0);
        Intent web = HomeScreen.started(screen);
        assertEquals(ActionWebview.class.getName(), web.getComponent().getClassName());
        // The web screen gets the news item's path as given, with the item's title passed
        // alongside as the screen's title.
        assertEquals("/special/1.html", web.getStringExtra(ActionWebview.WEB_URL));
        assertEquals("A night of records", web.getStringExtra(ActionWebview.WEB_TITLE));
    }
}
