/*
 * Tests the "My bag" path for user 10004, who has nothing added to the server's store.
 * openFromTheMeTab clicks MainActivity's me tab and then a menu entry chosen by type, and returns
 * the Intent that was started; PostersListActivityTest reuses it. The test builds
 * PropsListActivity from that Intent and advances the main looper past the loading limit before
 * reading the empty-bag views.
 */
package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.profile.adapter.MasterGridAdapter;
import com.galmeto.meshow.tab.NavigationTabBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * The user's own bag, as the main screen's "me" tab opens it (its "My bag" entry, with the user's
 * id): a user the stand-in server knows no props of is shown the empty bag, with the way to the
 * store.
 */
@RunWith(RobolectricTestRunner.class)
public class PropsListActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    /**
     * Kept in a field so that tearDown can destroy the bag screen before the main screen.
     */
    private ActivityController<PropsListActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10004, "Dara");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        server.stop();
        CommonSetting.resetSession();
    }

    /** The main screen's "me" tab, and the entry of its menu of the given type. */
    static Intent openFromTheMeTab(MainActivity activity, int type) {
        // Idling first runs what MainActivity posted during setup, so the tab bar and its children
        // exist before the click.
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationTabBar) activity.findViewById(R.id.tablayout)).getChildAt(3).performClick();
        // Idling again builds the me tab's menu grid and fills its adapter before the grid is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.kk_master_grid_rv);
        MasterGridAdapter menu = (MasterGridAdapter) grid.getAdapter();
        // Every entry whose type matches is clicked. If none matches, nothing starts and the
        // method returns null, so the caller's getComponent call would throw.
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i).type == type) {
                menu.getOnItemClickListener().onItemClick(menu, grid, i);
            }
        }
        // Pops the oldest started Intent not yet taken from this activity, which here is the one
        // the click started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void ownEmptyBagLeadsToTheStore() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent opened = openFromTheMeTab(main.get(), 5);
        assertEquals(PropsListActivity.class.getName(), opened.getComponent().getClassName());
        // The field is set before any assertion can fail, so tearDown still destroys this
        // activity.
        controller = Robolectric.buildActivity(PropsListActivity.class, opened).setup();
        PropsListActivity activity = controller.get();
        assertEquals(activity.getString(R.string.kk_my_bag),
                ((TextView) activity.findViewById(com.galmeto.kkcommon.R.id.kk_title_text)).getText().toString());

        // The bag's requests are answered, then the 8 s loading limit passes.
        for (int i = 0; i < 100; i++) {
            // Each pass moves the looper clock 100 ms, 10 s over the 100 passes, which is past the
            // 8 s limit. The 10 ms sleep gives the server's answers real time to arrive between
            // passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Once loading ends with no props, the no-data layout is visible with the own-bag text and
        // the store button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_layout).getVisibility());
        assertEquals(activity.getString(R.string.kk_no_pros_self),
                ((TextView) activity.findViewById(R.id.no_data_txt)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.go_to_shop).getVisibility());
    }
}
