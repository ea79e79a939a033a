package com.galmeto.meshow.main.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.RecommendFollowList;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.home.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The talents recommended to follow (nothing in the app opens this screen, so the test starts
 * it): the stand-in's talents (the request names no user), all checked; following them goes on
 * to the main screen's live tab.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendFollowsActivityTest {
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
    public void followsTheCheckedTalentsAndGoesToTheLiveTab() {
        RecommendFollowsActivity follows = screen.open(RecommendFollowsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecommendFollowsActivity.class));
        RecyclerView list = follows.findViewById(R.id.kk_rec_follows_recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        TestSession.waitFor(() -> !adapter.getData().isEmpty());
        // the group's title, then Ben and Chen
        assertEquals(3, adapter.getData().size());
        assertEquals("Chen", ((RecommendFollowList) adapter.getData().get(2)).nickname);
        assertFalse(screen.server.store().follows(10001, 10003));

        HomeScreen.layOut(list);
        follows.findViewById(R.id.kk_rec_follows_confirm_btn).performClick();
        Intent main = HomeScreen.started(follows);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("live", main.getStringExtra("Fragment"));
        assertTrue(screen.server.store().follows(10001, 10003));
    }
}
