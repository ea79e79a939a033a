/*
 * Drives the balance screen, CashOutActivity, that Ana opens from the "me" tab's gems view,
 * against StandInServer. Ana signs in as 10001 with a kbi of 1500, which the screen shows in
 * money_tv. openBalance waits until the server has let the cash-out form show. From there the
 * tests tap the record button, exchange the first row's diamonds for coins, or type an amount
 * under a German default locale. Each test depends on the server's stored user data: kbi and money
 * are read back from server.store() to check what an exchange changed.
 */
package com.galmeto.meshow.kbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.fillmoney.payoneer.PayPasswordDialog;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.okhttp.bean.PayoutRecordsBean;
import com.galmeto.kkcommon.widget.VerificationCodeView;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.kbi.details.ExchangeRecordActivity;
import com.galmeto.meshow.kbi.details.adapter.PayoutRecordsAdapter;
import com.galmeto.meshow.main.masterprofile.MeTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import standin.server.StandInServer;

/**
 * The balance screen from the "me" tab's gems: it shows the user's diamonds as the login left
 * them and the three exchange rows; a row exchanges its diamonds for its coins, and the record
 * button lists the user's cash-outs.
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
        // me stays null if MeTab.open never ran, so it is closed only when a test opened it.
        if (me != null) me.close();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void theGemsOfTheMeTabOpenTheBalance() {
        me = MeTab.open();
        // money_tv must show formatCountCompact(1500), the kbi the sign-in left in the profile,
        // and the exchange list must hold three rows.
        CashOutActivity balance = me.show(CashOutActivity.class, me.tap(R.id.kk_master_gems_view));
        assertEquals(1500, CommonSetting.getInstance().getProfile().getKbi());
        assertEquals(AppUtil.formatCountCompact(1500),
                ((TextView) balance.findViewById(R.id.money_tv)).getText().toString());
        assertEquals(3, ((RecyclerView) balance.findViewById(R.id.kk_cash_out_rv)).getAdapter().getItemCount());
    }

    /** The balance page, once the server told it that Ana may cash out (the record button then lists her cash-outs). */
    private CashOutActivity openBalance() {
        me = MeTab.open();
        CashOutActivity balance = me.show(CashOutActivity.class, me.tap(R.id.kk_master_gems_view));
        View form = balance.findViewById(R.id.exchange_to_cash_ll);
        // The form shows only after the server's answer arrives, so the test waits for that. The
        // assertion repeats the condition, so the test fails here if the form never shows.
        TestSession.waitFor(() -> form.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, form.getVisibility());
        return balance;
    }

    @Test
    public void theRecordListsTheCashOutsNewestFirst() {
        CashOutActivity balance = openBalance();
        // The record button's id comes from the bangim module's resources, not from this app's R.
        balance.findViewById(com.galmeto.bangim.R.id.right_bt_text).performClick();
        ExchangeRecordActivity record = me.show(ExchangeRecordActivity.class, MeTab.started(balance));
        PayoutRecordsAdapter rows = (PayoutRecordsAdapter) ((RecyclerView) record.findViewById(R.id.kk_exchange_details_rv)).getAdapter();
        // Newest first is checked through the kbi values: the row with 2000, status 2, must come
        // before the one with 500.
        TestSession.waitFor(() -> rows.getData().size() == 2);
        assertEquals(2, rows.getData().size());
        PayoutRecordsBean.CashRecords first = rows.getData().get(0);
        assertEquals(2000, first.kbi);
        assertEquals(2, first.status);
        assertEquals(500, rows.getData().get(1).kbi);
    }

    @Test
    public void aRowExchangesItsDiamondsForItsCoins() {
        CashOutActivity balance = openBalance();
        RecyclerView rows = balance.findViewById(R.id.kk_cash_out_rv);
        // RecyclerView makes its row views only in a layout pass, so the list is measured 1080
        // wide and up to 1920 high and laid out by hand; without this getChildAt(0) returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        // the first row: 1,000 diamonds for 400 coins
        rows.getChildAt(0).findViewById(R.id.kk_item_cash_out_diamond).performClick();
        TestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayPasswordDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayPasswordDialog);
        PayPasswordDialog password = (PayPasswordDialog) ShadowDialog.getLatestDialog();
        // The whole six-digit code is typed into the first child EditText of the
        // VerificationCodeView, whose ids come from the kkfillmoney module.
        VerificationCodeView code = password.findViewById(com.galmeto.kkfillmoney.R.id.exchange_pwd_input_vcv);
        ((EditText) code.getChildAt(0)).setText("246810");
        password.findViewById(com.galmeto.kkfillmoney.R.id.exchange_pwd_confirm_btn).performClick();
        // The server's kbi falls from 1500 to 500, the 1,000 the first row spends, and money must
        // then read 5400. On screen kbi_tv shows the money and money_tv the kbi, each through
        // formatCountCompact.
        TestSession.waitFor(() -> server.store().user(10001).get("kbi").getAsLong() == 500);
        assertEquals(500, server.store().user(10001).get("kbi").getAsLong());
        assertEquals(5400, server.store().user(10001).get("money").getAsLong());
        TextView coins = balance.findViewById(R.id.kbi_tv);
        TestSession.waitFor(() -> AppUtil.formatCountCompact(5400).contentEquals(coins.getText()));
        assertEquals(AppUtil.formatCountCompact(5400), coins.getText().toString());
        assertEquals(AppUtil.formatCountCompact(500), ((TextView) balance.findViewById(R.id.money_tv)).getText().toString());
    }

    /** A phone set to German (a decimal comma): 1,050 diamonds come to 10.5 less the fee of 2, and the cash-out goes on. */
    @Test
    public void aDecimalCommaPhoneReckonsTheCashAndCashesOut() {
        Locale before = Locale.getDefault();
        // Locale.setDefault changes the whole JVM, so the old default is saved first and put back
        // in finally; otherwise later tests would run with German number formats.
        Locale.setDefault(Locale.GERMANY);
        try {
            CashOutActivity balance = openBalance();
            ((EditText) balance.findViewById(R.id.gems_input_et)).setText("1050");
            // 1050 diamonds give 10.5, and less the fee of 2 that is 8.5. The expected argument is
            // the literal "8.5", so the screen must write a dot even while the default locale
            // writes decimals with a comma.
            assertEquals(AppUtil.getFormattedString(R.string.kk_cash_result, "8.5"),
                    ((TextView) balance.findViewById(R.id.cash_result_tv)).getText().toString());
            balance.findViewById(R.id.gems_cash_out_btn).performClick();
            // The cash-out goes on to the password dialog, showing that the amount typed was
            // accepted under the German locale.
            TestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayPasswordDialog);
            assertTrue(ShadowDialog.getLatestDialog() instanceof PayPasswordDialog);
        } finally {
            Locale.setDefault(before);
        }
    }
}
