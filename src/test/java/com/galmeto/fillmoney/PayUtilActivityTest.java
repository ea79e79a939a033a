/*
 * Runs payment orders from start to finish against a StandInServer, with user 10003 signed in and
 * the app's modules initialized, so the wallet module and a room's first-charge offer work as they
 * would in the app. Two tests call the wallet module directly: they query a region's payments,
 * pick one by payment mode, call useCoupon, and run the PayUtilActivity it starts. The other tests
 * open room 10002 through a deep link and tap its first-charge button. Each test checks both the
 * screen that follows and the orders that PayAnswers reads from the server's store. Controllers
 * are kept in fields so tearDown can close whatever a test opened.
 */
package com.galmeto.fillmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.fillmoney.qpay.QpaayActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.video.RoomUrlManager;
import com.galmeto.meshow.fromh5.RoomLauncher;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter.AbstractVertRoomFragment;
import com.galmeto.meshow.room.overlay.BottomLineManager;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.module.BaseModule;
import com.galmeto.kkcommon.module.ModuleRegistry;
import com.galmeto.kkcommon.module.WalletModule;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import standin.server.parts.PayAnswers;

/**
 * The payment of a room's first top-up, for Chen, who never topped up: the room's first-charge
 * button opens the offer, whose payment the app's wallet module (registered at the app's start)
 * pays in PayUtilActivity. Paytm takes no payment here: the order stays unpaid and the page
 * closes; QPay asks for its channel first, as the top-up page does.
 */
@RunWith(RobolectricTestRunner.class)
public class PayUtilActivityTest {
    /**
     * Tests seed this server's store before a screen asks for data, and read orders and balances
     * back from it afterwards.
     */
    private StandInServer server;
    private ActivityController<PayUtilActivity> controller;
    private ActivityController<MainActivity> main;
    private ActivityController<KKRoomActivity> room;
    /**
     * Any further screen a test opens, typed loosely so any activity's controller fits; tearDown
     * destroys it before the others.
     */
    private ActivityController<? extends Activity> next;

