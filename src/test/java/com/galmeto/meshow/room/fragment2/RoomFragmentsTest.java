package com.galmeto.meshow.room.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.video.RoomUrlManager;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.fromh5.RoomLauncher;
import com.galmeto.meshow.kbi.KbiActivity;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.luckyshovel.LuckyShovelWinPop;
import com.galmeto.meshow.room.fragment.GuestRankFragment;
import com.galmeto.meshow.room.fragment.ProgramFragment;
import com.galmeto.meshow.room.fragment.RankFragment;
import com.galmeto.meshow.room.poplayout.BaseGiftPanel;
import com.galmeto.meshow.room.widget.AlmostFullScreenPop;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * The room screens that a room link opens by its room's source and screen (FragmentFactory), each
 * from the main screen: the fragment of that kind, showing the host the stand-in answers; the
 * landscape room's audience, chat and gifts, a type-1 room's banners, a dig in the lucky shovel room,
 * a gift paid in the programme room, whose panel names the actor on its stage.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomFragmentsTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<KKRoomActivity> room;
    private long roomId;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        offerRoomKinds(server.store());
        TestSession.signIn(10001, "Ana");
        // the multi-mic rooms join their audio through the push engine, whose native library this build lacks
        CommonSetting.getInstance().setFirstInRoom(true);
    }

    @After
    public void tearDown() {
        // a pop-up that the room left open closes with it (the lucky shovel's win pop-up drops its ribbons until then)
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (pop != null) pop.dismiss();
        if (room != null) room.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        RoomUrlManager.getInstance().removeInvalidSocket(roomId);
        server.stop();
        CommonSetting.resetSession();
    }

    /** The seed's rooms of each kind (roomCoreRooms), put with the stand-in's rooms. */
    public static void offerRoomKinds(Store store) {
        synchronized (store) {
            for (JsonElement e : store.seed.getAsJsonArray("roomCoreRooms")) {
                JsonObject r = e.getAsJsonObject();
                store.rooms.put(r.get("roomId").getAsLong(), r);
            }
        }
    }

    /** Opens the seed room roomId from a link and checks the screen's kind and the host it shows. */
    private void opens(long roomId, Class<?> kind, String host) {
        this.roomId = roomId;
        JsonObject r = server.store().rooms.get(roomId);
        Application app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("liveapp://show?roomId=" + roomId + "&roomSource="
                + r.get("roomSource").getAsInt() + "&screenType=" + r.get("screenType").getAsInt())).setClass(app, RoomLauncher.class);
        RoomLauncher launcher = Robolectric.buildActivity(RoomLauncher.class, link).setup().get();
        room = Robolectric.buildActivity(KKRoomActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        TestSession.waitFor(() -> RoomFragmentManager.getInstance().getCurrent() != null
                && RoomFragmentManager.getInstance().getCurrent().isViewCreated() && room.get().getRoomInfo() != null);
        BaseRoomFragment fragment = RoomFragmentManager.getInstance().getCurrent();
        assertTrue(String.valueOf(fragment), kind.isInstance(fragment));
        TestSession.waitFor(() -> host.contentEquals(((TextView) room.get().findViewById(R.id.name)).getText()));
        assertEquals(host, ((TextView) room.get().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void guestRoom() {
        opens(10101, GuestRoomFragment.class, "Chen");
    }

    /** A gift sent in the lucky shovel room is a dig: the stand-in draws for it, and the room shows what the user won. */
    @Test
    public void aDigInTheLuckyShovelRoomShowsWhatItWon() {
        opens(10102, LuckyShovelRoomFragment.class, RuntimeEnvironment.getApplication().getString(R.string.kk_lucky_shovel_room_title));
        BaseRoomFragment fragment = RoomFragmentManager.getInstance().getCurrent();
        tapGift();
        TestSession.waitFor(() -> fragment.popupWindow.isShowing() && fragment.popupWindow.getContent() instanceof BaseGiftPanel);
        // the seed's draw has one reward, of 50 coins
        sendARose(fragment.popupWindow.getContent().getView());
        TestSession.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof LuckyShovelWinPop);
        PopupWindow won = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(won instanceof LuckyShovelWinPop && won.isShowing());
        assertEquals(Html.fromHtml(room.get().getString(R.string.kk_lucky_shovel_win_total_money, "50")).toString(),
                ((TextView) won.getContentView().findViewById(R.id.lucky_win_gift_total_beans_tv)).getText().toString());
    }

    /**
     * Taps the room's gift button once the room's gift list is in: a landscape room's button opens
     * no panel before it (GiftComboPanel.toggleGiftPanel), and a panel opened before it lists no gifts.
     */
    private void tapGift() {
        TestSession.waitFor(() -> GiftManager.getInstance().hasGiftData());
        room.get().findViewById(R.id.btn_gift).performClick();
    }

    /** Picks the Rose in the open gift panel and sends it. */
    public static void sendARose(View panel) {
        TestSession.waitFor(() -> HomeScreen.giftItem(panel, "Rose") != null);
        HomeScreen.giftItem(panel, "Rose").performClick();
        panel.findViewById(R.id.send_gift_btn).performClick();
    }

    @Test
    public void gameRoom() {
        opens(10103, GameRoomFragment.class, "Chen");
    }

    @Test
    public void multiVideoRoom() {
        opens(10104, MultiVideoRoomFragment.class, "Ben");
    }

    @Test
    public void guestsLiveRoom() {
        opens(10105, VerticalLiveFragment.class, "Ben");
    }

    /** The programme room's gift button opens its gift panel; a rose sent goes to the actor on its stage and is paid. */
    @Test
    public void theProgrammeRoomsGiftButtonOpensItsPanelAndARoseIsPaid() {
        opens(10106, ProgramRoomFragment.class, "Ben");
        long money = server.store().user(10001).get("money").getAsLong();
        BaseRoomFragment fragment = RoomFragmentManager.getInstance().getCurrent();
        tapGift();
        TestSession.waitFor(() -> fragment.popupWindow.isShowing() && fragment.popupWindow.getContent() instanceof BaseGiftPanel);
        sendARose(fragment.popupWindow.getContent().getView());
        TestSession.waitFor(() -> server.store().count(server.store().receivedGifts, 10002, 40001) == 1);
        assertEquals(1, server.store().count(server.store().receivedGifts, 10002, 40001));
        assertEquals(money - 10, server.store().user(10001).get("money").getAsLong());
    }

    /** The programme room's gift panel names the actor on its stage: Ben, then Chen once on the stage, who gets the rose. */
    @Test
    public void theProgrammeRoomsPanelNamesTheActorOnItsStage() {
        opens(10106, ProgramRoomFragment.class, "Ben");
        BaseRoomFragment fragment = RoomFragmentManager.getInstance().getCurrent();
        assertEquals("Ben", sendTo(fragment));
        fragment.popupWindow.dismiss();
        JsonObject stage = new JsonObject();
        stage.addProperty("MsgTag", 10010809);
        stage.addProperty("actorInfo", "{\"userId\":10003,\"nickname\":\"Chen\"}");
        server.socket().broadcast(10106, stage);
        TestSession.waitFor(() -> GiftSelection.getInstance().selectedInfo.getUserId() == 10003);
        assertEquals("Chen", sendTo(fragment));
        sendARose(fragment.popupWindow.getContent().getView());
        TestSession.waitFor(() -> server.store().count(server.store().receivedGifts, 10003, 40001) == 1);
        assertEquals(1, server.store().count(server.store().receivedGifts, 10003, 40001));
    }

    /** What the gift panel, opened from the room's gift button, names as the gift's recipient. */
    private String sendTo(BaseRoomFragment fragment) {
        tapGift();
        TestSession.waitFor(() -> fragment.popupWindow.isShowing() && fragment.popupWindow.getContent() instanceof BaseGiftPanel);
        View sendTo = fragment.popupWindow.getContent().getView().findViewById(R.id.send_to_edit);
        assertTrue(sendTo.isShown());
        return ((TextView) sendTo).getText().toString();
    }

    @Test
    public void landscapeRoom() {
        opens(10108, RankFragment.class, "Ben");
    }

    @Test
    public void theLandscapeGuestRoomCountsItsAudienceAndTakesChatAndGifts() {
        countsItsAudienceAndTakesChatAndGifts(10109, GuestRankFragment.class, "Chen", R.id.online_info);
    }

    @Test
    public void theLandscapeProgrammeRoomCountsItsAudienceAndTakesChatAndGifts() {
        // the programme's own room information shows the count
        countsItsAudienceAndTakesChatAndGifts(10110, ProgramFragment.class, "Ben", R.id.visitor_num);
    }

    /** A landscape room (each kind has its own layout) keeps its socket: its audience count, a chat line sent, the gift panel. */
    private void countsItsAudienceAndTakesChatAndGifts(long roomId, Class<?> kind, String host, int countId) {
        opens(roomId, kind, host);
        KKRoomActivity activity = room.get();
        // the seed's viewer and Ana, as the room's messages count them
        String online = activity.getString(R.string.kk_onlive_num, "2");
        TextView count = activity.findViewById(countId);
        TestSession.waitFor(() -> online.contentEquals(count.getText()));
        assertEquals(online, count.getText().toString());
        assertTrue(count.isShown());

        activity.findViewById(R.id.btn_public_chat).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.kk_hori_input_edit)).setText("Hello wide room");
        input.findViewById(R.id.kk_hori_input_send).performClick();
        TestSession.waitFor(() -> said(roomId, "Hello wide room"));
        assertTrue(said(roomId, "Hello wide room"));

        tapGift();
        BaseRoomFragment fragment = RoomFragmentManager.getInstance().getCurrent();
        TestSession.waitFor(() -> fragment.popupWindow.isShowing() && fragment.popupWindow.getContent() instanceof BaseGiftPanel);
        assertTrue(fragment.popupWindow.getContent() instanceof BaseGiftPanel);
    }

    /** A room of type 1 shows the banners that the stand-in lists for it; a banner of action 4 opens its page over the room. */
    @Test
    public void aRoomOfTypeOneShowsItsBannersAndOneOpensItsPage() {
        opens(10107, VertRoomFragment.class, "Dara");
        TestSession.waitFor(() -> banners() != null && banners().isShown() && banners().getChildCount() > 0);
        ViewPager banners = banners();
        assertTrue(banners.isShown() && banners.getChildCount() > 0);

        banners.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow page = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(page instanceof AlmostFullScreenPop && page.isShowing());
        WebView web = page.getContentView().findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/event/701.html?userId=10107&face=2&l="
                + CommonSetting.getInstance().getLocaleCode()));
    }

    /** A banner whose page address has a query already: the user's parameters join that query, as one more. */
    @Test
    public void aBannerPageWithAQueryTakesTheUsersParametersIntoIt() {
        synchronized (server.store()) {
            server.store().rooms.get(10107L).getAsJsonArray("banners").get(0).getAsJsonObject()
                    .addProperty("linkTo", "/event/701.html?from=room");
        }
        opens(10107, VertRoomFragment.class, "Dara");
        TestSession.waitFor(() -> banners() != null && banners().isShown() && banners().getChildCount() > 0);
        banners().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow page = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(page instanceof AlmostFullScreenPop && page.isShowing());
        WebView web = page.getContentView().findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/event/701.html?from=room&userId=10107&face=2&l="
                + CommonSetting.getInstance().getLocaleCode()));
    }

    /**
     * A banner of action 1 opens its page in the room's web dialog: from either bridge, that page
     * may open the app's screens and read the user's session; one on another host may do neither.
     */
    @Test
    public void aBannerDialogsPageOpensTheAppsScreensAndReadsTheSessionAndOneOnAnotherHostDoesNot() throws Exception {
        WebView web = bannerDialogPage();
        assertTrue(opensAScreen(web, "bannerAPIJava", shadowOf(web).getLastLoadedUrl()));
        assertFalse(opensAScreen(web, "bannerAPIJava", "http://pages.example/other.html"));
        assertTrue(opensAScreen(web, "Application", shadowOf(web).getLastLoadedUrl()));
        assertFalse(opensAScreen(web, "Application", "http://pages.example/other.html"));
        String token = CommonSetting.getInstance().getToken();
        assertFalse(TextUtils.isEmpty(token));
        assertTrue(userInfo(web, "bannerAPIJava", shadowOf(web).getLastLoadedUrl()).contains(token));
        assertTrue(userInfo(web, "Application", shadowOf(web).getLastLoadedUrl()).contains(token));
        assertTrue(TextUtils.isEmpty(userInfo(web, "bannerAPIJava", "http://pages.example/other.html")));
        assertTrue(TextUtils.isEmpty(userInfo(web, "Application", "http://pages.example/other.html")));
    }

    /**
     * A banner of action 0 shows its page in the banner's web panel: that page may open the app's
     * screens and read the user's session; one on another host may do neither.
     */
    @Test
    public void aBannerPanelsPageOpensTheAppsScreensAndReadsTheSessionAndOneOnAnotherHostDoesNot() throws Exception {
        WebView web = bannerPanelPage();
        assertTrue(opensAScreen(web, "bannerAPIJava", shadowOf(web).getLastLoadedUrl()));
        assertFalse(opensAScreen(web, "bannerAPIJava", "http://pages.example/other.html"));
        String token = CommonSetting.getInstance().getToken();
        assertFalse(TextUtils.isEmpty(token));
        assertTrue(userInfo(web, "bannerAPIJava", shadowOf(web).getLastLoadedUrl()).contains(token));
        assertTrue(TextUtils.isEmpty(userInfo(web, "bannerAPIJava", "http://pages.example/other.html")));
    }

    /** Opens room 10107 with its banner as one of action 0: the web view of the banner's panel, once it loaded the banner's page. */
    private WebView bannerPanelPage() {
        synchronized (server.store()) {
            JsonObject banner = server.store().rooms.get(10107L).getAsJsonArray("banners").get(0).getAsJsonObject();
            banner.addProperty("action", 0);
            banner.addProperty("pageUrl", "/event/701.html");
        }
        opens(10107, VertRoomFragment.class, "Dara");
        ViewGroup panel = room.get().findViewById(R.id.web_rl);
        TestSession.waitFor(() -> shadowOf((WebView) panel.getChildAt(0)).getLastLoadedUrl() != null);
        return (WebView) panel.getChildAt(0);
    }

    /** Opens room 10107 with its banner as one of action 1 and taps it: the web view of the dialog that shows its page. */
    private WebView bannerDialogPage() {
        synchronized (server.store()) {
            server.store().rooms.get(10107L).getAsJsonArray("banners").get(0).getAsJsonObject().addProperty("action", 1);
        }
        opens(10107, VertRoomFragment.class, "Dara");
        TestSession.waitFor(() -> banners() != null && banners().isShown() && banners().getChildCount() > 0);
        banners().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.kk_room_action_webview);
    }

    /** Whether the page, once started in web, opens the KBI screen through the bridge's startCustomActivity. */
    private boolean opensAScreen(WebView web, String bridge, String page) throws Exception {
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        Object js = shadowOf(web).getJavascriptInterface(bridge);
        Method start = js.getClass().getMethod("startCustomActivity", String.class, String[].class, String[].class);
        start.setAccessible(true);
        start.invoke(js, KbiActivity.class.getName(), null, null);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return opened != null && KbiActivity.class.getName().equals(opened.getComponent().getClassName());
    }

    /** What the page, once started in web, reads from the bridge's getUserInfo. */
    private String userInfo(WebView web, String bridge, String page) throws Exception {
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        Object js = shadowOf(web).getJavascriptInterface(bridge);
        Method read = js.getClass().getMethod("getUserInfo");
        read.setAccessible(true);
        return (String) read.invoke(js);
    }

    private ViewPager banners() {
        return room.get().findViewById(R.id.view_flipper);
    }

    /** Whether the stand-in kept this chat line in the room. */
    private boolean said(long roomId, String line) {
        return server.store().roomMessages(roomId).stream()
                .anyMatch(m -> m.has("content") && line.equals(m.get("content").getAsString()));
    }
}
