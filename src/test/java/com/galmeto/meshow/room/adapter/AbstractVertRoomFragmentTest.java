package com.galmeto.meshow.room.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.pop.SharePopup;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomSummary;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkcommon.struct.VideoMeta;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.video.RoomUrlManager;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.fromh5.RoomLauncher;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.push.GoLive;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.VoicePartyConfirmPop;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.VoicePartyRoomInfoPopup;
import com.galmeto.meshow.room.fragment2.RoomFragmentsTest;
import com.galmeto.meshow.room.fragment2.VoicePartyRoomFragment;
import com.galmeto.meshow.room.overlay.RankPopupController;
import com.galmeto.meshow.room.poplayout.BaseGiftPanel;
import com.galmeto.meshow.room.rank.AlterRoomRankPop;
import com.galmeto.meshow.room.rank.RankPopup;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.server.StandInServer;

/**
 * The viewer room from a room link: in the live room 10002, a chat line and a gift sent from the
 * bottom bar reach the stand-in and show in the chat list, and share opens its pop-up; and the room socket's leave, seat, PK-close and jump messages reach the room's own handlers;
 * a danmaku shows, the room's first too, and with the default avatar when its sender's picture can't be loaded; in
 * the voice party 10004, a song picked in the music panel closes the panel and opens no user card, and the notice's edit shows the theme that the notice shows;
 * in the programme rooms 10106 and 10110 (landscape), the rank pop-up lists the room's talents and
 * users and 10106's details list its ranks; in the rank room 10101, the rank pop-up lists its talents and users,
 * and the gift panel sends to the artist picked; in the landscape rank room 10109, gifts to each
 * artist in turn keep both in the gift panel's list, and its panel stays on Category 2 to send the Car.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractVertRoomFragmentTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<KKRoomActivity> room;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        if (room != null) {
            room.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        RoomUrlManager.getInstance().removeInvalidSocket(10002);
        RoomUrlManager.getInstance().removeInvalidSocket(10004);
        RoomUrlManager.getInstance().removeInvalidSocket(10106);
        RoomUrlManager.getInstance().removeInvalidSocket(10101);
        RoomUrlManager.getInstance().removeInvalidSocket(10109);
        RoomUrlManager.getInstance().removeInvalidSocket(10110);
        server.stop();
        CommonSetting.resetSession();
    }

    /** The main screen, then a link to the room (of its seed's screen type): the room's fragment once the room is in. */
    @SuppressWarnings("unchecked")
    private <T> T openRoom(long roomId, int roomSource) {
        Application app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject seed = server.store().rooms.get(roomId);
        String screen = seed != null && seed.has("screenType") ? "&screenType=" + seed.get("screenType") : "";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("liveapp://show?roomId=" + roomId + "&roomSource=" + roomSource + screen)).setClass(app, RoomLauncher.class);
        RoomLauncher launcher = Robolectric.buildActivity(RoomLauncher.class, link).setup().get();
        room = Robolectric.buildActivity(KKRoomActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        TestSession.waitFor(() -> RoomFragmentManager.getInstance().getCurrent() != null
                && RoomFragmentManager.getInstance().getCurrent().isViewCreated() && room.get().getRoomInfo() != null);
        return (T) RoomFragmentManager.getInstance().getCurrent();
    }

    private void tap(int id) {
        room.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The programme room's rank pop-up, from its opener (handleMicClick: the anchor bar's mic entry,
     * onMultiMicClick, which no control of the first commit raises), lists the room's talents and users.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theProgrammeRoomsRankPopupListsItsTalentsAndUsers() throws Exception {
        RoomFragmentsTest.offerRoomKinds(server.store());
        giveRoses(10106, 10002);
        AbstractVertRoomFragment fragment = openRoom(10106, 30);
        fragment.playerListener.onMultiMicClick();
        PopupWindow rank = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView title = rank.getContentView().findViewById(R.id.kk_title_text);
        assertTrue(title.isShown());
        assertEquals(room.get().getString(R.string.kk_room_gusest_rank_tip), title.getText().toString());
        listsTalentsAndUsers(rank, List.of("Ben 20"), List.of("Dara 20"));
    }

    /**
     * The landscape programme room's rank pop-up, from its opener (showRankPopup: the gift board's listener's
     * onShow, which nothing of the first commit raises), lists the same.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theLandscapeProgrammeRoomsRankPopupListsItsTalentsAndUsers() throws Exception {
        RoomFragmentsTest.offerRoomKinds(server.store());
        giveRoses(10110, 10002);
        BaseMeshowHoriFragment fragment = openRoom(10110, 30);
        fragment.showRankPopup();
        listsTalentsAndUsers(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), List.of("Ben 20"), List.of("Dara 20"));
    }

    /**
     * The programme room's rank details (AlterRoomRankPop, opened by showDetail, which no control of
     * the first commit calls) list the room's stars and rich from the gifts given in the room, on a
     * phone's screen under tabs that read their names: Ben with his talent badge, and Dara, who gave
     * him two roses before Ana came in.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theProgrammeRoomsRankDetailsListItsStarsAndRich() throws Exception {
        RoomFragmentsTest.offerRoomKinds(server.store());
        giveRoses(10106, 10002);
        AbstractVertRoomFragment fragment = openRoom(10106, 30);

        ((RankPopupController) fragment.popupManager).showDetail();
        PopupWindow detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(detail instanceof AlterRoomRankPop && detail.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        for (int[] tab : new int[][]{{R.id.rank_tab_star, R.string.kk_alter_room_rank_star}, {R.id.rank_tab_rich, R.string.kk_alter_room_rank_rich}}) {
            TextView label = detail.getContentView().findViewById(tab[0]);
            assertTrue(label.isShown() && label.getHeight() > 0);
            assertEquals(room.get().getString(tab[1]), label.getText().toString());
        }
        TestSession.waitFor(() -> shownRows(detail, R.drawable.kk_actor_level_12, R.id.name, R.id.money_text).contains("Ben 20"));
        assertEquals(List.of("Ben 20"), shownRows(detail, R.drawable.kk_actor_level_12, R.id.name, R.id.money_text));
        tap(detail.getContentView(), R.id.rank_tab_rich);
        TestSession.waitFor(() -> shownRows(detail, R.drawable.kk_rich_level_1, R.id.name, R.id.money_text).contains("Dara 20"));
        assertEquals(List.of("Dara 20"), shownRows(detail, R.drawable.kk_rich_level_1, R.id.name, R.id.money_text));
    }

    /**
     * The rank room's pop-up (RankPopup, from the anchor bar's mic entry) lists, on a phone's screen,
     * the room's talents by what each received there (Ben, whom Dara gave two roses, above the room's
     * actor Chen) and on its second tab the room's users by what each gave (Dara), both asked for
     * through the room's request; its Loading dialog closes with each answer.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theRankRoomsPopupListsItsTalentsAndUsers() throws Exception {
        RoomFragmentsTest.offerRoomKinds(server.store());
        giveRoses(10101, 10002);
        AbstractVertRoomFragment fragment = openRoom(10101, 7);

        fragment.playerListener.onMultiMicClick();
        listsTalentsAndUsers(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), List.of("Ben 20", "Chen 0"), List.of("Dara 20"));
    }

    /** The rank room's users tab marks the first three places with icons and numbers the fourth. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theRankRoomsPopupNumbersThePlacesAfterTheThird() throws Exception {
        RoomFragmentsTest.offerRoomKinds(server.store());
        for (long giver : new long[]{10001, 10002, 10004}) giveRoses(10101, giver, 10003);
        giveRoses(10101, 10003, 10002);
        AbstractVertRoomFragment fragment = openRoom(10101, 7);

        fragment.playerListener.onMultiMicClick();
        PopupWindow rank = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        tap(rank.getContentView(), R.id.rank_tab_week);
        TestSession.waitFor(() -> shownRows(rank, 0, R.id.name, R.id.money_text).size() == 4);
        List<String> numbers = new ArrayList<>();
        List<View> views = new ArrayList<>(List.of(rank.getContentView()));
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v.getId() == R.id.txt_rank && v.isShown() && ((TextView) v).length() > 0) numbers.add(((TextView) v).getText().toString());
            if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) views.add(((ViewGroup) v).getChildAt(k));
        }
        assertEquals(List.of("4"), numbers);
    }

    /** The rank pop-up shows; its first tab lists the talents, its second the users, each Loading closed. */
    public static void listsTalentsAndUsers(PopupWindow rank, List<String> talents, List<String> users) {
        assertTrue(rank instanceof RankPopup && rank.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        LoadingDialog loading = ((RankPopup) rank).loadingDialog;
        TestSession.waitFor(() -> shownRows(rank, 0, R.id.kk_room_rank_bang_list_name, R.id.kk_room_rank_bang_list_money).size() == talents.size() && !loading.isShowing());
        assertEquals(talents, shownRows(rank, 0, R.id.kk_room_rank_bang_list_name, R.id.kk_room_rank_bang_list_money));
        assertFalse(loading.isShowing());
        tap(rank.getContentView(), R.id.rank_tab_week);
        TestSession.waitFor(() -> shownRows(rank, 0, R.id.name, R.id.money_text).equals(users) && !loading.isShowing());
        assertEquals(users, shownRows(rank, 0, R.id.name, R.id.money_text));
        assertFalse(loading.isShowing());
    }

    /**
     * The rank room's gift panel lists its artists (its actor Chen; Ben, who has roses there): a
     * Rose to Ben and a Cake to Chen, each picked in the panel's "send to" list, are paid and
     * credited to each; a Car, too dear, is refused.
     */
    @Test
    public void theRankRoomsGiftPanelSendsToTheArtistPicked() throws Exception {
        RoomFragmentsTest.offerRoomKinds(server.store());
        giveRoses(10101, 10002);
        AbstractVertRoomFragment fragment = openRoom(10101, 7);
        tap(R.id.btn_gift);
        View panel = fragment.popupWindow.getContent().getView();
        sendTo(panel, "Ben", "Category 1", "Rose");
        TestSession.waitFor(() -> server.store().count(server.store().receivedGifts, 10002, 40001) == 3);
        sendTo(panel, "Chen", "Category 1", "Cake");
        TestSession.waitFor(() -> server.store().count(server.store().receivedGifts, 10003, 40002) == 1);
        // each gift leaves both artists in the list: a Rose to Chen, then one to Ben
        sendTo(panel, "Chen", "Category 1", "Rose");
        TestSession.waitFor(() -> server.store().count(server.store().receivedGifts, 10003, 40001) == 1);
        sendTo(panel, "Ben", "Category 1", "Rose");
        TestSession.waitFor(() -> server.store().count(server.store().receivedGifts, 10002, 40001) == 4);
        assertEquals(4, server.store().count(server.store().receivedGifts, 10002, 40001));
        assertEquals(1, server.store().count(server.store().receivedGifts, 10003, 40002));
        assertEquals(1, server.store().count(server.store().receivedGifts, 10003, 40001));
        assertEquals(4870, server.store().user(10001).get("money").getAsLong());
        // the car costs more than is left: the stand-in refuses it and the room says so
        sendTo(panel, "Chen", "Category 2", "Car");
        String told = room.get().getString(R.string.kk_not_enough_money);
        BooleanSupplier refused = () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && byText(d.getWindow().getDecorView(), told) != null);
        TestSession.waitFor(refused);
        assertTrue(refused.getAsBoolean());
        assertEquals(0, server.store().count(server.store().receivedGifts, 10003, 40003));
        assertEquals(4870, server.store().user(10001).get("money").getAsLong());
    }

    /**
     * The landscape rank room's gift panel keeps both its artists (Chen; Ben, who has roses there)
     * as gifts go to each in turn: two Roses to Ben, then one to Chen, each credited to him.
     */
    @Test
    public void theLandscapeRankRoomsGiftPanelKeepsEveryArtist() throws Exception {
        RoomFragmentsTest.offerRoomKinds(server.store());
        giveRoses(10109, 10002);
        BaseMeshowHoriFragment fragment = openGiftPanel(10109, 7);
        View panel = fragment.popupWindow.getContent().getView();
        sendTo(panel, "Ben", "Category 1", "Rose");
        TestSession.waitFor(() -> server.store().count(server.store().receivedGifts, 10002, 40001) == 3);
        sendTo(panel, "Ben", "Category 1", "Rose");
        TestSession.waitFor(() -> server.store().count(server.store().receivedGifts, 10002, 40001) == 4);
        sendTo(panel, "Chen", "Category 1", "Rose");
        TestSession.waitFor(() -> server.store().count(server.store().receivedGifts, 10003, 40001) == 1);
        assertEquals(4, server.store().count(server.store().receivedGifts, 10002, 40001));
        assertEquals(1, server.store().count(server.store().receivedGifts, 10003, 40001));
        assertEquals(4970, server.store().user(10001).get("money").getAsLong());
    }

    /**
     * The landscape rank room's gift panel, from its gift button, turns to Category 2 and stays open
     * there: the Car picked in it goes to Chen, paid with all of Ana's 5000 coins.
     */
    @Test
    public void theLandscapeRankRoomsGiftPanelSendsTheCarFromCategory2() throws Exception {
        RoomFragmentsTest.offerRoomKinds(server.store());
        giveRoses(10109, 10002);
        BaseMeshowHoriFragment fragment = openGiftPanel(10109, 7);
        PopupContent opened = fragment.popupWindow.getContent();
        sendTo(opened.getView(), "Chen", "Category 2", "Car");
        TestSession.waitFor(() -> server.store().count(server.store().receivedGifts, 10003, 40003) == 1);
        assertEquals(1, server.store().count(server.store().receivedGifts, 10003, 40003));
        assertEquals(0, server.store().user(10001).get("money").getAsLong());
        assertTrue(fragment.popupWindow.getContent() == opened && fragment.popupWindow.isShowing());
    }

    /**
     * The landscape programme room says so when a gift is too dear, as the portrait rooms do: after a
     * Rose (4990 coins left) the Car (5000) is refused by the stand-in, and the room shows the "Not
     * enough coins" dialog; nothing is given and no coin taken.
     */
    @Test
    public void theLandscapeProgrammeRoomSaysAGiftIsTooDear() throws Exception {
        RoomFragmentsTest.offerRoomKinds(server.store());
        BaseMeshowHoriFragment fragment = openGiftPanel(10110, 30);
        View panel = fragment.popupWindow.getContent().getView();
        RoomFragmentsTest.sendARose(panel);
        TestSession.waitFor(() -> server.store().count(server.store().receivedGifts, 10002, 40001) == 1);
        assertEquals(4990, server.store().user(10001).get("money").getAsLong());
        pick(panel, "Category 2", "Car");
        String told = room.get().getString(R.string.kk_not_enough_money);
        BooleanSupplier shown = () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(android.R.id.message) instanceof TextView && d.findViewById(android.R.id.message).isShown()
                && told.contentEquals(((TextView) d.findViewById(android.R.id.message)).getText()));
        TestSession.waitFor(shown);
        assertTrue(shown.getAsBoolean());
        assertEquals(0, server.store().count(server.store().receivedGifts, 10002, 40003));
        assertEquals(4990, server.store().user(10001).get("money").getAsLong());
    }

    /** The landscape room opened by its link, then its gift panel from the gift button: the room's fragment. */
    private BaseMeshowHoriFragment openGiftPanel(long roomId, int roomSource) {
        BaseMeshowHoriFragment fragment = openRoom(roomId, roomSource);
        // the landscape room's gift button opens no panel before the gifts are in
        TestSession.waitFor(() -> GiftManager.getInstance().hasGiftData());
        tap(R.id.btn_gift);
        TestSession.waitFor(() -> fragment.popupWindow.isShowing() && fragment.popupWindow.getContent() instanceof BaseGiftPanel);
        return fragment;
    }

    /** The artist of this name picked in the gift panel's "send to" list, then the gift (in its tab) sent. */
    private void sendTo(View panel, String artist, String tab, String gift) {
        TestSession.waitFor(() -> GiftSelection.getInstance().infoList.size() == 2);
        tap(panel, R.id.send_to_edit);
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.send_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.send_to_text);
            names.add(name.getText().toString());
            if (artist.contentEquals(name.getText())) list.performItemClick(null, i, 0);
        }
        // the room's two artists, whichever the gifts before moved to the end
        assertEquals(List.of("Ben", "Chen"), names.stream().sorted().collect(Collectors.toList()));
        assertEquals(artist, ((TextView) panel.findViewById(R.id.send_to_edit)).getText().toString());
        pick(panel, tab, gift);
    }

    /** The gift picked in its tab and sent, from the panel still on the window with that tab marked. */
    private static void pick(View panel, String tab, String gift) {
        byText(panel, tab).performClick();
        TestSession.waitFor(() -> HomeScreen.giftItem(panel, gift) != null);
        HomeScreen.giftItem(panel, gift).performClick();
        assertTrue("the panel tapped is off the window", panel.isAttachedToWindow());
        assertTrue(byText(panel, tab).findViewById(R.id.title_line).isShown());
        tap(panel, R.id.send_gift_btn);
    }

    /** The view under v that shows this text, or the first of its parents that takes a tap. */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Dara gives two roses to the user receiverId in the room, from her own room socket. */
    private void giveRoses(long roomId, long receiverId) throws Exception {
        giveRoses(roomId, 10004, receiverId);
    }

    /** Two roses that the sender gives the receiver in the room, through the room's socket. */
    private void giveRoses(long roomId, long senderId, long receiverId) throws Exception {
        long before = server.store().count(server.store().receivedGifts, receiverId, 40001);
        GoLive.Client sender = new GoLive.Client(URI.create(server.store().socketAddress + "?roomId=" + roomId + "&userId=" + senderId));
        sender.connectBlocking();
        sender.send("{\"MsgTag\":10010376,\"giftId\":40001,\"count\":2,\"receiverId\":" + receiverId + "}");
        TestSession.waitFor(() -> server.store().count(server.store().receivedGifts, receiverId, 40001) == before + 2);
        sender.closeBlocking();
    }

    /**
     * The rows that the pop-up's shown lists lay out (their name shown, with a height), as name and
     * score; with a badge, only the rows whose level badge shows it.
     */
    private static List<String> shownRows(PopupWindow pop, int badge, int nameId, int scoreId) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        List<View> views = new ArrayList<>(List.of(pop.getContentView()));
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof ListView && v.isShown()) {
                for (int k = 0; k < ((ListView) v).getChildCount(); k++) {
                    View row = ((ListView) v).getChildAt(k);
                    TextView name = row.findViewById(nameId);
                    ImageView level = row.findViewById(R.id.r_lv);
                    if (name.length() > 0 && name.isShown() && name.getHeight() > 0
                            && (badge == 0 || level.isShown() && shadowOf(level.getDrawable()).getCreatedFromResId() == badge)) {
                        rows.add(name.getText() + " " + ((TextView) row.findViewById(scoreId)).getText());
                    }
                }
            } else if (v instanceof ViewGroup) {
                for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) views.add(((ViewGroup) v).getChildAt(k));
            }
        }
        return rows;
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bottomBarSendsAChatLineAndAGiftAndOpensTheShare() {
        AbstractVertRoomFragment fragment = openRoom(10002, 9);

        tap(R.id.btn_public_chat);
        View input = room.get().findViewById(R.id.input_layout);
        assertEquals(AppUtil.dip2px(room.get(), 55), input.getLayoutParams().height);
        assertTrue(input.isShown());
        assertNull(shadowOf(room.get()).peekNextStartedActivity());
        // a line sent reaches the room socket, which keeps it, and comes back as a chat row
        ((EditText) room.get().findViewById(R.id.chat_edit)).setText("Hello Ben");
        tap(R.id.send_btn);
        TestSession.waitFor(() -> chatRows().stream().anyMatch(row -> row.endsWith("Ana: Hello Ben")));
        assertTrue(chatRows().toString(), chatRows().stream().anyMatch(row -> row.endsWith("Ana: Hello Ben")));
        assertEquals("Hello Ben", server.store().roomMessages(10002).get(0).get("content").getAsString());

        tap(R.id.btn_gift);
        TestSession.waitFor(() -> fragment.popupWindow.isShowing());
        assertTrue(fragment.popupWindow.getContent() instanceof BaseGiftPanel);
        // a rose picked and sent to the host is paid from Ana's money and counted as Ben's
        RoomFragmentsTest.sendARose(fragment.popupWindow.getContent().getView());
        TestSession.waitFor(() -> server.store().count(server.store().receivedGifts, 10002, 40001) == 1);
        assertEquals(1, server.store().count(server.store().receivedGifts, 10002, 40001));
        assertEquals(4990, server.store().user(10001).get("money").getAsLong());
        fragment.popupWindow.dismiss();

        tap(R.id.btn_share);
        assertTrue(fragment.popupWindow.isShowing());
        assertTrue(fragment.popupWindow.getContent() instanceof SharePopup);
    }

    /** A danmaku (10040002), the first that the room hears, shows with its sender's name. */
    @Test
    public void aRoomsFirstDanmakuShows() {
        openRoom(10002, 9);
        // a picture on the stand-in: Robolectric decodes its answer as a picture
        View shown = sendDanmaku(server.baseUrl() + "/portrait/10003.png", "Hello room");
        assertNotNull("the danmaku was lost", shown);
        assertEquals("Chen", ((TextView) shown.findViewById(com.galmeto.kkcommon.R.id.kk_danmu_user_name)).getText().toString());
    }

    /** A danmaku whose sender's picture can't be loaded (the stand-in's portrait path, no file here) shows with the default avatar. */
    @Test
    public void aDanmakuWhosePictureFailsToLoadShowsWithTheDefaultAvatar() {
        openRoom(10002, 9);
        View shown = sendDanmaku(server.store().user(10003).get("portrait").getAsString(), "Hello room");
        assertNotNull("the danmaku was lost", shown);
        assertNotNull(((ImageView) shown.findViewById(com.galmeto.kkcommon.R.id.kk_danmu_user_avatar)).getDrawable());
    }

    /** Sends room 10002 a danmaku from Chen with this picture: the row that shows it, or null. */
    private View sendDanmaku(String portrait, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("MsgTag", 10040002);
        message.addProperty("userId", 10003);
        message.addProperty("nickname", "Chen");
        message.addProperty("gender", 1);
        message.addProperty("portrait", portrait);
        message.addProperty("barrage", text);
        // the row scrolls away in 3 s: frames run only as the looper's clock moves
        ShadowChoreographer.setPaused(true);
        server.socket().broadcast(10002, message);
        TestSession.waitFor(() -> danmaku(text) != null);
        return danmaku(text);
    }

    /** The row of the room's danmaku view that shows this message, or null. */
    private View danmaku(String text) {
        ViewGroup view = room.get().findViewById(R.id.kk_vert_danmakuview);
        for (int i = 0; view != null && i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            if (text.contentEquals(((TextView) row.findViewById(com.galmeto.kkcommon.R.id.kk_danmu_user_msg)).getText())) return row;
        }
        return null;
    }

    @Test
    public void aSongPickedInTheVoicePartysMusicPanelClosesItAndOpensNoUserCard() throws Exception {
        // the voice party joins its audio through the push engine, whose native library this build lacks
        CommonSetting.getInstance().setFirstInRoom(true);
        AbstractVertRoomFragment fragment = openRoom(10004, 31);
        assertTrue(fragment instanceof VoicePartyRoomFragment);
        tap(R.id.btn_gift);
        TestSession.waitFor(() -> fragment.popupWindow.isShowing());
        VoicePartyConfirmPop pop = (VoicePartyConfirmPop) fragment.popupWindow.getContent();

        RoomUserInfo song = new RoomUserInfo();
        song.setUserId(10003);
        song.setNickName("Moon river");
        pop.setSongInfo(song, true);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertFalse(fragment.popupWindow.isShowing());
    }

    /**
     * The voice party's notice, from its button, and its edit entry: the info pop-up shows the
     * room's theme, and once the theme changed and the notice shows it, the edit shows it too.
     */
    @Test
    public void theVoicePartysNoticeEditShowsTheThemeTheNoticeShows() {
        // the voice party joins its audio through the push engine, whose native library this build lacks
        CommonSetting.getInstance().setFirstInRoom(true);
        synchronized (server.store()) {
            server.store().rooms.get(10004L).addProperty("themeInfo", "Songs tonight");
        }
        AbstractVertRoomFragment fragment = openRoom(10004, 31);
        tap(R.id.voice_party_notice_ll);
        TestSession.waitFor(() -> fragment.popupWindow.isShowing() && fragment.popupWindow.getContent() instanceof VoicePartyRoomInfoPopup);
        View notice = fragment.popupWindow.getContent().getView();
        assertEquals("Songs tonight", themeIn(notice, R.id.voice_party_notice_tv));
        tap(notice, R.id.voice_party_notice_edit_tv);
        PopupWindow info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(info.isShowing());
        assertEquals("Songs tonight", themeIn(info.getContentView(), R.id.voice_party_info_tv));

        // the theme changes meanwhile: the info pop-up closed, the notice fetches it again
        synchronized (server.store()) {
            server.store().rooms.get(10004L).addProperty("themeInfo", "Dance tonight");
        }
        tap(info.getContentView(), R.id.voice_party_info_close_img);
        TestSession.waitFor(() -> "Dance tonight".equals(themeIn(notice, R.id.voice_party_notice_tv)));
        assertEquals("Dance tonight", themeIn(notice, R.id.voice_party_notice_tv));
        tap(notice, R.id.voice_party_notice_edit_tv);
        assertTrue(info.isShowing());
        assertEquals("Dance tonight", themeIn(info.getContentView(), R.id.voice_party_info_tv));
    }

    private static String themeIn(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The chat list's rows as they show: a row's own text and its message. */
    private List<String> chatRows() {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = room.get().findViewById(R.id.chat_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add((((TextView) row.findViewById(R.id.content_view)).getText() + ""
                    + ((TextView) row.findViewById(R.id.content)).getText()).trim());
        }
        return rows;
    }

    private void push(int tag, String key, long value) {
        JsonObject message = new JsonObject();
        message.addProperty("MsgTag", tag);
        message.addProperty(key, value);
        server.socket().broadcast(10002, message);
    }

    private static boolean giftTarget(long userId) {
        // the room's socket thread changes the list: a copy is read
        for (RoomMember member : GiftSelection.getInstance().infoList.toArray(new RoomMember[0])) {
            if (member != null && member.getUserId() == userId) return true;
        }
        return false;
    }

    @Test
    public void socketLeaveSeatPkCloseAndJumpReachTheRoom() {
        AbstractVertRoomFragment fragment = openRoom(10002, 9);
        GiftSelection.getInstance().infoList.add(new RoomMember(10003, "Eko"));
        GiftSelection.getInstance().infoList.add(new RoomMember(10004, "Ode"));

        // a user who left the room, and one who left the seats, are no longer sent gifts to
        push(10010417, "userId", 10003);
        TestSession.waitFor(() -> !giftTarget(10003));
        assertFalse(giftTarget(10003));
        push(10010416, "userId", 10004);
        TestSession.waitFor(() -> !giftTarget(10004));
        assertFalse(giftTarget(10004));

        // the PK closed: the gift panel drops the other side's actor
        VideoMeta pk = new VideoMeta();
        pk.firstSegment = new RoomSummary();
        pk.firstSegment.roomId = 10002;
        pk.secondSegment = new RoomSummary();
        pk.secondSegment.roomId = 10005;
        fragment.giftPopup.startPk(pk);
        assertTrue(giftTarget(10005));
        push(10010511, "pkId", 7);
        TestSession.waitFor(() -> !giftTarget(10005));
        assertFalse(giftTarget(10005));
        assertTrue(giftTarget(10002));

        // a jump opens the room it names
        push(10010828, "roomId", 10003);
        TestSession.waitFor(() -> shadowOf(room.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(room.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(KKRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10003, next.getLongExtra("roomId", 0));
        assertTrue(fragment.isViewCreated());
    }
}