    @Before
    public void setUp() throws Exception {
        // The server is started and put to use first, so the sign-in and the app initialization
        // below run only after the API client has changed server.
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10003, "Chen");
        // the set-up that the splash runs once permissions are granted: the app's modules
        ((MeshowApp) RuntimeEnvironment.getApplication()).initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Screens are closed in the reverse of the order they were opened: the last screen opened
        // goes first and the main screen goes last.
        if (next != null) next.pause().stop().destroy();
        if (controller != null) controller.pause().stop().destroy();
        if (room != null) room.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        // Room 10002 is the one openRoom enters; its entry is dropped from the RoomUrlManager
        // instance so it does not carry into the next test.
        RoomUrlManager.getInstance().removeInvalidSocket(10002);
        server.stop();
        // Clears the signed-in session so the next test's setUp starts from a fresh sign-in.
        CommonSetting.resetSession();
    }

    @Test
    public void paytmEndsUnpaidAndClosesThePage() throws Exception {
        // the main screen, where the room that asks for a first top-up is opened
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity app = main.get();
        // The registry has a wallet module only because setUp ran the app's initialize; without
        // that step this lookup has nothing to return.
        WalletModule wallet = (WalletModule) ModuleRegistry.getInstance().getModule(BaseModule.ModuleKey.WALLET);
        // The payments arrive through a callback, possibly later, so they are collected in a list
        // and the test waits until the list is non-empty.
        List<ArrayList<PaymentHelper>> answer = new ArrayList<>();
        // India (2): its payments, as the first top-up asks for them
        wallet.queryPaymentItems(app, 2, answer::add);
        TestSession.waitFor(() -> !answer.isEmpty());
        // Keeps the row with payment mode 62; if several match, the last one wins, and if none
        // match, null is passed on to useCoupon.
        PaymentHelper paytm = null;
        for (PaymentHelper payment : answer.get(0)) {
            if (payment.paymentMode == 62) paytm = payment;
        }
        // The order asserted below records payMoney 1000 for the 10 passed here.
        wallet.useCoupon(app, 50001, paytm, 10, 10003);
        // useCoupon only starts PayUtilActivity; Robolectric does not run started activities, so
        // the intent is taken from the shadow and built into a controller by hand.
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PayUtilActivity.class.getName(), pay.getComponent().getClassName());

        controller = Robolectric.buildActivity(PayUtilActivity.class, pay).setup();
        // No payment screen follows. The test waits for the page to finish and then checks that
        // the toast shows the Paytm SDK's NOT_AVAILABLE text.
        TestSession.waitFor(() -> controller.get().isFinishing());
        assertTrue(controller.get().isFinishing());
        assertEquals(PaytmPGService.NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
        // Exactly one order exists: mode 62, payMoney 1000, and not paid.
        List<JsonObject> orders = PayAnswers.orders(server.store());
        assertEquals(1, orders.size());
        assertEquals(62, orders.get(0).get("paymentMode").getAsInt());
        assertEquals(1000, orders.get(0).get("payMoney").getAsLong());
        assertTrue(!orders.get(0).get("paid").getAsBoolean());
        // The user's balance on the server is 1200, with no coins added for the unpaid order.
        assertEquals(1200, server.store().user(10003).get("money").getAsLong());
    }

    /** The main screen, then a link to the room: the room once it is in. */
    private KKRoomActivity openRoom(long roomId) {
        Application app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the main screen's posted work before the link arrives, so the room opens on top of
        // a settled main screen.
        shadowOf(Looper.getMainLooper()).idle();
        // setClass sends the deep link straight to RoomLauncher, so Robolectric does not have to
        // resolve any intent filter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("liveapp://show?roomId=" + roomId + "&roomSource=9")).setClass(app, RoomLauncher.class);
        RoomLauncher launcher = Robolectric.buildActivity(RoomLauncher.class, link).setup().get();
        // The launcher's next started intent becomes the room activity's intent, as it would on a
        // device.
        room = Robolectric.buildActivity(KKRoomActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        // The room is only usable once the current fragment exists, its view is created and the
        // room info has arrived, so the helper waits for all three.
        TestSession.waitFor(() -> RoomFragmentManager.getInstance().getCurrent() != null
                && RoomFragmentManager.getInstance().getCurrent().isViewCreated() && room.get().getRoomInfo() != null);
        return room.get();
    }

    /** Whether the room's bottom bar offers the first charge: the server told it the user never topped up. */
    private static boolean offersFirstCharge() {
        try {
            // Both fields are private, so reflection reads them. If a field is renamed, the
            // resulting NoSuchFieldException becomes an AssertionError.
            Field field = AbstractVertRoomFragment.class.getDeclaredField("bottomBar");
            field.setAccessible(true);
            // The current fragment has to be an AbstractVertRoomFragment; for a fragment of
            // another type, Field.get throws IllegalArgumentException, which is not caught here.
            Object bar = field.get(RoomFragmentManager.getInstance().getCurrent());
            Field enabled = BottomLineManager.class.getDeclaredField("firstChargeEnabled");
            enabled.setAccessible(true);
            return enabled.getBoolean(bar);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The latest dialog, once one holding a view of this id shows. */
    private static Dialog dialogWith(int id) {
        // Only the latest dialog is checked, so a dialog that opens later replaces any earlier one
        // in the wait.
        TestSession.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(id));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theRoomsFirstChargeOfferPaysWithPayPal() {
        KKRoomActivity activity = openRoom(10002);
        View button = activity.findViewById(R.id.btn_gift_first_charge_rl);
        // The button can already be shown before the server's answer sets the flag, so the tap
        // waits for the flag.
        assertTrue(button.isShown());
        TestSession.waitFor(PayUtilActivityTest::offersFirstCharge);
        button.performClick();
        Dialog offer = dialogWith(R.id.first_charge_gift_title_tv);
        TextView gift = offer.findViewById(R.id.first_charge_gift_title_tv);
        // The title is filled in with the offer gift's name, "Cake"; it arrives asynchronously, so
        // the test waits until the text matches.
        String title = activity.getString(R.string.kk_first_charge_gift_title, "Cake");
        TestSession.waitFor(() -> title.contentEquals(gift.getText()));
        assertEquals(title, gift.getText().toString());

        offer.findViewById(R.id.first_charge_send_btn).performClick();
        // Tapping send replaces the offer with the top-up dialog, which shows the chosen payment
        // and its cost.
        Dialog topUp = dialogWith(R.id.kk_top_up_dialog_pay_name);
        TextView payment = topUp.findViewById(R.id.kk_top_up_dialog_pay_name);
        TestSession.waitFor(() -> "PayPal".contentEquals(payment.getText()));
        assertEquals("PayPal", payment.getText().toString());
        // the offer's cost: the gift's 100 coins, paid with 1 USD at PayPal's 100 coins a dollar
        TextView cost = topUp.findViewById(R.id.kk_top_up_dialog_costs_tv);
        assertTrue(cost.isShown());
        // The expected cost is built from the same format string the dialog uses: "100" coins and
        // "1 " followed by the USD label.
        assertEquals(activity.getString(R.string.kk_top_up_dialog_cost, "100", "1 " + activity.getString(R.string.kk_usd)),
                cost.getText().toString());
        topUp.findViewById(R.id.kk_top_up_dialog_top_up_btn).performClick();
        // The top-up button starts PayUtilActivity from the room activity.
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayUtilActivity.class.getName(), pay.getComponent().getClassName());

        controller = Robolectric.buildActivity(PayUtilActivity.class, pay).setup();
        // PayUtilActivity places the order first and opens the web page afterwards, so the test
        // waits for a started activity.
        TestSession.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        assertEquals(PayWebviewActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // One unpaid order exists, with mode 10 and user 10003, the same mode the payments page's
        // PayPal row uses.
        List<JsonObject> orders = PayAnswers.orders(server.store());
        assertEquals(1, orders.size());
        assertEquals(10, orders.get(0).get("paymentMode").getAsInt());
        assertEquals(10003, orders.get(0).get("userId").getAsLong());
        assertTrue(!orders.get(0).get("paid").getAsBoolean());
    }

    @Test
    public void theFirstChargeOfferInIndiaCostsWhatItsRupeesBuy() {
        // Chen in India, whose offer is paid with Paytm at two rupees a coin: its 10 INR buy 5 coins
        server.store().user(10003).addProperty("city", 2);
        // The seed is changed before openRoom, so the room's first request already sees city 2
        // with mode 62 and that mode's baseRate of 2.
        JsonObject pay = server.store().seed.getAsJsonObject("pay");
        JsonObject india = new JsonObject();
        india.addProperty("city", 2);
        india.addProperty("paymentMode", 62);
        pay.getAsJsonArray("firstChargeOffers").get(0).getAsJsonObject().getAsJsonArray("cityConfigs").add(india);
        for (JsonElement payment : pay.getAsJsonArray("payments")) {
            if (payment.getAsJsonObject().get("paymentMode").getAsInt() == 62) payment.getAsJsonObject().addProperty("baseRate", 2);
        }
        KKRoomActivity activity = openRoom(10002);
        TestSession.waitFor(PayUtilActivityTest::offersFirstCharge);
        activity.findViewById(R.id.btn_gift_first_charge_rl).performClick();
        Dialog offer = dialogWith(R.id.first_charge_gift_title_tv);
        TextView gift = offer.findViewById(R.id.first_charge_gift_title_tv);
        TestSession.waitFor(() -> activity.getString(R.string.kk_first_charge_gift_title, "Cake").contentEquals(gift.getText()));
        offer.findViewById(R.id.first_charge_send_btn).performClick();
        Dialog topUp = dialogWith(R.id.kk_top_up_dialog_pay_name);
        TextView payment = topUp.findViewById(R.id.kk_top_up_dialog_pay_name);
        // The cost is read only after the dialog shows mode 62's name, so it has been computed
        // with that mode's rate.
        TestSession.waitFor(() -> "Paytm".contentEquals(payment.getText()));
        assertEquals(activity.getString(R.string.kk_top_up_dialog_cost, "5", "10 " + activity.getString(R.string.kk_inr)),
                ((TextView) topUp.findViewById(R.id.kk_top_up_dialog_costs_tv)).getText().toString());
    }

    @Test
    public void theFirstChargeButtonsHeartsShrinkAndFadeAsTheyRise() {
        KKRoomActivity activity = openRoom(10002);
        TestSession.waitFor(PayUtilActivityTest::offersFirstCharge);
        // the button's pulse lets hearts float up from it; each is taken away at the top of its rise
        ViewGroup hearts = activity.findViewById(R.id.bottom_gift_first_charge_periscop);
        // Each heart is taken out of the container once its rise ends, so recording removals
        // captures a heart in its final state.
        List<View> risen = new ArrayList<>();
        hearts.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                risen.add(child);
            }
        });
        // Hearts come from the pulse's animation, so the test waits for at least one heart to be
        // removed.
        TestSession.waitFor(() -> !risen.isEmpty());
        assertTrue("no heart rose", !risen.isEmpty());
        // The scale and alpha read at removal are the ones left by the end of the rise; both have
        // to be below 1.
        assertTrue("the heart kept its size", risen.get(0).getScaleX() < 1);
        assertTrue("the heart did not fade", risen.get(0).getAlpha() < 1);
    }

    @Test
    public void qPayAsksForItsChannelThenShowsTheOrder() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity app = main.get();
        WalletModule wallet = (WalletModule) ModuleRegistry.getInstance().getModule(BaseModule.ModuleKey.WALLET);
        List<ArrayList<PaymentHelper>> answer = new ArrayList<>();
        // the Philippines (5)
        wallet.queryPaymentItems(app, 5, answer::add);
        TestSession.waitFor(() -> !answer.isEmpty());
        // Keeps the row with payment mode 96; the last match wins, and if none match, null is
        // passed on.
        PaymentHelper qpay = null;
        for (PaymentHelper payment : answer.get(0)) {
            if (payment.paymentMode == 96) qpay = payment;
        }
        wallet.useCoupon(app, 50001, qpay, 500, 10003);
        // PayUtilActivity is built from the intent useCoupon started, with no assertion on its
        // class first.
        controller = Robolectric.buildActivity(PayUtilActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        String title = app.getString(R.string.kk_choose_payment_channel);
        // The channel dialog has no id to look it up by, so dialogRows finds it by the title text
        // in its first row.
        TestSession.waitFor(() -> dialogRows(title) != null);
        ViewGroup rows = dialogRows(title);
        // Row 0 is the title, so the first channel is at index 1.
        assertEquals("momo", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();

        // Choosing a channel places the order and then starts QpaayActivity.
        TestSession.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent code = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(QpaayActivity.class.getName(), code.getComponent().getClassName());
        assertEquals(96, PayAnswers.orders(server.store()).get(0).get("paymentMode").getAsInt());
        ActivityController<QpaayActivity> page = Robolectric.buildActivity(QpaayActivity.class, code).setup();
        // Stored in next so tearDown destroys the QPay page.
        next = page;
        // The jump button's text ends with the chosen channel's name.
        assertTrue(((TextView) page.get().findViewById(R.id.jump_pay)).getText().toString().endsWith("momo"));
        ImageView qr = page.get().findViewById(R.id.qpay_qr);
        // The QR image is set asynchronously after the page opens, so the test waits for a
        // drawable.
        TestSession.waitFor(() -> qr.getDrawable() != null);
        assertNotNull("the order's code is not shown", qr.getDrawable());
    }

    /** The rows of the showing dialog whose first row reads title, or null. */
    private static ViewGroup dialogRows(String title) {
        // getShownDialogs also lists dialogs that were dismissed since, so only dialogs still
        // showing are read.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View content = dialog.isShowing() ? ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) : null;
            // A match needs a ViewGroup content view whose first child is a TextView with the
            // title text; any other layout is skipped and the method returns null.
            if (content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) instanceof TextView
                    && title.contentEquals(((TextView) ((ViewGroup) content).getChildAt(0)).getText())) {
                return (ViewGroup) content;
            }
        }
        return null;
    }
}
