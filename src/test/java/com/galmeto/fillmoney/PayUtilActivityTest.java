package com.galmeto.fillmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.module.BaseModule;
import com.galmeto.kkcommon.module.ModuleRegistry;
import com.galmeto.kkcommon.module.WalletModule;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.MainActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import standin.server.parts.PayAnswers;

/**
 * The payment of a room's first top-up: the app's wallet module (registered at the app's start)
 * gives the payments of the user's region and pays the chosen one in PayUtilActivity. Paytm, the
 * service of the region, takes no payment here: the order stays unpaid and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PayUtilActivityTest {
    private StandInServer server;
    private ActivityController<PayUtilActivity> controller;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
        // the set-up that the splash runs once permissions are granted: the app's modules
        ((MeshowApp) RuntimeEnvironment.getApplication()).initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void paytmEndsUnpaidAndClosesThePage() throws Exception {
        // the main screen, where the room that asks for a first top-up is opened
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity app = main.get();
        WalletModule wallet = (WalletModule) ModuleRegistry.getInstance().getModule(BaseModule.ModuleKey.WALLET);
        List<ArrayList<PaymentHelper>> answer = new ArrayList<>();
        // India (2): its payments, as the first top-up asks for them
        wallet.queryPaymentItems(app, 2, answer::add);
        TestSession.waitFor(() -> !answer.isEmpty());
        PaymentHelper paytm = null;
        for (PaymentHelper payment : answer.get(0)) {
            if (payment.paymentMode == 62) paytm = payment;
        }
        wallet.useCoupon(app, 50001, paytm, 10, 10001);
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PayUtilActivity.class.getName(), pay.getComponent().getClassName());

        controller = Robolectric.buildActivity(PayUtilActivity.class, pay).setup();
        TestSession.waitFor(() -> controller.get().isFinishing());
        assertTrue(controller.get().isFinishing());
        assertEquals(PaytmPGService.NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
        List<JsonObject> orders = PayAnswers.orders(server.store());
        assertEquals(1, orders.size());
        assertEquals(62, orders.get(0).get("paymentMode").getAsInt());
        assertEquals(1000, orders.get(0).get("payMoney").getAsLong());
        assertTrue(!orders.get(0).get("paid").getAsBoolean());
        assertEquals(5000, server.store().user(10001).get("money").getAsLong());
    }
}
