/*
 * Drives the badge wall through the me tab's entry against a server started for each test, and
 * checks what its three lists hold once their requests answer. setUp starts the server, points the
 * API client at it, signs in and opens the me tab, and tearDown undoes these in reverse. The list
 * helper waits on an adapter and then asserts its size, so every later step reads data that has
 * already arrived rather than racing the load.
 */
package com.galmeto.meshow.main.badgewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.okhttp.bean.AchievementMedals;
import com.galmeto.kkcommon.okhttp.bean.CustomMedalList;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.main.masterprofile.MeTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * My Badges as the me tab opens it: the achievement tab shows the badge groups with what Ana has
 * got, the row on top the badges she wears, and the event tab the event badges, all from the
 * stand-in server. An event badge taken off in its details is off: its button offers to wear it,
 * and the lists the stand-in answers next show it not worn.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeWallActivityTest {
    /**
     * Started anew for each test; the offline test stops it before the screen opens so the medals'
     * first request fails, and tearDown stops it again.
     */
    private StandInServer server;
    private MeTab me;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        // The client is switched only after useInApp, so the screens' requests go to the server
        // just started.
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
        me = MeTab.open();
    }

    @After
    public void tearDown() {
        // Closes the me tab first, then stops the server and clears the session, the reverse of
        // the order setUp built them in.
        me.close();
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Gets the adapter of the RecyclerView with this id and waits until its data holds exactly
     * count items. waitFor lets the asynchronous load land, and the assert makes a timeout fail
     * here rather than in a later cast. A count of 0 passes as soon as the list is empty.
     */
    private static BaseQuickAdapter<?, ?> list(BadgeWallActivity screen, int id, int count) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(id)).getAdapter();
        TestSession.waitFor(() -> adapter.getData().size() == count);
        assertEquals(count, adapter.getData().size());
        return adapter;
    }

    @Test
    public void showsTheAchievementAndEventBadges() {
        BadgeWallActivity screen = me.show(BadgeWallActivity.class, me.tapEntry(R.string.kk_My_Badge));

        BaseQuickAdapter<?, ?> groups = list(screen, R.id.kk_achv_badge_rv, 2);
        AchievementMedals.MedalGroupListBean gifts = (AchievementMedals.MedalGroupListBean) groups.getData().get(0);
        assertEquals("Gifts", gifts.groupName);
        assertEquals(1, gifts.medalList.get(0).isGet);
        assertEquals(0, gifts.medalList.get(1).isGet);
        // The worn badges' row on top, kk_bw_rv, loads separately and holds one badge while the
        // groups are shown.
        list(screen, R.id.kk_bw_rv, 1);

        ((ViewPager) screen.findViewById(R.id.kk_bw_viewpager)).setCurrentItem(1);
        // Moving the pager to index 1 shows the event tab, whose list loads its own two badges.
        BaseQuickAdapter<?, ?> events = list(screen, R.id.kk_event_badge_rv, 2);
        assertEquals("Spring festival", ((CustomMedalList) events.getData().get(0)).name);
    }

    @Test
    public void offlineTheAchievementTabOffersARetry() {
        // the server can't be reached, so the medals' request fails as the screen opens
        server.stop();
        // With nothing answering, the screen must stay open and show the retry control in the
        // adapter's empty view rather than finish.
        BadgeWallActivity screen = me.show(BadgeWallActivity.class, me.tapEntry(R.string.kk_My_Badge));
        RecyclerView rows = screen.findViewById(R.id.kk_achv_badge_rv);
        BaseQuickAdapter<?, ?> groups = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        View retry = groups.getEmptyView().findViewById(com.galmeto.kkcommon.R.id.loading_retry);
        TestSession.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEventBadgeTakenOffIsOff() {
        BadgeWallActivity screen = me.show(BadgeWallActivity.class, me.tapEntry(R.string.kk_My_Badge));
        ((ViewPager) screen.findViewById(R.id.kk_bw_viewpager)).setCurrentItem(1);
        BaseQuickAdapter<?, ?> events = list(screen, R.id.kk_event_badge_rv, 2);
        // The first event badge must be reported as worn before its details are opened, so the
        // button starts with the take-off text.
        TestSession.waitFor(() -> ((CustomMedalList) events.getData().get(0)).isWear == 1);
        RecyclerView rows = screen.findViewById(R.id.kk_event_badge_rv);
        // Rows exist as child views only after a layout pass; without it getChildAt(0) would be
        // null.
        HomeScreen.layOut(rows);
        rows.getChildAt(0).performClick();
        // The details open as a popup window, found through Robolectric's shadow of the
        // application.
        PopupWindow details = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(details.isShowing());
        TextView wear = details.getContentView().findViewById(R.id.kk_bw_details_isWear);
        assertEquals("Take off", wear.getText().toString());

        wear.performClick();
        // Done only when the button reads Wear and the event list has been reloaded back to two
        // entries, so the next check reads the new answer.
        TestSession.waitFor(() -> "Wear".contentEquals(wear.getText()) && events.getData().size() == 2);
        assertEquals(0, ((CustomMedalList) events.getData().get(0)).isWear);
        // The worn row on top is then empty, since the only worn badge was taken off.
        list(screen, R.id.kk_bw_rv, 0);
    }
}
