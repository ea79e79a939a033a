package com.galmeto.meshow.kbi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.tab.NavigationTabBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * The balance screen from the "me" tab's gems: it shows the user's diamonds as the login left
 * them and the three exchange rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CashOutActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        CommonSetting.getInstance().setFirstInRoom(true);
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void theGemsOfTheMeTabOpenTheBalance() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationTabBar) main.get().findViewById(R.id.tablayout)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.kk_master_gems_view).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CashOutActivity.class.getName(), opened.getComponent().getClassName());
        CashOutActivity balance = Robolectric.buildActivity(CashOutActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, CommonSetting.getInstance().getProfile().getKbi());
        assertEquals(AppUtil.formatCountCompact(1500),
                ((TextView) balance.findViewById(R.id.money_tv)).getText().toString());
        assertEquals(3, ((RecyclerView) balance.findViewById(R.id.kk_cash_out_rv)).getAdapter().getItemCount());
    }
}
