/*
 * Drives the gem cash-out flow from start to end under Robolectric. Each test signs a user in,
 * walks from MainActivity to CashOutActivity through openCashOut, then follows one branch: setting
 * an exchange password, paying out with the right password and a bound account, or signing up for
 * an account in a WebView. A StandInServer started in setUp answers the app's requests, and its
 * store holds the balances and passwords the tests assert on. The activity controllers kept in
 * fields are torn down newest first, then the server stops and the session is reset.
 */
package com.galmeto.fillmoney.payoneer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.widget.VerificationCodeView;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.kbi.CashOutActivity;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.tab.NavigationTabBar;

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
 * Cashing gems out through Payoneer from the app's start: the main screen's "me" tab, its gems,
 * the cash-out page, and the exchange password, account and payout screens that it opens, with
 * the stand-in server keeping the passwords, accounts and gems.
 */
@RunWith(RobolectricTestRunner.class)
public class PayoneerWithdrawTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<CashOutActivity> cashOut;
    /**
     * Holds whichever third screen a test builds: password setup, order confirmation or sign-up.
     * The wildcard type lets all three share one field, and tearDown closes it first.
     */
    private ActivityController<? extends Activity> next;

    @Before
    public void setUp() throws Exception {
        // The server is started and set for in-app use before KkApiClient is switched. This
        // ordering puts both steps ahead of any activity the tests build and any request those
        // activities send.
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
    }

    @After
    public void tearDown() {
        // Closes the screens newest first, since each was started from the one before it. Each
        // null check skips a controller that the test never built.
        if (next != null) next.pause().stop().destroy();
        if (cashOut != null) cashOut.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        server.stop();
        // Clears the user that TestSession.signIn set, so the next test starts without a logged-in
        // user. CommonSettingTest shows that other settings, such as the language, survive this
        // reset.
        CommonSetting.resetSession();
    }

    /** The "me" tab's gems: the cash-out page, once the server told it the user may cash out. */
    private CashOutActivity openCashOut() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // Drains the work posted to the main thread during setup, so the tab bar is ready before
        // it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationTabBar) activity.findViewById(com.galmeto.future.R.id.tablayout)).getChildAt(3).performClick();
        TestSession.waitFor(() -> activity.findViewById(com.galmeto.future.R.id.kk_master_gems_view) != null);
        activity.findViewById(com.galmeto.future.R.id.kk_master_gems_view).performClick();
        // Robolectric only records the started intent and does not launch the activity. The test
        // therefore builds CashOutActivity itself from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CashOutActivity.class.getName(), intent.getComponent().getClassName());
        cashOut = Robolectric.buildActivity(CashOutActivity.class, intent).setup();
        View form = cashOut.get().findViewById(com.galmeto.future.R.id.exchange_to_cash_ll);
        // The form only becomes visible once the server has answered. Polling on its visibility is
        // how the test knows that reply arrived.
        TestSession.waitFor(() -> form.getVisibility() == View.VISIBLE);
        return cashOut.get();
    }

    /** Asks to cash out that many gems with the page's form. */
    private void cashOutGems(CashOutActivity page, String gems) {
        ((EditText) page.findViewById(com.galmeto.future.R.id.gems_input_et)).setText(gems);
        page.findViewById(com.galmeto.future.R.id.gems_cash_out_btn).performClick();
    }

    /**
     * Returns the most recent popup the application has shown, which here is the account chooser.
     * It is null until any popup has been shown.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aUserWithoutPasswordSetsOneFirst() {
        // User 10002 is expected to have no exchange password on the server, which is why a row
        // tap raises the set-password alert.
        TestSession.signIn(10002, "Ben");
        // the gems and coins that the user's profile leaves
        CommonSetting.getInstance().getProfile().setKbi(30000);
        CashOutActivity page = openCashOut();
        tapFirstRow(page);
        String tip = page.getString(R.string.kk_set_exchange_password_tip);
        // Matches on the alert's message, not just on any alert being present, so an unrelated
        // dialog cannot satisfy the wait.
        TestSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && tip.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click handler that starts the password screen, so the started intent is queued
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(SetExchangePasswordActivity.class.getName(), intent.getComponent().getClassName());

        next = Robolectric.buildActivity(SetExchangePasswordActivity.class, intent).setup();
        Activity set = next.get();
        ((EditText) set.findViewById(R.id.kk_exhange_pwd_edit)).setText("135790");
        ((EditText) set.findViewById(R.id.kk_exhange_pwd_confirm_edit)).setText("135791");
        // The confirm field (135791) differs from the password (135790). The screen must stay open
        // and show the mismatch tip before the matching pair is saved.
        set.findViewById(R.id.save_password_btn).performClick();
        assertEquals(set.getString(R.string.kk_exchange_pwd_confirm_err),
                ((TextView) set.findViewById(R.id.password_incorrect_tip_tv)).getText().toString());
        ((EditText) set.findViewById(R.id.kk_exhange_pwd_confirm_edit)).setText("135790");
        set.findViewById(R.id.save_password_btn).performClick();
        // Finishing is the sign that the save succeeded. The toast is read after the screen
        // finishes.
        TestSession.waitFor(set::isFinishing);
        assertEquals(set.getString(R.string.kk_Successful), ShadowToast.getTextOfLatestToast());
        // the server keeps it: the next cash-out asks for the password
        tapFirstRow(page);
        // A PayPasswordDialog, rather than the set-password alert, shows that the server now holds
        // a password for this user.
        TestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayPasswordDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A RecyclerView has no child rows until it is measured and laid out. The list is measured at
     * exactly 1080 wide and at most 1920 tall, then laid out at its measured height, so
     * getChildAt(0) returns the first row.
     */
    private static void tapFirstRow(CashOutActivity page) {
        RecyclerView rows = page.findViewById(com.galmeto.future.R.id.kk_cash_out_rv);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        rows.getChildAt(0).findViewById(com.galmeto.future.R.id.kk_item_cash_out_diamond).performClick();
    }

    @Test
    public void theRightPasswordAndTheAccountPayTheGemsOut() {
        TestSession.signIn(10001, "Ana");
        CommonSetting.getInstance().getUserProfile().setMoney(5000);
        // The page starts with 1500 gems. Cashing out 1000 should leave 1500 − 1000 = 500, which
        // is later checked both in the server store and on the page.
        CommonSetting.getInstance().getProfile().setKbi(1500);
        CashOutActivity page = openCashOut();
        cashOutGems(page, "1000");
        TestSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayPasswordDialog);
        Dialog password = ShadowDialog.getLatestDialog();
        VerificationCodeView code = password.findViewById(R.id.exchange_pwd_input_vcv);
        // The wrong code, 111111, must keep the dialog open and fill its tip with the
        // incorrect-password error text.
        setCode(code, "111111");
        password.findViewById(R.id.exchange_pwd_confirm_btn).performClick();
        TextView tip = password.findViewById(R.id.exchange_pwd_incorrect_tip_tv);
        TestSession.waitFor(() -> tip.getText().length() > 0);
        assertEquals(page.getString(R.string.kk_error_5102021802), tip.getText().toString());

        // The second code, 246810, is the one the server accepts for this user. After it, the
        // dialog closes and the account popup opens.
        setCode(code, "246810");
        password.findViewById(R.id.exchange_pwd_confirm_btn).performClick();
        TestSession.waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        assertTrue(!password.isShowing());
        View pop = latestPopup().getContentView();
        // The popup shows the account email that the server has bound to user 10001.
        assertEquals("ana@pay.example", ((TextView) pop.findViewById(R.id.account_email_tv)).getText().toString());
        pop.findViewById(R.id.payoneer_account_v).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PayoneerConfirmOrderActivity.class.getName(), intent.getComponent().getClassName());

        next = Robolectric.buildActivity(PayoneerConfirmOrderActivity.class, intent).setup();
        Activity confirm = next.get();
        assertEquals("Indonesia", ((TextView) confirm.findViewById(R.id.confirm_contry_tv)).getText().toString());
        // Confirming the order fills the result text and lowers the server's kbi for user 10001 to
        // 500.
        confirm.findViewById(R.id.confirm_btn).performClick();
        TextView result = confirm.findViewById(R.id.pay_result_tv);
        TestSession.waitFor(() -> result.getText().length() > 0);
        assertEquals(confirm.getString(R.string.kk_payoneer_result_success), result.getText().toString());
        assertEquals(500, server.store().user(10001).get("kbi").getAsLong());
        // back to the balance: the cash-out page shows the gems that the stand-in left
        confirm.findViewById(R.id.back_to_balance_btn).performClick();
        // Robolectric does not deliver activity results by itself. The test hands the confirm
        // screen's result code and data to the cash-out page, which then shows 500.
        shadowOf(page).receiveResult(intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertEquals("500", ((TextView) page.findViewById(com.galmeto.future.R.id.money_tv)).getText().toString());
    }

    @Test
    public void aUserWithoutAccountSignsUpOnThePayoneerPage() {
        // User 10002 has no bound account, so the popup shows its no-account view instead of an
        // email.
        TestSession.signIn(10002, "Ben");
        CashOutActivity page = openCashOut();
        cashOutGems(page, "1000");
        TestSession.waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        View pop = latestPopup().getContentView();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.no_account_v).getVisibility());
        pop.findViewById(R.id.bind_account_btn).performClick();
        // Polls because the sign-up screen is started asynchronously after the click.
        // peekNextStartedActivity leaves the intent queued for the next line to take.
        TestSession.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PayoneerRegisterAndLoginActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<PayoneerRegisterAndLoginActivity> signUp = Robolectric.buildActivity(PayoneerRegisterAndLoginActivity.class, intent).setup();
        next = signUp;
        WebView web = signUp.get().findViewById(R.id.webview);
        // The sign-up URL is built from the server's base URL plus the signed-in user's id, 10002.
        assertEquals(server.baseUrl() + "/payoneer/register?userId=10002", shadowOf(web).getLastLoadedUrl());
        // the sign-up ends on its last page; going back from there reports it done
        String done = intent.getStringExtra("PayWebviewActivity.payoneer_success_url");
        // Passing the success URL from the intent's extra to the WebViewClient acts as if the page
        // had reached its last step. That is what makes the back press finish the screen with
        // RESULT_OK.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done);
        signUp.get().onBackPressed();
        assertTrue(signUp.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signUp.get()).getResultCode());
    }

    /** Types the code into the view's input (its first child). */
    private static void setCode(VerificationCodeView code, String text) {
        ((EditText) code.getChildAt(0)).setText(text);
    }
}
