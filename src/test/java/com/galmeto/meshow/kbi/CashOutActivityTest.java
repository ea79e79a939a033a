package com.galmeto.meshow.kbi;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.masterprofile.MeTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The balance screen from the "me" tab's gems: it shows the user's diamonds as the login left
 * them and the three exchange rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CashOutActivityTest {
    private StandInServer server;
    private MeTab me;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        CommonSetting.getInstance().setFirstInRoom(true);
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        if (me != null) me.close();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void theGemsOfTheMeTabOpenTheBalance() {
        me = MeTab.open();
        CashOutActivity balance = me.show(CashOutActivity.class, me.tap(R.id.kk_master_gems_view));
        assertEquals(1500, CommonSetting.getInstance().getProfile().getKbi());
        assertEquals(AppUtil.formatCountCompact(1500),
                ((TextView) balance.findViewById(R.id.money_tv)).getText().toString());
        assertEquals(3, ((RecyclerView) balance.findViewById(R.id.kk_cash_out_rv)).getAdapter().getItemCount());
    }
}
