package com.galmeto.meshow.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.OkHttpManager;
import com.galmeto.kkcommon.okhttp.bean.ContributionRankBean;
import com.galmeto.kkcommon.okhttp.bean.GroupJoinApplyList;
import com.galmeto.kkcommon.okhttp.bean.GroupRankBean;
import com.galmeto.kkcommon.okhttp.bean.GroupTasksBean;
import com.galmeto.kkcommon.okhttp.bean.RecommendGroups;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.im.activity.CreateLabelActivity;
import com.galmeto.meshow.im.activity.GroupJoinApplyActivity;
import com.galmeto.meshow.im.activity.IMGroupActivity;
import com.galmeto.meshow.main.MainActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The squads' hub (IMGroupActivity) from the app's start, with the stand-in's squad Night Owls
 * (leader Ben, admin Chen; Dara asked to join): a user without a squad sees the popular squads
 * and asks to join one, or creates one with her coins, and her own page without an error; the
 * leader sees his squad's card, tasks and contribution rank, the board ranks the squads, and the hub's request button opens the join requests, where
 * he lets Dara in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupHubTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<IMGroupActivity> hub;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        AppStartHelper.offerSquads(server);
    }

    @After
    public void tearDown() {
        if (hub != null) hub.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    private IMGroupActivity openHub(long userId, String nickname) {
        main = AppStartHelper.startMain(userId, nickname);
        hub = AppStartHelper.openGroups(main.get());
        return hub.get();
    }

    private static <T> BaseQuickAdapter<T, ?> adapterOf(View root, int listId, int size) {
        @SuppressWarnings("unchecked")
        BaseQuickAdapter<T, ?> adapter = (BaseQuickAdapter<T, ?>) ((RecyclerView) root.findViewById(listId)).getAdapter();
        TestSession.waitFor(() -> adapter.getData().size() == size);
        assertEquals(size, adapter.getData().size());
        AppStartHelper.layOut(root.findViewById(listId));
        return adapter;
    }

    /** The list's empty view: its progress bar, loading until the list's answer is handled. */
    private static AnimProgressBar emptyViewOf(View root, int listId) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) root.findViewById(listId)).getAdapter();
        return (AnimProgressBar) ((ViewGroup) adapter.getEmptyView()).getChildAt(0);
    }

    @Test
    public void aUserWithoutASquadAsksToJoinAPopularOne() {
        IMGroupActivity screen = openHub(10001, "Ana");
        TestSession.waitFor(() -> ((ViewPager) screen.findViewById(R.id.kk_im_group_vp)).getCurrentItem() == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.kk_im_group_create).getVisibility());
        BaseQuickAdapter<RecommendGroups.GroupList, ?> groups = adapterOf(screen.getWindow().getDecorView(), R.id.kk_frag_group_recommend_rv, 1);
        assertEquals("Night Owls", groups.getItem(0).name);
        // turning to the page loads it, and the hub's refresh loads it again: both answers are taken before the join
        TestSession.waitFor(() -> OkHttpManager.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rows = screen.findViewById(R.id.kk_frag_group_recommend_rv);
        Button join = rows.getChildAt(0).findViewById(R.id.kk_item_group_recommend_btn);
        join.performClick();
        TestSession.waitFor(() -> groups.getItem(0).userStatus == 1);
        assertEquals(screen.getString(R.string.kk_group_join_sent), ShadowToast.getTextOfLatestToast());
        AppStartHelper.layOut(rows);
        assertFalse(rows.getChildAt(0).findViewById(R.id.kk_item_group_recommend_btn).isEnabled());
    }

    @Test
    public void aUserWithoutASquadSeesTheHubWithoutAnError() {
        // Dara, in no squad: the hub's own page still asks for her squad's tasks and contribution rank
        IMGroupActivity screen = openHub(10004, "Dara");
        View root = screen.getWindow().getDecorView();
        TextView taskTime = root.findViewById(R.id.kk_group_mine_task_time);
        TextView rankTime = root.findViewById(R.id.kk_group_mine_rank_time);
        AnimProgressBar taskState = emptyViewOf(root, R.id.kk_group_mine_task_rv);
        AnimProgressBar rankState = emptyViewOf(root, R.id.kk_group_mine_rank_rv);
        // both answers handled: each page shows its time (an answer) or its retry (an error)
        TestSession.waitFor(() -> (taskTime.length() > 0 || !taskState.isLoading()) && (rankTime.length() > 0 || !rankState.isLoading()));
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            Context over = shown.getContext();
            while (over instanceof ContextWrapper && !(over instanceof Activity)) over = ((ContextWrapper) over).getBaseContext();
            if (over != screen) continue;
            assertFalse(String.valueOf(shown instanceof AlertDialog ? shadowOf((AlertDialog) shown).getMessage() : shown), shown.isShowing());
        }
        assertNoSquadPage(screen);
    }

    /** My Squad of a user in no squad: the day's tasks, greyed (a tap tells her to join a squad); her squad's rank holds no one. */
    private static void assertNoSquadPage(IMGroupActivity screen) {
        View root = screen.getWindow().getDecorView();
        AnimProgressBar rankState = emptyViewOf(root, R.id.kk_group_mine_rank_rv);
        adapterOf(root, R.id.kk_group_mine_task_rv, 2);
        ((RecyclerView) root.findViewById(R.id.kk_group_mine_task_rv)).getChildAt(0)
                .findViewById(R.id.kk_item_group_mine_task_join).performClick();
        assertEquals(screen.getString(R.string.kk_group_task_enabled), ShadowToast.getTextOfLatestToast());
        TestSession.waitFor(() -> !rankState.isLoading());
        assertEquals(View.VISIBLE, rankState.findViewById(R.id.kk_no_data_image).getVisibility());
    }

    @Test
    public void aUserWithoutASquadSeesHerPageLaidOutAfterTheHubsAnswer() {
        // Dara's hub is made but not shown: its pager lays out no page until the hub has handled
        // the stand-in's squad info ("no squad", which turns the hub to the popular page)
        main = AppStartHelper.startMain(10004, "Dara");
        hub = Robolectric.buildActivity(IMGroupActivity.class, AppStartHelper.groupsIntent(main.get())).create();
        IMGroupActivity screen = hub.get();
        ViewPager pages = screen.findViewById(R.id.kk_im_group_vp);
        TestSession.waitFor(() -> pages.getCurrentItem() == 1);
        assertEquals(1, pages.getCurrentItem());
        assertNull(screen.findViewById(R.id.kk_group_mine_task_rv));
        // then shown and laid out: My Squad's views are made now and show the answer
        hub.start().postCreate(null).resume().visible();
        AppStartHelper.layOut(screen.getWindow().getDecorView());
        assertNoSquadPage(screen);
    }

    @Test
    public void aUserWithEnoughCoinsCreatesASquad() {
        // Ana: 5000 coins, below the free level (10); a squad costs 500
        IMGroupActivity screen = openHub(10001, "Ana");
        TestSession.waitFor(() -> ((ViewPager) screen.findViewById(R.id.kk_im_group_vp)).getCurrentItem() == 1);
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.kk_im_group_vp)).getCurrentItem());
        screen.findViewById(R.id.kk_im_group_create).performClick();
        // the squad's price, asked once the hub knows the user has none
        String price = screen.getString(R.string.kk_create_group_dialog_tip, AppUtil.formatCountK(500), "10");
        TestSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && price.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(price, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), started);
        assertEquals(CreateLabelActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theLeaderSeesHisSquadAndChecksIn() {
        IMGroupActivity screen = openHub(10002, "Ben");
        TextView name = screen.findViewById(R.id.kk_group_mine_head_name);
        TestSession.waitFor(() -> "Night Owls".contentEquals(name.getText()));
        assertEquals("Night Owls", name.getText().toString());
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.kk_im_group_vp)).getCurrentItem());

        BaseQuickAdapter<GroupTasksBean.TaskInfoBean, ?> tasks = adapterOf(screen.getWindow().getDecorView(), R.id.kk_group_mine_task_rv, 2);
        assertEquals("Check in", tasks.getItem(0).name);
        ((RecyclerView) screen.findViewById(R.id.kk_group_mine_task_rv)).getChildAt(0)
                .findViewById(R.id.kk_item_group_mine_task_join).performClick();
        TestSession.waitFor(() -> tasks.getItem(0).status == 2);
        assertEquals(screen.getString(R.string.kk_group_task_received, "10"), ShadowToast.getTextOfLatestToast());
        // the check-in's 10 in his squad's contribution rank, its tab shown
        ((ViewPager) screen.findViewById(R.id.kk_frag_group_mine_vp)).setCurrentItem(1);
        TextView mine = screen.findViewById(R.id.kk_item_group_mine_rank_value);
        TestSession.waitFor(() -> "10".contentEquals(mine.getText()));
        assertEquals("10", mine.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.kk_frag_group_mine_rank_info).getVisibility());
        BaseQuickAdapter<ContributionRankBean.RankInfoBean, ?> ranks = adapterOf(screen.getWindow().getDecorView(), R.id.kk_group_mine_rank_rv, 2);
        assertEquals(10002, ranks.getItem(0).userId);
    }

    @Test
    public void theBoardRanksTheSquads() {
        IMGroupActivity screen = openHub(10002, "Ben");
        // the hub's own squad came (its answer turns the hub to the first page, which drops the board's)
        TestSession.waitFor(() -> screen.findViewById(R.id.kk_im_group_apply).getVisibility() == View.VISIBLE);
        ((ViewPager) screen.findViewById(R.id.kk_im_group_vp)).setCurrentItem(2);
        AppStartHelper.layOut(screen.getWindow().getDecorView());
        BaseQuickAdapter<GroupRankBean.GroupRank, ?> ranks = adapterOf(screen.getWindow().getDecorView(), R.id.kk_frag_group_board_rv, 1);
        assertEquals("Night Owls", ranks.getItem(0).name);
        assertEquals("1200", ranks.getItem(0).prestige);
        // the leader's own squad below the board
        View info = screen.findViewById(R.id.kk_group_board_rank_info);
        TextView own = info.findViewById(R.id.kk_group_board_rank_name);
        TestSession.waitFor(() -> "Night Owls".contentEquals(own.getText()));
        assertEquals(View.VISIBLE, info.getVisibility());
    }

    /** The hub of the leader, its request button: the join requests' screen. */
    private ActivityController<GroupJoinApplyActivity> openRequests() {
        IMGroupActivity screen = openHub(10002, "Ben");
        View apply = screen.findViewById(R.id.kk_im_group_apply);
        TestSession.waitFor(() -> apply.getVisibility() == View.VISIBLE);
        apply.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupJoinApplyActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(GroupJoinApplyActivity.class, started).setup();
    }

    @Test
    public void theHubOfALeaderOffersTheJoinRequests() {
        ActivityController<GroupJoinApplyActivity> requests = openRequests();
        assertFalse(requests.get().isFinishing());
        requests.pause().stop().destroy();
    }

    @Test
    public void theLeaderLetsARequestIn() {
        ActivityController<GroupJoinApplyActivity> requests = openRequests();
        View root = requests.get().getWindow().getDecorView();
        BaseQuickAdapter<GroupJoinApplyList.ApplyList, ?> list = adapterOf(root, R.id.kk_group_join_apply_rv, 1);
        assertEquals("Dara", list.getItem(0).nickname);
        ((RecyclerView) root.findViewById(R.id.kk_group_join_apply_rv)).getChildAt(0)
                .findViewById(R.id.kk_item_group_join_apply_accept).performClick();
        TestSession.waitFor(() -> list.getItem(0).status == 1);
        assertEquals(requests.get().getString(R.string.kk_Accepted_apply), ShadowToast.getTextOfLatestToast());
        assertEquals(10002, list.getItem(0).operatorId);
        requests.pause().stop().destroy();
    }
}
