/*
 * Tests the treasure screens through HomeScreen, a fixture that owns the server and the home
 * screen. The test opens TreasureActivity from quick entry 2, using GoldTaskActivityTest's helper.
 * It checks two rows, follows the running reward's intent to the detail screen, and joins that
 * reward with coins. It then checks the balance both in the app and in the server's store. setUp
 * and tearDown only start and stop the fixture.
 */
package com.galmeto.meshow.treasure.view;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.meshow.goldtask.GoldTaskActivityTest;
import com.galmeto.meshow.main.home.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The treasure draws, from the home tab's quick entry: the list shows the stand-in's rewards (a
 * running one to join, a drawn one with its winner), a running reward opens its detail, and
 * joining it with coins is paid on the stand-in and leaves the reward joined.
 */
@RunWith(RobolectricTestRunner.class)
public class TreasureActivityTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh fixture.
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

    /**
     * The height is AT_MOST 4000, taller than a screen, so every row of the list fits and is
     * created before getChildAt is used.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, 4000);
    }

    @Test
    public void listsTheDrawsAndJoinsOneWithCoins() {
        TreasureActivity list = screen.open(TreasureActivity.class, GoldTaskActivityTest.quickEntry(screen, 2));
        RecyclerView rows = list.findViewById(R.id.kk_treasure_recyclerview);
        // The test needs at least three rows, because it reads the rows at indexes 1 and 2.
        waitFor(() -> rows.getAdapter().getItemCount() >= 3);
        layOut(rows);
        TextView first = rows.getChildAt(1).findViewById(R.id.kk_item_treasure_name);
        assertEquals("Phone", first.getText().toString());
        TextView won = rows.getChildAt(2).findViewById(R.id.kk_item_treasure_win_msg);
        assertEquals("Ben won", won.getText().toString());

        rows.getChildAt(1).findViewById(R.id.kk_item_treasure_rootview).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        // The running reward's row passes its id, 7001, to the detail screen.
        assertEquals(7001, detailIntent.getIntExtra("rewardId", 0));
        // The balance is set to 5000 before the detail screen opens; after joining it is 4800 both
        // here and on the server, so joining costs 200.
        CommonSetting.getInstance().setMoney(5000);
        TreasureDetailActivity detail = Robolectric.buildActivity(TreasureDetailActivity.class, detailIntent).setup().get();
        TextView pay = detail.findViewById(R.id.kk_treasure_detail_pay);
        // The pay label is filled in later, so the test waits for any text before checking the
        // wording.
        waitFor(() -> pay.getText().length() > 0);
        assertEquals("Join now", pay.getText().toString());
        detail.findViewById(R.id.kk_treasure_detail_pay_layout).performClick();
        // Joining completes asynchronously, so the test waits until the label reads "Joined".
        waitFor(() -> "Joined".contentEquals(pay.getText()));
        assertEquals("Joined", pay.getText().toString());
        assertEquals(4800, CommonSetting.getInstance().getMoney());
        // Holds the store's monitor while reading it, as the other store reads in these tests do.
        synchronized (screen.server.store()) {
            assertEquals(4800, screen.server.store().user(10001).get("money").getAsLong());
        }
    }
}
