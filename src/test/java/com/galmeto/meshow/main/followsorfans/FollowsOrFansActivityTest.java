/*
 * Follows and unfollows users through the list screens and profile pages, checking both what the
 * app shows and what the server's store recorded. setUp only starts the server and points the
 * client at it; each test signs in itself, through signIn, which also opens the me tab, or
 * directly with MeTab.none when no tab is needed. The profile's follow button is a one-item
 * adapter whose single integer is the status the tests assert: 0 before following, 1 after
 * following back, 2 for a friend.
 */
package com.galmeto.meshow.main.followsorfans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.masterprofile.MeTab;
import com.galmeto.meshow.main.myfollow.FansOrFollows;
import com.galmeto.meshow.main.userprofile.UserProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

/**
 * The followers and following lists as the me tab opens them, signed in as the talent Ben: his
 * followers from the stand-in server; a follower's row opens her page, whose follow button follows
 * her back, which the stand-in keeps and his following list then shows. Signed in as Ana, her
 * friend Ben's page from her following list shows "friend"; unfollowing him, confirmed, turns it
 * to "follow", as the stand-in answers once it recorded the unfollow.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowsOrFansActivityTest {
    private StandInServer server;
    /**
     * Null until a test signs in, so tearDown closes it only when it was set.
     */
    private MeTab me;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
    }

    /**
     * Signs in and opens the me tab for that user; the tests sign in as different users, so this
     * cannot run in setUp.
     */
    private void signIn(long userId, String nickname) {
        TestSession.signIn(userId, nickname);
        me = MeTab.open();
    }

    @After
    public void tearDown() {
        if (me != null) me.close();
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Returns the follow list's adapter once it holds exactly count rows; the assert makes a
     * timeout fail here with the expected and actual sizes.
     */
    private static BaseQuickAdapter<?, ?> rows(FollowsOrFansActivity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.kk_follow_or_fans_recycler);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        TestSession.waitFor(() -> adapter.getData().size() == count);
        assertEquals(count, adapter.getData().size());
        return adapter;
    }

    @Test
    public void aFollowerFollowedBackFromHerPageShowsInTheFollowingList() {
        signIn(10002, "Ben");
        FollowsOrFansActivity fans = me.show(FollowsOrFansActivity.class, me.tap(R.id.kk_master_follower_view));
        BaseQuickAdapter<?, ?> rows = rows(fans, 2);
        assertEquals("Ana", ((RoomNode) rows.getData().get(0)).roomName);
        assertEquals("Dara", ((RoomNode) rows.getData().get(1)).roomName);

        // Calls the item child click listener directly, with a null view, for row 1, Dara, which
        // opens her profile.
        rows.getOnItemChildClickListener().onItemChildClick(rows, null, 1);
        // MeTab.started(fans) yields the intent the list screen started, from which the profile is
        // built.
        UserProfileActivity page = me.show(UserProfileActivity.class, MeTab.started(fans));
        RecyclerView button = page.findViewById(R.id.kk_profile_user_follow_rv);
        BaseQuickAdapter<?, ?> status = (BaseQuickAdapter<?, ?>) button.getAdapter();
        TestSession.waitFor(() -> status.getData().size() == 1);
        assertEquals(0, status.getData().get(0));
        status.getOnItemClickListener().onItemClick(status, button, 0);
        // Waits for the status to change from 0 to 1; the data holds boxed values, so it is
        // compared with Integer.equals.
        TestSession.waitFor(() -> status.getData().size() == 1 && Integer.valueOf(1).equals(status.getData().get(0)));
        assertEquals(1, status.getData().get(0));
        // The store records Ben (10002) following Dara (10004), so the change reached the server
        // and is not only on screen.
        assertTrue(server.store().follows(10002, 10004));

        FollowsOrFansActivity following = me.show(FollowsOrFansActivity.class, me.tap(R.id.kk_master_following_view));
        assertEquals("Dara", ((RoomNode) rows(following, 1).getData().get(0)).roomName);
    }

    /** A talent's fans (FansOrFollows, by its extras): Ben's, whom Ana and Dara follow, seen by Ana. */
    @Test
    public void aTalentsFansListListsHisFans() {
        TestSession.signIn(10001, "Ana");
        me = MeTab.none();
        // The extras choose the list kind and whose fans it shows; userid is put as a long, hence
        // 10002L.
        FansOrFollows fans = me.show(FansOrFollows.class, new Intent(RuntimeEnvironment.getApplication(), FansOrFollows.class)
                .putExtra("functionTag", 10003004).putExtra("userid", 10002L));
        // FansOrFollows shows a plain ListView, whose adapter count is polled until both fans
        // arrive.
        TestSession.waitFor(() -> fans.getListView().getAdapter().getCount() == 2);
        assertTrue(fans.getListView().isShown());
        assertEquals("Ana", ((RoomNode) fans.getListView().getAdapter().getItem(0)).roomName);
    }

    @Test
    public void unfollowingAFriendTurnsTheButtonToFollow() {
        signIn(10001, "Ana");
        // Ben is off air: his row opens his page, not his room
        server.store().rooms.get(10002L).addProperty("live", false);
        FollowsOrFansActivity following = me.show(FollowsOrFansActivity.class, me.tap(R.id.kk_master_following_view));
        BaseQuickAdapter<?, ?> rows = rows(following, 1);
        rows.getOnItemChildClickListener().onItemChildClick(rows, null, 0);
        UserProfileActivity ben = me.show(UserProfileActivity.class, MeTab.started(following));
        RecyclerView button = ben.findViewById(R.id.kk_profile_user_follow_rv);
        BaseQuickAdapter<?, ?> status = (BaseQuickAdapter<?, ?>) button.getAdapter();
        TestSession.waitFor(() -> status.getData().size() == 1);
        // Status 2, the friend state, before unfollowing.
        assertEquals(2, status.getData().get(0));

        status.getOnItemClickListener().onItemClick(status, button, 0);
        // Unfollowing asks for confirmation; the positive button sends it, and idling the looper
        // runs the work that click queued.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSession.waitFor(() -> status.getData().size() == 1);
        assertEquals(0, status.getData().get(0));
        // The store no longer records Ana (10001) following Ben (10002).
        assertFalse(server.store().follows(10001, 10002));
    }
}
