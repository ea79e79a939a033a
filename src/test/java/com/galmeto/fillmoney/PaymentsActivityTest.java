/*
 * Opens the top-up page the way a user does and follows each payment row to the screen it opens,
 * checking what is shown and which orders the server recorded. setUp initializes the app, gives
 * user 10001 city 5 before signing in, and sets the local balance to 5000. openTopUp goes from the
 * main screen's tab bar through the grid entry and waits until the payment list has data.
 * tapPayment, buyAmount and openQPayChannels chain from there: a row opens a goods page or a
 * channel dialog, an amount row places the order, and the resulting intent is handed to the next
 * controller. Controllers kept in fields are destroyed in tearDown, the last one opened first.
 */
package com.galmeto.fillmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.fillmoney.adapter.PayRecordAdapter;
import com.galmeto.fillmoney.adapter.PaymentListAdapter;
import com.galmeto.fillmoney.googlepay.GooglePayActivity;
import com.galmeto.fillmoney.qpay.QpaayActivity;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.google.gson.JsonObject;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.tab.NavigationTabBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.server.parts.PayAnswers;

/**
 * The top-up page from the app's start: the main screen's "me" tab, its top-up entry, and the page
 * that opens, with the balance, the gift package banner and the payments of the user's region as
 * the stand-in server gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsActivityTest {
    /**
     * Tests seed this server's store before opening a page and read orders and balances back from
     * it.
     */
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<PaymentsActivity> page;
    /**
     * The screen a helper or test opened last, typed loosely so any activity's controller fits;
     * tearDown destroys it first.
     */
    private ActivityController<? extends Activity> next;

    @Before
    public void setUp() throws Exception {
        // Started before the API client changes server, so every later request, including the
        // sign-in, goes to it.
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        // what the splash does once the permissions are granted (the QR image goes to its cache folders)
        MeshowApp app = (MeshowApp) RuntimeEnvironment.getApplication();
        app.initialize(app);
        // the region that the login leaves: the Philippines
        server.store().user(10001).addProperty("city", 5);
        // The city is set before signing in; aCityListsTheChannelsOfItsCountry signs in again
        // after changing the city.
        TestSession.signIn(10001, "Ana");
        // The local balance the page shows, formatted with grouping as "5,000".
        CommonSetting.getInstance().setMoney(5000);
    }

    @After
    public void tearDown() {
        if (next != null) next.pause().stop().destroy();
        if (page != null) page.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Polls for at most 30 seconds. Each round advances the main looper by 50 ms of virtual time
     * and sleeps 20 ms of real time, so server answers on other threads can arrive. On timeout it
     * returns without failing, which is why callers assert afterwards.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static void layOut(View view) {
        // The width is fixed at 1080 and the height capped at 4000, then the view is laid out to
        // its measured height; a RecyclerView creates its child rows only when laid out, so
        // getChildAt works only after this.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The main screen's "me" tab, its top-up entry: the top-up page it opens, once its payments came. */
    PaymentsActivity openTopUp() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // Lets the main screen's posted work run before the tab bar is read.
        shadowOf(Looper.getMainLooper()).idle();
        NavigationTabBar bar = activity.findViewById(com.galmeto.future.R.id.tablayout);
        // Child 3 of the tab bar is the tab that holds the top-up entry.
        bar.getChildAt(3).performClick();
        // The tab's grid is filled from a server answer, so the test waits until its adapter has
        // items.
        waitFor(() -> {
            RecyclerView grid = activity.findViewById(com.galmeto.future.R.id.kk_master_grid_rv);
            return grid != null && grid.getAdapter().getItemCount() > 0;
        });
        RecyclerView grid = activity.findViewById(com.galmeto.future.R.id.kk_master_grid_rv);
        layOut(grid);
        // The grid's first entry starts PaymentsActivity, which is checked by class name before it
        // is built.
        grid.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentsActivity.class.getName(), started.getComponent().getClassName());

        page = Robolectric.buildActivity(PaymentsActivity.class, started).setup();
        RecyclerView payments = page.get().findViewById(R.id.kk_payment_list);
        // The page is returned only once its payment list has data, so every caller can index rows
        // at once.
        waitFor(() -> !((PaymentListAdapter) payments.getAdapter()).getData().isEmpty());
        return page.get();
    }

    @Test
    public void showsTheBalanceTheBannerAndTheRegionsPayments() throws Exception {
        PaymentsActivity activity = openTopUp();
        // The 5000 set in setUp is shown as "5,000".
        assertEquals(activity.getString(R.string.kk_top_up_momey, "5,000"),
                ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());
        // Ana has a gift package to get: the package banner shows
        waitFor(() -> activity.findViewById(R.id.banner_img).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_img).getVisibility());
        // City 5 is shown as the region name "Philippines".
        assertEquals(activity.getString(R.string.kk_pay_region_indicator, "Philippines"),
                ((TextView) activity.findViewById(R.id.region_chooser)).getText().toString());

        RecyclerView payments = activity.findViewById(R.id.kk_payment_list);
        // Laid out so getChildAt(2) returns a real row.
        layOut(payments);
        PaymentListAdapter adapter = (PaymentListAdapter) payments.getAdapter();
        // The regional list has three rows, in this order: types 18, 10 and 96.
        assertEquals(3, adapter.getData().size());
        assertEquals(18, adapter.getData().get(0).type);
        assertEquals(10, adapter.getData().get(1).type);
        assertEquals(96, adapter.getData().get(2).type);
        // The QPay row's tip lists its channels, separated by " / ".
        assertEquals("momo / ZaloPay",
                ((TextView) payments.getChildAt(2).findViewById(R.id.payment_tip)).getText().toString());
    }

    @Test
    public void aCityListsTheChannelsOfItsCountry() throws Exception {
        // Karachi, a city of Pakistan: the world's payments and Pakistan's own
        server.store().user(10001).addProperty("city", 101);
        // Signing in again is what makes the new city 101 take effect on the page.
        TestSession.signIn(10001, "Ana");
        PaymentsActivity activity = openTopUp();
        List<PaymentHelper> shown = ((PaymentListAdapter) ((RecyclerView) activity.findViewById(R.id.kk_payment_list)).getAdapter()).getData();
        // Two rows more than the world's payments: rows 2 and 3 are types 56 and 57.
        assertEquals(4, shown.size());
        assertEquals(56, shown.get(2).type);
        assertEquals(57, shown.get(3).type);
    }

    /** The payment row at the position tapped: the screen that the top-up page opens. */
    Intent tapPayment(int position) throws InterruptedException {
        PaymentsActivity activity = openTopUp();
        RecyclerView payments = activity.findViewById(R.id.kk_payment_list);
        layOut(payments);
        // Laid out first so the tapped position exists. Whatever the tap started is returned
        // without checking its class.
        payments.getChildAt(position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The top-up page's QPay row tapped: the channel chooser that it opens. */
    Dialog openQPayChannels(PaymentsActivity activity) throws InterruptedException {
        RecyclerView payments = activity.findViewById(R.id.kk_payment_list);
        layOut(payments);
        // the main screen's own dialog may still show: wait for the one the tap opens
        Dialog before = ShadowDialog.getLatestDialog();
        // Row 2 is the type 96 row, the QPay payment.
        payments.getChildAt(2).performClick();
        // The new dialog is recognized by identity, so a dialog from the main screen that is still
        // showing is not taken for the chooser.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The goods page of the intent, its amount row of that value tapped: the order's screen, once ordered. */
    Intent buyAmount(Intent goods, int amount) throws InterruptedException {
        assertEquals(GoodsActivity.class.getName(), goods.getComponent().getClassName());
        ActivityController<GoodsActivity> controller = Robolectric.buildActivity(GoodsActivity.class, goods).setup();
        // Stored in next so tearDown destroys the goods page; tests that use buyAmount should not
        // also put another controller in next.
        next = controller;
        ListView amounts = controller.get().findViewById(R.id.listview);
        View row = null;
        for (int i = 0; i < amounts.getAdapter().getCount(); i++) {
            // getView builds each row on its own, without the list being laid out. The row whose
            // item_layout tag under key paypal_buybtn_tag equals the amount is kept; if several
            // match, the last one wins.
            View item = amounts.getAdapter().getView(i, null, amounts);
            if (Integer.valueOf(amount).equals(item.findViewById(R.id.item_layout).getTag(R.string.paypal_buybtn_tag))) row = item;
        }
        // If no row matches the amount, row is still null and this line throws
        // NullPointerException.
        row.findViewById(R.id.item_layout).performClick();
        // The order is placed before its screen starts, so the test waits for that start.
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void theRecordButtonShowsTheUsersTopUps() throws Exception {
        PaymentsActivity activity = openTopUp();
        activity.findViewById(R.id.right_bt_text).performClick();
        Intent record = shadowOf(activity).getNextStartedActivity();
        next = Robolectric.buildActivity(PayRecordActivity.class, record).setup();
        RecyclerView list = next.get().findViewById(R.id.kk_pay_record_recyclerview);
        // Waits until the record list has two entries, then lays the list out so both rows exist.
        waitFor(() -> ((PayRecordAdapter) list.getAdapter()).getData().size() == 2);
        layOut(list);
        View first = list.getChildAt(0);
        // The first record shows 500 coins, paid through PayPal, with a 50-coin reward.
        assertEquals("500 " + activity.getString(R.string.kk_coins_big),
                ((TextView) first.findViewById(R.id.kk_pay_record_value)).getText().toString());
        assertEquals("PayPal", ((TextView) first.findViewById(R.id.kk_pay_record_type)).getText().toString());
        assertEquals(activity.getString(R.string.kk_Top_up_reward, "50"),
                ((TextView) first.findViewById(R.id.kk_pay_record_reward)).getText().toString());
        // An own top-up shows no friend line; the second record names the friend the top-up was
        // made for.
        assertEquals(View.GONE, first.findViewById(R.id.kk_pay_record_friend).getVisibility());
        assertEquals(activity.getString(R.string.kk_Top_up_for_x, "Ben"),
                ((TextView) list.getChildAt(1).findViewById(R.id.kk_pay_record_friend)).getText().toString());
    }

    @Test
    public void theRecordPageOffersARetryWhenItsRecordsCantBeHad() throws Exception {
        PaymentsActivity activity = openTopUp();
        activity.findViewById(R.id.right_bt_text).performClick();
        Intent record = shadowOf(activity).getNextStartedActivity();
        // the network is gone when the record page asks
        server.stop();
        next = Robolectric.buildActivity(PayRecordActivity.class, record).setup();
        RecyclerView list = next.get().findViewById(R.id.kk_pay_record_recyclerview);
        // The retry icon is a row inside the list, so each poll lays out the list again before
        // looking for it.
        BooleanSupplier retry = () -> {
            layOut(list);
            View icon = list.findViewById(R.id.loading_retry);
            return icon != null && icon.getVisibility() == View.VISIBLE;
        };
        waitFor(retry);
        assertTrue("the page still loads", retry.getAsBoolean());
        // Once the retry icon shows, the loading bar is hidden.
        assertTrue(list.findViewById(R.id.app_loading_bar).getVisibility() != View.VISIBLE);
    }

    /** The gift package ranges that the packages' answer keeps in CommonSetting ("paymentlist"), or null. */
    static Object packageRanges() {
        try {
            // objects is a private field of CommonSetting, so it is read by reflection. A missing
            // field becomes an AssertionError, and a value that is not a Map throws
            // ClassCastException.
            Field objects = CommonSetting.class.getDeclaredField("objects");
            objects.setAccessible(true);
            return ((Map<?, ?>) objects.get(CommonSetting.getInstance())).get("paymentlist");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theBannerOpensTheGiftPackagesAndHandsBackTheAmount() throws Exception {
        // Cleared first, so the wait below only passes once this page's own answer has stored the
        // ranges.
        CommonSetting.getInstance().setPaymentList(null);
        PaymentsActivity activity = openTopUp();
        // the top-up banners' answer shows the banner too (opening a web page); the packages' answer sets the tap
        waitFor(() -> packageRanges() != null && activity.findViewById(R.id.banner_img).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.banner_img).performClick();
        // The banner tap starts PackageGiftActivity, which is built directly without checking its
        // class.
        Intent packages = shadowOf(activity).getNextStartedActivity();
        next = Robolectric.buildActivity(PackageGiftActivity.class, packages).setup();
        ListView list = next.get().findViewById(R.id.packageList);
        // The package list fills from a server answer and should hold two packages.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        // The first row's text begins with kk_package_item filled in with 5 and 800.
        assertTrue(((TextView) first).getText().toString().startsWith(activity.getString(R.string.kk_package_item, 5, 800)));
        first.performClick();
        // no room: the amount goes back to the caller
        assertTrue(next.get().isFinishing());
        // The result holds 5 under "money"; the default of 0 would mean the extra was missing.
        assertEquals(5, shadowOf(next.get()).getResultIntent().getIntExtra("money", 0));
    }

    @Test
    public void payPalOrdersAnUnpaidTopUpAndOpensItsPageOnTheServer() throws Exception {
        // Row 1 is type 10, and its goods page orders the amount 5.
        Intent goods = tapPayment(1);
        Intent web = buyAmount(goods, 5);
        List<JsonObject> orders = PayAnswers.orders(server.store());
        assertEquals(1, orders.size());
        assertEquals(10, orders.get(0).get("paymentMode").getAsInt());
        // The amount 5 becomes an order with payMoney 500, unpaid, with mode 10.
        assertEquals(500, orders.get(0).get("payMoney").getAsLong());
        assertTrue(!orders.get(0).get("paid").getAsBoolean());
        assertEquals(PayWebviewActivity.class.getName(), web.getComponent().getClassName());
        String orderId = orders.get(0).get("orderId").getAsString();
        // The web page's URL is the server's base URL plus "/pay/checkout?orderId=" and the new
        // order's id.
        assertEquals(server.baseUrl() + "/pay/checkout?orderId=" + orderId, web.getStringExtra("PayWebviewActivity.url"));

        ActivityController<PayWebviewActivity> pay = Robolectric.buildActivity(PayWebviewActivity.class, web).setup();
        WebView view = pay.get().findViewById(R.id.webview);
        assertEquals(web.getStringExtra("PayWebviewActivity.url"), shadowOf(view).getLastLoadedUrl());
        // PayPal comes back without the payment: the unpaid page
        String back = ServerUrl.PAYPAL_RETURN_URL.getUrl() + "10001&token=T1&PayerID=P1";
        // Calls the web client's URL hook directly, as if the checkout page had redirected to the
        // return URL with user 10001, a token and a payer id.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, back);
        waitFor(() -> shadowOf(pay.get()).peekNextStartedActivity() != null);
        assertEquals(PayFailActivity.class.getName(), shadowOf(pay.get()).getNextStartedActivity().getComponent().getClassName());
        // The web page finishes itself once it has opened the failure page.
        assertTrue(pay.get().isFinishing());
        // the unpaid answer is the page's own: no error alert besides
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("an error alert shows too", alert == null || !alert.isShowing());
        // pay is a local controller, not a field, so it is destroyed here rather than in tearDown.
        pay.pause().stop().destroy();
    }

    @Test
    public void aPaidOrderOpensTheSuccessPage() throws Exception {
        Intent web = buyAmount(tapPayment(1), 5);
        ActivityController<PayWebviewActivity> pay = Robolectric.buildActivity(PayWebviewActivity.class, web).setup();
        // The order id comes from the web page's intent, and PayAnswers.pay marks that order paid
        // before the return URL is handled.
        String orderId = web.getStringExtra("orderId");
        PayAnswers.pay(server.store(), orderId);
        WebView view = pay.get().findViewById(R.id.webview);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                ServerUrl.PAYPAL_RETURN_URL.getUrl() + "10001&token=T1&PayerID=P1");
        waitFor(() -> shadowOf(pay.get()).peekNextStartedActivity() != null);
        Intent success = shadowOf(pay.get()).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        // The result hands back the same order id under "adminOrderNo".
        assertEquals(orderId, shadowOf(pay.get()).getResultIntent().getStringExtra("adminOrderNo"));
        ActivityController<PaySuccessActivity> done = Robolectric.buildActivity(PaySuccessActivity.class, success).setup();
        // The success page shows the 500 coins the order added.
        assertEquals("500", ((TextView) done.get().findViewById(R.id.kk_pay_success_money_num)).getText().toString());
        done.pause().stop().destroy();
        pay.pause().stop().destroy();
        // back on the top-up page: the balance that the stand-in holds now
        page.pause().resume();
        // The server's 5000 plus the order's 500 gives 5500, and the resumed page shows it as
        // "5,500".
        assertEquals(5500, server.store().user(10001).get("money").getAsLong());
        assertEquals(page.get().getString(R.string.kk_top_up_momey, "5,500"),
                ((TextView) page.get().findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void qPayAsksTheChannelThenShowsTheOrdersCode() throws Exception {
        PaymentsActivity activity = openTopUp();
        Dialog chooser = openQPayChannels(activity);
        // The dialog's content view holds its rows: row 0 is the title and row 1 is the first
        // channel.
        ViewGroup rows = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("momo", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        // Tapping a channel closes the chooser and starts the goods page, which buyAmount takes
        // from the shadow.
        assertTrue(!chooser.isShowing());

        Intent qpay = buyAmount(shadowOf(activity).getNextStartedActivity(), 50000);
        assertEquals(QpaayActivity.class.getName(), qpay.getComponent().getClassName());
        // The order records 200 coins for the 50000 amount row.
        assertEquals(200, PayAnswers.orders(server.store()).get(0).get("coins").getAsLong());
        ActivityController<QpaayActivity> code = Robolectric.buildActivity(QpaayActivity.class, qpay).setup();
        TextView jump = code.get().findViewById(R.id.jump_pay);
        assertTrue(jump.getText().toString().endsWith("momo"));
        assertEquals(View.VISIBLE, code.get().findViewById(R.id.qpay_tv_tip).getVisibility());
        // no momo app here: nothing opens, and the page offers the top-up record
        jump.performClick();
        // No activity is started, and the second tip then shows.
        assertEquals(null, shadowOf(code.get()).getNextStartedActivity());
        assertEquals(View.VISIBLE, code.get().findViewById(R.id.qpay_tv_tip2).getVisibility());
        ImageView qr = code.get().findViewById(R.id.qpay_qr);
        // The QR image is set asynchronously, so the test waits for a drawable.
        waitFor(() -> qr.getDrawable() != null);
        assertNotNull("the order's code is not shown", qr.getDrawable());
        code.pause().stop().destroy();
    }

    @Test
    public void qPayOfAChannelWithoutItsOwnIconShowsTheOrdersCode() throws Exception {
        // An extra channel under payment 96 with an empty type, baseRate 250 and payRate 1, added
        // before the page reads the channels.
        JsonObject viettel = new JsonObject();
        viettel.addProperty("channel", "viettel");
        viettel.addProperty("type", "");
        viettel.addProperty("baseRate", 250);
        viettel.addProperty("payRate", 1);
        server.store().seed.getAsJsonObject("pay").getAsJsonObject("channels").getAsJsonArray("96").add(viettel);
        PaymentsActivity activity = openTopUp();
        ViewGroup rows = (ViewGroup) ((ViewGroup) openQPayChannels(activity).findViewById(android.R.id.content)).getChildAt(0);
        // The added channel comes last, after the title row and the two seeded channels, so it
        // sits at index 3.
        assertEquals("viettel", ((TextView) rows.getChildAt(3)).getText().toString());
        rows.getChildAt(3).performClick();

        Intent qpay = buyAmount(shadowOf(activity).getNextStartedActivity(), 50000);
        ActivityController<QpaayActivity> code = Robolectric.buildActivity(QpaayActivity.class, qpay).setup();
        // The label is exactly a space followed by the channel name.
        assertEquals(" viettel", ((TextView) code.get().findViewById(R.id.jump_pay)).getText().toString());
        code.pause().stop().destroy();
    }

    @Test
    public void googlePlayTellsThatItsPaymentsCantBeHad() throws Exception {
        // Row 0 is type 18, and tapping it starts GooglePayActivity.
        Intent play = tapPayment(0);
        assertEquals(GooglePayActivity.class.getName(), play.getComponent().getClassName());
        next = Robolectric.buildActivity(GooglePayActivity.class, play).setup();
        // The page's loading text is replaced by the message that payments are unavailable.
        assertEquals(next.get().getString(R.string.kk_google_pay_unavailable),
                ((TextView) next.get().findViewById(R.id.loading)).getText().toString());
    }
}
