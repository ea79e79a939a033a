package com.galmeto.meshow.main.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.followsorfans.FollowsOrFansActivity;
import com.galmeto.meshow.main.masterprofile.MeTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A followed user's page as Ana reaches it from her following list: her friend Ben's button shows
 * "friend"; unfollowing him, confirmed, turns it to "follow", as the stand-in answers once it
 * recorded the unfollow.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    private StandInServer server;
    private MeTab me;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
        me = MeTab.open();
    }

    @After
    public void tearDown() {
        me.close();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void unfollowingAFriendTurnsTheButtonToFollow() {
        // Ben is off air: his row opens his page, not his room
        server.store().rooms.get(10002L).addProperty("live", false);
        FollowsOrFansActivity following = me.show(FollowsOrFansActivity.class, me.tap(R.id.kk_master_following_view));
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) ((RecyclerView) following.findViewById(R.id.kk_follow_or_fans_recycler)).getAdapter();
        TestSession.waitFor(() -> rows.getData().size() == 1);
        assertEquals(1, rows.getData().size());
        rows.getOnItemChildClickListener().onItemChildClick(rows, null, 0);
        UserProfileActivity ben = me.show(UserProfileActivity.class, MeTab.started(following));
        RecyclerView button = ben.findViewById(R.id.kk_profile_user_follow_rv);
        BaseQuickAdapter<?, ?> status = (BaseQuickAdapter<?, ?>) button.getAdapter();
        TestSession.waitFor(() -> status.getData().size() == 1);
        assertEquals(2, status.getData().get(0));

        status.getOnItemClickListener().onItemClick(status, button, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSession.waitFor(() -> status.getData().size() == 1);
        assertEquals(0, status.getData().get(0));
        assertFalse(server.store().follows(10001, 10002));
    }
}
