package com.galmeto.meshow.main.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.OkHttpManager;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.masterprofile.MeTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.parts.ProfileAnswers;

/**
 * VIP as the me tab opens it: the VIP prices come from the stand-in server; buying the first
 * month is paid from Ana's coins, and the stand-in keeps her VIP time; back on the me tab, its VIP
 * icon shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyVipActivityTest {
    private StandInServer server;
    private MeTab me;
    private BuyVipActivity vipPage;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
        me = MeTab.open();
    }

    @After
    public void tearDown() {
        me.close();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void aMonthOfVipIsPaidFromTheCoins() {
        View vip = me.main.findViewById(R.id.kk_profile_top_vip);
        assertFalse(vip.isShown());
        BuyVipActivity screen = me.show(BuyVipActivity.class, me.tapEntry(R.string.kk_Vip));
        // the prices come from the stand-in: the VIP page shows the month's price once they are in
        TestSession.waitFor(() -> screen.findViewById(R.id.vip_coins_tv) != null
                && ((TextView) screen.findViewById(R.id.vip_coins_tv)).length() > 0);
        screen.findViewById(R.id.vip_buy_btn).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof BuyVipPop && pop.isShowing());
        TestSession.forgetLastTap();
        pop.getContentView().findViewById(R.id.vip_active_btn).performClick();
        // the stand-in keeps the VIP time before it answers; the toast comes with its answer
        TestSession.waitFor(() -> ProfileAnswers.vipUntil(server.store(), 10001, false) > System.currentTimeMillis()
                && screen.getString(R.string.kk_buy_vip_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(screen.getString(R.string.kk_buy_vip_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2000, server.store().user(10001).get("money").getAsInt());
        assertTrue(ProfileAnswers.vipUntil(server.store(), 10001, true) == 0);

        me.back();
        TestSession.waitFor(vip::isShown);
        assertTrue(vip.isShown());
    }

    @Test
    public void aFriendIdTooLongToBeAnIdIsRefused() {
        BuyVipPop pop = openThePop();
        View content = pop.getContentView();
        content.findViewById(R.id.gift_to_friend_tv).performClick();
        EditText friendId = content.findViewById(R.id.activate_friend_id_et);
        friendId.setText("12345678901234567890");
        content.findViewById(R.id.gift_to_friend_tv).performClick();
        assertEquals(content.getContext().getString(R.string.kk_vip_friend_id_incorrect), ShadowToast.getTextOfLatestToast());
        // the field stays open, so that the id can be put right
        assertTrue(friendId.isShown());
    }

    @Test
    public void aFriendFoundAfterThePopClosedIsNotTheOneWhoGetsTheVip() {
        BuyVipPop pop = openThePop();
        View content = pop.getContentView();
        content.findViewById(R.id.gift_to_friend_tv).performClick();
        ((EditText) content.findViewById(R.id.activate_friend_id_et)).setText("10002");
        content.findViewById(R.id.gift_to_friend_tv).performClick();
        // Ana closes the pop before the stand-in has found Ben, and opens it again after
        pop.dismiss();
        // the stand-in's answer is posted to the main thread before its call ends
        TestSession.waitFor(() -> OkHttpManager.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView activateId = content.findViewById(R.id.activate_id_tv);
        assertEquals("10001", activateId.getText().toString());
        vipPage.findViewById(R.id.vip_buy_btn).performClick();
        assertTrue(pop.isShowing());
        TestSession.forgetLastTap();
        content.findViewById(R.id.vip_active_btn).performClick();
        TestSession.waitFor(() -> ProfileAnswers.vipUntil(server.store(), 10001, false) > 0
                || ProfileAnswers.vipUntil(server.store(), 10002, false) > 0);
        assertTrue(ProfileAnswers.vipUntil(server.store(), 10001, false) > System.currentTimeMillis());
        assertEquals(0, ProfileAnswers.vipUntil(server.store(), 10002, false));
    }

    /** The VIP page as the me tab opens it, its prices in, and its buy button's pop. */
    private BuyVipPop openThePop() {
        vipPage = me.show(BuyVipActivity.class, me.tapEntry(R.string.kk_Vip));
        TestSession.waitFor(() -> vipPage.findViewById(R.id.vip_coins_tv) != null
                && ((TextView) vipPage.findViewById(R.id.vip_coins_tv)).length() > 0);
        vipPage.findViewById(R.id.vip_buy_btn).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof BuyVipPop && pop.isShowing());
        return (BuyVipPop) pop;
    }
}
