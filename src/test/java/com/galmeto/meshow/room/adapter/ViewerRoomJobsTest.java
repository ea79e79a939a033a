package com.galmeto.meshow.room.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.okhttp.bean.FansRankingListV2;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.video.VideoManager;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.LoadingNew;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.main.homeFrag.adapter.RoomListAdapter;
import com.galmeto.meshow.main.homeFrag.channel.PopularChannelFragment;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.pkseason.PkActorHistoryPopup;
import com.galmeto.meshow.room.pkseason.PkSeasonIntroducePopup;
import com.galmeto.meshow.room.poplayout.ActorDailyTaskPop;
import com.galmeto.meshow.room.poplayout.BaseGiftPanel;
import com.galmeto.meshow.room.poplayout.GiftGuidePop2;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPopup;
import com.galmeto.meshow.room.poplayout.VertMorePop;
import com.galmeto.meshow.room.rank.RankListPopup;
import com.galmeto.meshow.room.widget.GiftComboLayout;
import com.google.gson.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.Store;

/**
 * The viewer room as a user opens it, from the home screen's "Popular" card of Ben (room 10002):
 * the gift button's panel, a gift paid and one refused, the panel's combo button after a send; the
 * exit; the audience count and rank; the host's card (name, level badges) and badges; the lucky bag
 * of the more menu; a chat row's name, another user's and the user's own; earlier lines in turn with
 * their senders' level badges, and a live line's badge; the talent's daily task; the end of the live; the host's PK season
 * history.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerRoomJobsTest {
    private final HomeScreen screen = new HomeScreen();
    private AbstractVertRoomFragment fragment;
    private Activity room;

    @Before
    public void setUp() throws Exception {
        screen.start();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    /** Ben's card on the Popular channel, tapped: his room, once it is in. */
    private void openBensRoom() {
        ListView list = ((PopularChannelFragment) HomeScreen.channel(screen.openHome(), 0)).getListView();
        TestSession.waitFor(() -> list.getAdapter() != null && ((RoomListAdapter) list.getAdapter()).getRoomCount() > 1);
        HomeScreen.find(list, com.galmeto.future.R.id.roomitem2_1).performClick();
        screen.openRoom(HomeScreen.started(screen.main.get()), 10002);
        fragment = (AbstractVertRoomFragment) RoomFragmentManager.getInstance().getCurrent();
        room = fragment.getRoomActivity();
    }

    private void tap(View view) {
        assertNotNull(view);
        TestSession.forgetLastTap();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        tap(room.findViewById(id));
    }

    /** The room's pop-up, once one of this type shows. */
    private View popup(Class<?> type) {
        TestSession.waitFor(() -> fragment.popupWindow.isShowing() && type.isInstance(fragment.popupWindow.getContent()));
        assertTrue(fragment.popupWindow.isShowing() && type.isInstance(fragment.popupWindow.getContent()));
        return fragment.popupWindow.getContent().getView();
    }

    /** Whether the stand-in counted this many of the gift as Ben's. */
    private boolean received(long giftId, long count) {
        return screen.server.store().count(screen.server.store().receivedGifts, 10002, giftId) == count;
    }

    /** The gift of this name picked in the gift panel (its tab first) and sent to the host. */
    private void send(View panel, String tab, String gift) {
        pick(panel, tab, gift);
        tap(panel.findViewById(R.id.send_gift_btn));
    }

    /** The gift tapped in its tab of the panel. */
    private void pick(View panel, String tab, String gift) {
        TestSession.waitFor(() -> byText(panel, tab) != null);
        tap(byText(panel, tab));
        TestSession.waitFor(() -> HomeScreen.giftItem(panel, gift) != null);
        tap(HomeScreen.giftItem(panel, gift));
    }

    @Test
    public void theGiftButtonShowsThePanelARoseIsPaidAndACarTooDearIsTold() {
        openBensRoom();
        long money = screen.server.store().user(10001).get("money").getAsLong();
        tap(R.id.btn_gift);
        View panel = popup(BaseGiftPanel.class);

        send(panel, "Category 1", "Rose");
        TestSession.waitFor(() -> received(40001, 1));
        assertTrue(received(40001, 1));
        assertEquals(money - 10, screen.server.store().user(10001).get("money").getAsLong());

        // the car costs more than is left: the stand-in refuses it and the room says so
        send(panel, "Category 2", "Car");
        String told = room.getString(R.string.kk_not_enough_money);
        TestSession.waitFor(() -> showing(told));
        assertTrue(showing(told));
        assertTrue(received(40003, 0));
        assertEquals(money - 10, screen.server.store().user(10001).get("money").getAsLong());
    }

    @Test
    public void theGiftPanelHighlightsOnlyTheGiftPicked() {
        openBensRoom();
        tap(R.id.btn_gift);
        View panel = popup(BaseGiftPanel.class);
        pick(panel, "Category 1", "Rose");
        assertTrue(highlighted(HomeScreen.giftItem(panel, "Rose")));
        assertFalse(highlighted(HomeScreen.giftItem(panel, "Cake")));
    }

    /** Whether a gift item of the panel shows the selection's frame. */
    private static boolean highlighted(View item) {
        android.graphics.drawable.Drawable frame = item.findViewById(R.id.select_img).getBackground();
        return frame != null && shadowOf(frame).getCreatedFromResId() == R.drawable.kk_room_pop_gift_select_bg;
    }

    @Test
    public void twoGiftsInARowShowInTheComboAndTheAudienceRanksBothSenders() throws Exception {
        openBensRoom();
        WebSocketClient dara = viewer(10004);
        try {
            tap(R.id.btn_gift);
            send(popup(BaseGiftPanel.class), "Category 1", "Rose");
            TestSession.waitFor(() -> combo("Ana") != null);
            assertTrue(combo("Ana").isShown());

            // Dara's two roses come while Ana's combo still holds her rose: the room's clock stands
            // still until they come (the room lets the combo go as its clock runs on)
            dara.send("{\"MsgTag\":10010376,\"giftId\":40001,\"count\":2}");
            long end = System.currentTimeMillis() + 30000;
            while (combo("Dara") == null && System.currentTimeMillis() < end) Thread.sleep(20);
        } finally {
            dara.closeBlocking();
        }
        assertTrue(combo("Dara") != null && combo("Dara").isShown());

        fragment.popupWindow.dismiss();
        tap(R.id.btn_audience);
        PopupWindow rank = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        HomeScreen.layOut(rank.getContentView());
        TestSession.waitFor(() -> fans(rank.getContentView()).contains("Dara 20"));
        assertTrue(fans(rank.getContentView()).toString(), fans(rank.getContentView()).containsAll(List.of("Ana 10", "Dara 20")));
    }

    @Test
    public void afterSendThePanelsComboButtonShowsAndItsTapGoesOnWithTheSameHitUntilItEnds() throws Exception {
        openBensRoom();
        // the combo count of each gift that the room heard, noted once its socket listeners (the last one wrapped) had it
        List<Integer> heard = new CopyOnWriteArrayList<>();
        SparseArray<MessageListener> listeners = RoomFragmentManager.getInstance().getAdapters();
        listeners.setValueAt(listeners.size() - 1, new SocketListenerWrapper(listeners.valueAt(listeners.size() - 1)) {
            @Override
            public void onAnnounce(MicEvent event) {
                super.onAnnounce(event);
                heard.add(event.getComboCount());
            }
        });
        tap(R.id.btn_gift);
        View panel = popup(BaseGiftPanel.class);
        pick(panel, "Category 1", "Rose");
        // Send, and the combo button shows in its place (tapped without idling: an idle main thread
        // runs the combo's 2.7 s countdown out at once)
        View send = panel.findViewById(R.id.send_gift_btn);
        TestSession.forgetLastTap();
        send.performClick();
        View combo = panel.findViewById(R.id.continue_gift_layout);
        assertTrue(combo.isShown());
        combo.findViewById(R.id.gift_combo_btn).performClick();
        // the room's clock stands still until the room has heard the tap's rose (one heard after the
        // countdown ran out would show the combo again, as the room shows it for each rose of the user's)
        long end = System.currentTimeMillis() + 30000;
        while (!heard.contains(2) && System.currentTimeMillis() < end) Thread.sleep(20);

        // the stand-in kept the tap as the send's hit going on
        TestSession.waitFor(() -> roses().size() == 2);
        List<JsonObject> roses = roses();
        assertEquals(2, roses.size());
        assertEquals(roses.get(0).get("hitId"), roses.get(1).get("hitId"));
        assertEquals(2, roses.get(1).get("comboCount").getAsInt());
        assertTrue(received(40001, 2));
        // the combo ends when its countdown runs out: the send button is back
        TestSession.waitFor(() -> !combo.isShown());
        assertFalse(combo.isShown());
        assertTrue(send.isShown());
    }

    @Test
    public void theBagListsTheGiftsHeldAndOneSentFromItIsPaidFromTheStock() {
        openBensRoom();
        long money = screen.server.store().user(10001).get("money").getAsLong();
        tap(R.id.btn_gift);
        View panel = popup(BaseGiftPanel.class);
        // the seed's two cakes of Ana's, in the bag
        TestSession.waitFor(() -> byText(panel, "Bag") != null);
        tap(byText(panel, "Bag"));
        TestSession.waitFor(() -> HomeScreen.giftItem(panel, "Cake") != null);
        assertEquals(room.getString(R.string.kk_send_gift_num) + 2, owned(HomeScreen.giftItem(panel, "Cake")));

        tap(HomeScreen.giftItem(panel, "Cake"));
        tap(panel.findViewById(R.id.send_gift_btn));
        TestSession.waitFor(() -> received(40002, 1));
        assertTrue(received(40002, 1));
        assertEquals(1, screen.server.store().count(screen.server.store().stock, 10001, 40002));
        assertEquals(money, screen.server.store().user(10001).get("money").getAsLong());
        // the bag holds one cake now
        tap(byText(panel, "Category 1"));
        tap(byText(panel, "Bag"));
        assertEquals(room.getString(R.string.kk_send_gift_num) + 1, owned(HomeScreen.giftItem(panel, "Cake")));
    }

    @Test
    public void theGiftGuideShowsForANewUserHoldingItsGiftAndItsSendIsPaidFromTheStock() {
        // Dara, new to gifts, holds the guide's heart
        TestSession.signIn(10004, "Dara");
        LocalSettings.getInstance().setFirstShowGiftPop(true);
        openBensRoom();
        long money = screen.server.store().user(10004).get("money").getAsLong();
        tap(R.id.btn_gift);
        popup(BaseGiftPanel.class);
        TestSession.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof GiftGuidePop2);
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide instanceof GiftGuidePop2 && guide.isShowing());
        TextView says = guide.getContentView().findViewById(R.id.guide_content_tv);
        assertEquals(room.getString(R.string.kk_gift_guide_content), says.getText().toString());

        tap(guide.getContentView().findViewById(R.id.gift_guide_send_btn));
        TestSession.waitFor(() -> received(40001286, 1));
        assertTrue(received(40001286, 1));
        assertEquals(0, screen.server.store().count(screen.server.store().stock, 10004, 40001286));
        assertEquals(money, screen.server.store().user(10004).get("money").getAsLong());
        // the room shows the heart given, as it shows any gift
        TestSession.waitFor(() -> combo("Dara") != null);
        assertTrue(combo("Dara").isShown());
    }

    @Test
    public void theExitLeavesTheRoomAfterItsGuide() {
        openBensRoom();
        ViewGroup root = (ViewGroup) fragment.rootView;
        int views = root.getChildCount();
        // the first exit soon after coming in shows the guide to other rooms instead
        tap(R.id.btn_exit);
        assertFalse(room.isFinishing());
        assertEquals(views + 1, root.getChildCount());
        tap(root.getChildAt(views));
        assertEquals(views, root.getChildCount());

        tap(R.id.btn_exit);
        assertTrue(room.isFinishing());
    }

    @Test
    public void theHeaderCountsTheAudienceAndItsListRanksWhatEachGave() {
        openBensRoom();
        // the viewers of the seed, and Ana who came in
        long viewers = Store.seeded().rooms.get(10002L).get("onlineCount").getAsLong() + 1;
        String online = room.getString(R.string.kk_onlive_num, String.valueOf(viewers));
        TextView count = room.findViewById(R.id.online_info);
        TestSession.waitFor(() -> online.contentEquals(count.getText()));
        assertEquals(online, count.getText().toString());

        tap(R.id.btn_gift);
        send(popup(BaseGiftPanel.class), "Category 1", "Rose");
        TestSession.waitFor(() -> received(40001, 1));
        assertTrue(received(40001, 1));
        fragment.popupWindow.dismiss();
        tap(R.id.btn_audience);
        PopupWindow rank = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(rank instanceof RankListPopup && rank.isShowing());
        HomeScreen.layOut(rank.getContentView());
        TestSession.waitFor(() -> fans(rank.getContentView()).contains("Ana 10"));
        assertTrue(fans(rank.getContentView()).toString(), fans(rank.getContentView()).contains("Ana 10"));
        assertNotNull(byText(rank.getContentView(), room.getString(R.string.kk_Total_, "10")));
    }

    @Test
    public void theHostsCardShowsHisNameAndListsHisBadges() {
        openBensRoom();
        tap(R.id.name);
        View card = popup(RoomMemMenuPopup.class);
        assertEquals("Ben", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertNameShows(card);
        // his rich level's badge (seed: 8)
        ImageView rich = card.findViewById(R.id.rich_img);
        assertTrue(rich.isShown());
        assertEquals(R.drawable.kk_rich_level_8, shadowOf(rich.getDrawable()).getCreatedFromResId());
        // and his talent level's (seed: 12); the city is the card's own, none for Ben
        ImageView actor = card.findViewById(R.id.actor_level_img);
        assertTrue(actor.isShown());
        assertEquals(R.drawable.kk_actor_level_12, shadowOf(actor.getDrawable()).getCreatedFromResId());
        assertEquals("", ((TextView) card.findViewById(R.id.city)).getText().toString());
        String badges = room.getString(R.string.kk_room_mem_pop_badge_count, "3");
        TestSession.waitFor(() -> byText(card, badges) != null);
        assertNotNull(byText(card, badges));

        tap(card.findViewById(R.id.kk_room_mem_pop_badge_view));
        Dialog all = ShadowDialog.getLatestDialog();
        RecyclerView list = all.findViewById(R.id.kk_total_badge_rv);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) list.getAdapter();
        TestSession.waitFor(() -> rows.getData().size() == 3);
        assertEquals(3, rows.getData().size());
        // a badge opens its details in place of the list
        rows.getOnItemClickListener().onItemClick(rows, list, 0);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(detail.isShowing());
        assertEquals("First rose", ((TextView) detail.getContentView().findViewById(R.id.kk_bw_details_name)).getText().toString());
    }

    @Test
    public void theMoreMenusRedPacketSendsALuckyBagAndRefusesOneTooDear() {
        openBensRoom();
        tap(R.id.btn_game);
        tap(byText(popup(VertMorePop.class), room.getString(R.string.kk_room_menutitle_redpackage)));
        TestSession.waitFor(() -> luckyBag() != null);
        Dialog bag = luckyBag();
        assertNotNull(bag);
        // the bag's delay as the stand-in answers it (300 s)
        assertTrue(showing(room.getString(R.string.kk_coins_bag_delay_desc, 5)));
        // and the coins held, the 5000 that a bag is paid from
        assertTrue(showing(Html.fromHtml(room.getString(R.string.kk_cash_bag_tip1, "5K")).toString()));

        // 10000 coins are more than Ana's 5000
        tap(bag.findViewById(R.id.kk_luck_cash_bag_send_total_btn1));
        tap(bag.findViewById(R.id.kk_luck_cash_bag_send_btn));
        assertTrue(showing(room.getString(R.string.kk_not_enough_money)));

        tap(bag.findViewById(R.id.kk_luck_cash_bag_send_total_btn0));
        tap(bag.findViewById(R.id.kk_luck_cash_bag_send_value_btn0));
        tap(bag.findViewById(R.id.kk_luck_cash_bag_send_btn));
        TestSession.waitFor(() -> !luckyBags().isEmpty());
        JsonObject sent = luckyBags().get(0);
        assertEquals(1000, sent.get("amount").getAsLong());
        assertEquals(5, sent.get("count").getAsInt());
        assertEquals(4000, screen.server.store().user(10001).get("money").getAsLong());
        // the room tells of it, the dialog has closed (the room's message and the send's answer come apart)
        String told = room.getString(R.string.kk_room_cash_bag_msg, "Ana");
        TestSession.waitFor(() -> chatRows().contains(told) && !bag.isShowing());
        assertTrue(chatRows().toString(), chatRows().contains(told));
        assertFalse(bag.isShowing());
    }

    /** The more menu's tabs read More and Game. */
    @Test
    public void theMoreMenusTabsReadMoreAndGame() {
        openBensRoom();
        tap(R.id.btn_game);
        View menu = popup(VertMorePop.class);
        assertEquals(room.getString(R.string.kk_room_tab_more), ((TextView) menu.findViewById(R.id.more_btn)).getText().toString());
        assertEquals(room.getString(R.string.kk_game), ((TextView) menu.findViewById(R.id.game_btn)).getText().toString());
    }

    @Test
    public void theMoreMenusMyTasksIsMarkedNewWhileTheDaysCheckInWaits() {
        // the app's start takes the config, whose pop-up type 1 has the more menu ask for the day's tasks
        synchronized (screen.server.store()) {
            screen.server.store().config.getAsJsonObject("appConfig").addProperty("popup_type", 1);
        }
        Application app = RuntimeEnvironment.getApplication();
        LoadingNew.loadingLaunched = false;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<LoadingNew> splash = Robolectric.buildActivity(LoadingNew.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        TestSession.waitFor(() -> LocalSettings.getInstance().getAppConfig().getPopupType() == 1);
        splash.pause().stop().destroy();
        openBensRoom();
        // Ana opened My tasks from the menu before, so its dot went off
        CommonSetting.getInstance().saveRoomPlayCenterFlagId("10001+-8");
        // her check-in of the day waits (priority 1): once that answer is in, the menu marks My tasks
        TestSession.waitFor(() -> myTasksDot() == View.VISIBLE);
        assertEquals(View.VISIBLE, myTasksDot());
    }

    /** The dot of My tasks on the more menu's games, the menu opened anew. */
    private int myTasksDot() {
        if (fragment.popupWindow.isShowing()) {
            fragment.popupWindow.dismiss();
        }
        tap(R.id.btn_game);
        View menu = popup(VertMorePop.class);
        tap(menu.findViewById(R.id.game_btn));
        View row = byText(menu, room.getString(R.string.kk_my_tasks));
        assertNotNull(row);
        return row.findViewById(R.id.red_icon).getVisibility();
    }

    @Test
    public void aChatRowsNameOpensThatUsersCard() {
        openBensRoom();
        JsonObject chen = new JsonObject();
        chen.addProperty("userId", 10003);
        chen.addProperty("nickname", "Chen");
        JsonObject line = new JsonObject();
        line.addProperty("MsgTag", 10010209);
        line.add("sender", chen);
        line.addProperty("content", "Hi all");
        screen.server.socket().broadcast(10002, line);
        TestSession.waitFor(() -> nameOfRow("Chen") != null);
        assertNotNull(nameOfRow("Chen"));

        nameOfRow("Chen").onClick(room.findViewById(R.id.chat_list));
        View card = popup(RoomMemMenuPopup.class);
        assertEquals("Chen", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertNameShows(card);

        // the user's own row opens the user's own card
        fragment.popupWindow.dismiss();
        chen.addProperty("userId", 10001);
        chen.addProperty("nickname", "Ana");
        screen.server.socket().broadcast(10002, line);
        TestSession.waitFor(() -> nameOfRow("Ana") != null);
        nameOfRow("Ana").onClick(room.findViewById(R.id.chat_list));
        View own = popup(RoomMemMenuPopup.class);
        assertEquals("Ana", ((TextView) own.findViewById(R.id.name)).getText().toString());
        assertNameShows(own);
    }

    @Test
    public void theHornSwitchedOnAndOffAgainGivesTheEmojiButtonBack() {
        openBensRoom();
        tap(R.id.btn_public_chat);
        View emoji = room.findViewById(R.id.emotion_btn);
        assertEquals(View.VISIBLE, emoji.getVisibility());
        // the horn takes the place of the emoji button while it is on
        tap(R.id.horn_check);
        assertEquals(View.GONE, emoji.getVisibility());
        tap(R.id.horn_check);
        assertEquals(View.VISIBLE, emoji.getVisibility());
        assertTrue(emoji.isEnabled());
    }

    @Test
    public void aGiftThatRanOutIsToldByItsName() {
        openBensRoom();
        JsonObject closed = new JsonObject();
        closed.addProperty("MsgTag", 10010268);
        closed.addProperty("giftId", 40001);
        closed.addProperty("giftName", "Rose");
        screen.server.socket().broadcast(10002, closed);
        TestSession.waitFor(() -> "Not enough Rose".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Not enough Rose", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChatListPulledDownShowsEarlierLinesInTurnWithTheirSendersLevelBadges() throws Exception {
        // Chen's line, then Dara's, said before Ana came in
        for (String[] said : new String[][]{{"10003", "First line"}, {"10004", "Second line"}}) {
            WebSocketClient user = viewer(Long.parseLong(said[0]));
            user.send("{\"MsgTag\":10010209,\"content\":\"" + said[1] + "\"}");
            TestSession.waitFor(() -> screen.server.store().roomMessages(10002).stream()
                    .anyMatch(m -> m.has("content") && said[1].equals(m.get("content").getAsString())));
            user.closeBlocking();
        }
        openBensRoom();
        // the chat list pulled down asks for the lines said before
        View pull = room.findViewById(R.id.refresh_root);
        HomeScreen.layOut(pull);
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
        }
        TestSession.waitFor(() -> rowText("Chen") != null && rowText("Dara") != null);
        // in the order said, each with its sender's rich level's badge (seed: Chen 5, Dara 1) before the name
        List<String> rows = chatRows();
        int first = indexOf(rows, "First line");
        assertTrue(rows.toString(), first >= 0 && first < indexOf(rows, "Second line"));
        assertTrue(badges(rowText("Chen"), "Chen").contains(R.drawable.kk_rich_level_5));
        assertTrue(badges(rowText("Dara"), "Dara").contains(R.drawable.kk_rich_level_1));
    }

    @Test
    public void aLiveChatLineShowsItsSendersLevelBadgeAsAnEarlierLineDoes() throws Exception {
        openBensRoom();
        WebSocketClient chen = viewer(10003);
        try {
            chen.send("{\"MsgTag\":10010209,\"content\":\"Live from Chen\"}");
            TestSession.waitFor(() -> lineText("Live from Chen") != null);
        } finally {
            chen.closeBlocking();
        }
        // the badge of Chen's rich level (seed: 5) before his name, as on his earlier lines
        assertTrue(badges(lineText("Live from Chen"), "Chen").contains(R.drawable.kk_rich_level_5));
    }

    /** The text of the chat row that ends with the content, if one does. */
    private Spanned lineText(String content) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = room.findViewById(R.id.chat_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.content, R.id.content_view}) {
                TextView text = row.findViewById(id);
                if (text.getVisibility() == View.VISIBLE && text.getText() instanceof Spanned && text.getText().toString().endsWith(content)) return (Spanned) text.getText();
            }
        }
        return null;
    }

    /** The index of the first row that ends with the text, -1 when none does. */
    private static int indexOf(List<String> rows, String text) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).trim().endsWith(text)) return i;
        return -1;
    }

    /** The drawables of the images that a row's text shows before the name. */
    private static List<Integer> badges(Spanned row, String name) {
        List<Integer> badges = new ArrayList<>();
        for (ImageSpan span : row.getSpans(0, row.toString().indexOf(name), ImageSpan.class)) {
            badges.add(shadowOf(span.getDrawable()).getCreatedFromResId());
        }
        return badges;
    }

    /** The card's name shows once the card has the user's profile (its avatar keeps the name's row). */
    private static void assertNameShows(View card) {
        TextView name = card.findViewById(R.id.name);
        TestSession.waitFor(name::isShown);
        assertTrue(name.isShown());
    }

    @Test
    public void theTalentsDailyTaskShowsItsProgress() {
        openBensRoom();
        tap(R.id.actor_daily_progress_root);
        // nothing given to Ben today: no star yet, and the first one's income ahead
        assertNotNull(byText(popup(ActorDailyTaskPop.class), "0/100"));
    }

    /** The room left for a moment (Home) and brought back: its video plays again. */
    @Test
    public void theVideoPlaysAgainWhenTheUserComesBackToTheRoom() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtmp://127.0.0.1/live/10002"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        openBensRoom();
        TestSession.waitFor(() -> VideoManager.getInstance().isPlaying());
        assertTrue(VideoManager.getInstance().isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(room);
        assertFalse(VideoManager.getInstance().isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(room);
        TestSession.waitFor(() -> VideoManager.getInstance().isPlaying());
        assertTrue(VideoManager.getInstance().isPlaying());
    }

    @Test
    public void theHostEndingTheLiveShowsItsEnd() throws Exception {
        openBensRoom();
        // Ben's own socket to his room ends the live
        WebSocketClient ben = viewer(10002);
        try {
            ben.send("{\"MsgTag\":10010382,\"roomId\":10002}");
            TestSession.waitFor(() -> room.findViewById(R.id.end_stream_bg) != null && room.findViewById(R.id.end_stream_bg).isShown());
        } finally {
            ben.close();
        }
        assertTrue(room.findViewById(R.id.end_stream_bg).isShown());
        synchronized (screen.server.store()) {
            assertFalse(screen.server.store().rooms.get(10002L).get("live").getAsBoolean());
        }
    }

    @Test
    public void theHostsPkHistoryReadsHisWinRate() {
        openBensRoom();
        TestSession.waitFor(() -> room.findViewById(R.id.pk_season_room_entrance_root) != null
                && room.findViewById(R.id.pk_season_room_entrance_root).isShown());
        tap(R.id.pk_season_room_entrance_root);
        PopupWindow season = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(season instanceof PkSeasonIntroducePopup && season.isShowing());
        // the host's row, once his season rank came
        TextView integral = season.getContentView().findViewById(R.id.pk_season_introduce_actor_integral_tv);
        TestSession.waitFor(() -> integral.getText().length() > 0);
        tap(season.getContentView().findViewById(R.id.pk_season_introduce_actor_rl));
        PopupWindow history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(history instanceof PkActorHistoryPopup && history.isShowing());
        RecyclerView seasons = history.getContentView().findViewById(R.id.pk_season_actor_history_rcv);
        TestSession.waitFor(() -> ((BaseQuickAdapter<?, ?>) seasons.getAdapter()).getData().size() == 1);
        HomeScreen.layOut(history.getContentView());
        TextView rate = history.getContentView().findViewById(R.id.season_win_rate_tv);
        assertEquals("60%", rate.getText().toString());
        assertTrue(rate.isShown());
    }

    /** The name (a link) of the chat row that starts with it, after the row's badges. */
    private ClickableSpan nameOfRow(String name) {
        Spanned text = rowText(name);
        int at = text == null ? -1 : text.toString().indexOf(name);
        ClickableSpan[] links = at < 0 ? new ClickableSpan[0] : text.getSpans(at, at + name.length(), ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }

    /** The text of the chat row whose first word, after its badges, is the name (in either of the row's texts). */
    private Spanned rowText(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = room.findViewById(R.id.chat_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.content, R.id.content_view}) {
                CharSequence text = ((TextView) row.findViewById(id)).getText();
                if (text instanceof Spanned && text.toString().replaceAll("^[\\s\u00a0]+", "").startsWith(name)) return (Spanned) text;
            }
        }
        return null;
    }

    /** What a gift item of the bag says it holds. */
    private static String owned(View item) {
        return ((TextView) item.findViewById(R.id.gift_price)).getText().toString();
    }

    /** Another user's connection to Ben's room, as that user's app makes it. */
    private WebSocketClient viewer(long userId) throws InterruptedException {
        WebSocketClient client = new WebSocketClient(URI.create(screen.server.store().socketAddress + "?roomId=10002&userId=" + userId)) {
            public void onOpen(ServerHandshake h) {
            }

            public void onMessage(String m) {
            }

            public void onClose(int c, String r, boolean remote) {
            }

            public void onError(Exception e) {
            }
        };
        client.connectBlocking();
        return client;
    }

    /** The room's gift combo that shows this sender's gift, if one does. */
    private GiftComboLayout combo(String sender) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.gift_combo_1, R.id.gift_combo_2}) {
            GiftComboLayout layout = room.findViewById(id);
            TextView name = layout == null ? null : layout.findViewById(R.id.name);
            if (name != null && sender.contentEquals(name.getText()) && layout.getCurMsg() != null) return layout;
        }
        return null;
    }

    /** The texts of the room's chat rows (a row shows one of its two texts). */
    private List<String> chatRows() {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = room.findViewById(R.id.chat_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.content_view)).getText() + "" + ((TextView) row.findViewById(R.id.content)).getText());
        }
        return rows;
    }

    /** Ana's roses that the stand-in kept with Ben's room, in the order sent. */
    private List<JsonObject> roses() {
        List<JsonObject> roses = new ArrayList<>();
        for (JsonObject m : screen.server.store().roomMessages(10002)) {
            if (m.get("MsgTag").getAsInt() == 10010354 && m.get("giftId").getAsLong() == 40001) roses.add(m);
        }
        return roses;
    }

    /** The lucky bags that the stand-in kept with Ben's room. */
    private List<JsonObject> luckyBags() {
        List<JsonObject> bags = new ArrayList<>();
        for (JsonObject m : screen.server.store().roomMessages(10002)) {
            if (m.get("MsgTag").getAsInt() == 10010800) bags.add(m);
        }
        return bags;
    }

    /** The rows of the audience rank's lists: name and what each gave. */
    private static List<String> fans(View rank) {
        List<String> rows = new ArrayList<>();
        for (View v : all(rank)) {
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof BaseQuickAdapter) {
                for (Object o : ((BaseQuickAdapter<?, ?>) ((RecyclerView) v).getAdapter()).getData()) {
                    FansRankingListV2.FansListBean fan = (FansRankingListV2.FansListBean) o;
                    rows.add(fan.nickname + " " + fan.contribution);
                }
            }
        }
        return rows;
    }

    /** The lucky bag dialog, when it shows. */
    private static Dialog luckyBag() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.kk_luck_cash_bag_send_btn) != null) return d;
        }
        return null;
    }

    /** Whether a dialog that shows this text is open. */
    private static boolean showing(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && byText(d.getWindow().getDecorView(), text) != null) return true;
        }
        return false;
    }

    /** The views under root, root first. */
    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int k = 0; k < group.getChildCount(); k++) views.add(group.getChildAt(k));
            }
        }
        return views;
    }

    /** The view that shows this text, or its nearest parent that takes taps. */
    private static View byText(View root, String text) {
        for (View v : all(root)) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                View tapped = v;
                while (!tapped.hasOnClickListeners() && tapped != root && tapped.getParent() instanceof View) {
                    tapped = (View) tapped.getParent();
                }
                return tapped.hasOnClickListeners() ? tapped : v;
            }
        }
        return null;
    }
}
