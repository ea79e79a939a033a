/*
 * Checks the pop-ups that room 10002's own controls open for viewer 10001 "Ana", with the server
 * answering their requests. setUp signs in, opens the main screen and follows a liveapp link with
 * roomSource=9 through RoomLauncher to KKRoomActivity. It then waits until the room fragment has
 * its view and the activity has room info. Each test clicks a control and reads the latest
 * PopupWindow Robolectric tracked for the application. The last two tests reach into the weekly
 * star pop-up's JavaScript bridge by reflection. Teardown undoes setUp in reverse and drops room
 * 10002's socket so the next test opens a fresh room.
 */
package com.galmeto.meshow.room.poplayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.video.RoomUrlManager;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.fromh5.RoomLauncher;
import com.galmeto.meshow.kbi.KbiActivity;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.WeekStarPopWindow;
import com.google.gson.JsonArray;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/** The live room 10002's pop-ups, opened from the room's own controls, with the stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class RoomPopsTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<KKRoomActivity> room;

    @Before
    public void setUp() throws Exception {
        // The API client switches server only once the server is running and set for the app; the
        // sign-in comes after it.
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("liveapp://show?roomId=10002&roomSource=9"))
                .setClass(RuntimeEnvironment.getApplication(), RoomLauncher.class);
        RoomLauncher launcher = Robolectric.buildActivity(RoomLauncher.class, link).setup().get();
        // The room activity is built from the intent RoomLauncher started, not built directly.
        room = Robolectric.buildActivity(KKRoomActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        TestSession.waitFor(() -> RoomFragmentManager.getInstance().getCurrent() != null
                && RoomFragmentManager.getInstance().getCurrent().isViewCreated() && room.get().getRoomInfo() != null);
    }

    @After
    public void tearDown() {
        // The room goes before the main screen it was opened over.
        room.pause().stop().destroy();
        main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        // Drops room 10002's socket from RoomUrlManager so the next test's room does not find this
        // one.
        RoomUrlManager.getInstance().removeInvalidSocket(10002);
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Can be null before any pop-up has shown, which is why the wait in the pre-gift test checks
     * for null first.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void theGuardButtonListsTheRoomsGuards() {
        room.get().findViewById(R.id.btn_guard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestPopup() instanceof GuardInfoPopup);
        GuardInfoPopup popup = (GuardInfoPopup) latestPopup();
        ListView list = popup.getContentView().findViewById(R.id.list);
        // The guard list fills from a server answer after the pop-up shows, so the test waits for
        // its one row.
        TestSession.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Guardians (1/32)",
                ((TextView) popup.getContentView().findViewById(R.id.kk_title_text)).getText().toString());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dara", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void theWeeklyStarOpensItsPage() {
        room.get().findViewById(R.id.layout_weekly_star).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestPopup() instanceof WeekStarPopWindow);
        assertTrue(latestPopup().isShowing());
        WebView page = latestPopup().getContentView().findViewById(R.id.web_view);
        // The page is the config's star ranking share url with the room's user id 10002 and face=2
        // added as a query.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(
                AppConfigManager.getInstance().getAppConfig().starRankingShareUrl + "?userId=10002&face=2"));
    }

    /** Ana has topped up: the first-charge button opens the pre-gift pop-up, also when the list's first gift is one the room's gift list lacks. */
    @Test
    public void thePreGiftPopupOpensWhenItsFirstGiftIsNotInTheGiftList() {
        // Gift 40009 comes first in the list; as the test's description says, the room's gift list
        // lacks it, while 40001 follows.
        JsonArray gifts = new JsonArray();
        gifts.add(40009);
        gifts.add(40001);
        // The seed changes after the room has opened, just before the button is clicked.
        server.store().seed.getAsJsonObject("configByKey").add("firstRechargeGift", gifts);
        room.get().findViewById(R.id.btn_gift_first_charge_rl).performClick();
        // Waits until a shown pop-up has a send button, since the pop-up shows after its data
        // comes back.
        TestSession.waitFor(() -> latestPopup() != null && latestPopup().isShowing()
                && latestPopup().getContentView().findViewById(R.id.gift_send_btn) != null);
        assertTrue(latestPopup().isShowing());
        assertTrue(latestPopup().getContentView().findViewById(R.id.gift_send_btn).isShown());
    }

    /** The weekly star's pop-up neither opens a screen of the app for, nor tells anything of the user to, a page on another host than the one it loaded. */
    @Test
    public void theWeeklyStarsPopupOpensNoScreenForAndTellsNothingToAPageOnAnotherHost() throws Exception {
        // The page is on a different host from the ranking page the pop-up loaded.
        Object js = weeklyStarBridge("http://pages.example/other.html");
        Method start = js.getClass().getMethod("startCustomActivity", String.class, String[].class, String[].class);
        // setAccessible lets the reflective call go through even when the bridge's class is not
        // public.
        start.setAccessible(true);
        start.invoke(js, KbiActivity.class.getName(), null, null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Passes when nothing was started, or when the started activity is not KbiActivity.
        assertFalse(opened != null && KbiActivity.class.getName().equals(opened.getComponent().getClassName()));
        Method read = js.getClass().getMethod("getUserInfo");
        read.setAccessible(true);
        // The bridge gives no user info to the page on the other host.
        assertNull(read.invoke(js));
    }

    /** The bridge of the weekly star's pop-up, opened from the room, once the page url has started in it. */
    private Object weeklyStarBridge(String url) {
        // Opens the weekly star pop-up the same way a user would, from the room's control.
        room.get().findViewById(R.id.layout_weekly_star).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = latestPopup().getContentView().findViewById(R.id.web_view);
        // Calling onPageStarted directly makes the pop-up treat the given url as the page now
        // loading.
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        // The bridge is looked up by the name "Application" it was added to the WebView under.
        return shadowOf(page).getJavascriptInterface("Application");
    }
}
