package com.galmeto.meshow.push.fragment;

import static com.galmeto.meshow.TestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.galmeto.meshow.room.adapter.AbstractVertRoomFragmentTest.listsTalentsAndUsers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.kkpush.preview.PushManager;
import com.galmeto.meshow.PushFragmentFactory;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.push.GoLive;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.pk.GiftRecordPop;
import com.galmeto.meshow.room.widget.RoomDynamicEmotionLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The talent's vertical push screen from the main screen's go-live: it is the talent's own room,
 * its preview switches the camera and goes live, which the stand-in records; while live, a
 * viewer's chat line and gift show in it, its audience button ranks the room's talents and fans,
 * its more panel's mute switch mutes and opens the sound that goes out, and its Public chat opens
 * the chat input.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshowVertPushFragmentTest {

    private GoLive live;

    @Before
    public void setUp() throws Exception {
        live = new GoLive(10002, "Ben");
    }

    @After
    public void tearDown() {
        live.close();
    }

    /** The text of each row of a list, as its adapter makes it (every text view of the row). */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    @Test
    public void thePreviewSwitchesTheCameraAndGoesLiveInTheTalentsRoom() {
        KKPushRoomActivity room = live.open();
        assertTrue(GoLive.current() instanceof PushFragmentFactory.PushFallbackFragment);
        assertEquals(10002, room.getRoomId());
        View screen = GoLive.current().getView();
        int camera = PushConfig.getInstance().getCameraId();
        screen.findViewById(R.id.camera_switch_btn).performClick();
        assertNotEquals(camera, PushConfig.getInstance().getCameraId());
        // the beauty panel shows the stickers the stand-in has
        screen.findViewById(R.id.beauty_btn).performClick();
        RoomDynamicEmotionLayout stickers = GoLive.current().popupManager.getContent().getView()
                .findViewById(R.id.mic_room_emotion_layout);
        waitFor(() -> stickers.getEmotionData() != null && !stickers.getEmotionData().isEmpty());
        assertTrue("the beauty panel has no stickers", stickers.getEmotionData() != null
                && stickers.getEmotionData().get(0).getUrl().endsWith("/sticker/ears.zip"));

        TestSession.forgetLastTap();
        screen.findViewById(R.id.preview_go_live_btn).performClick();
        waitFor(room::isSocketConnected);
        assertEquals(View.GONE, screen.findViewById(R.id.privew_root).getVisibility());
        // the stand-in lets the actor push when it connects; the push started sends the live's start
        JsonObject stored = live.server.store().rooms.get(10002L);
        waitFor(() -> stored.has("liveStartTime") && stored.has("liveType"));
        assertTrue("the live was not recorded", stored.has("liveStartTime") && stored.has("liveType"));
        assertEquals(9, stored.get("roomSource").getAsInt());
        // the pasters, asked for when the room opened, were answered
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            CharSequence message = shown instanceof AlertDialog ? shadowOf((AlertDialog) shown).getMessage() : null;
            assertFalse("an error showed: " + message, message != null && message.toString().contains("404"));
        }
    }

    @Test
    public void aViewersChatLineAndGiftShowInThePushRoom() throws Exception {
        // no gift list left by an earlier test (the main screen's end releases it): the push room asks for its own
        GiftManager.getInstance().release();
        live.open();
        View screen = GoLive.current().getView();
        screen.findViewById(R.id.preview_go_live_btn).performClick();
        live.waitForRoomSocket(10002);
        GoLive.Client viewer = live.connect(10002, 10001);

        viewer.send("{\"MsgTag\":10010209,\"content\":\"Hi Ben, lovely song\"}");
        ListView chat = screen.findViewById(R.id.chat_list);
        waitFor(() -> rows(chat).stream().anyMatch(r -> r.contains("Hi Ben, lovely song")));
        assertTrue(rows(chat).toString(), rows(chat).stream().anyMatch(r -> r.contains("Ana") && r.contains("Hi Ben, lovely song")));

        // the gift list that the push room asks for names and credits the gift (else the event's income stands)
        waitFor(() -> GiftManager.getInstance().getGift(40002) != null);
        viewer.send("{\"MsgTag\":10010376,\"giftId\":40002,\"count\":2}");
        // the record shows the gifts kept when it opens: the host opens it until the gift is there
        waitFor(() -> {
            screen.findViewById(R.id.btn_gift_record).performClick();
            return GoLive.current().popupManager.getContent() instanceof GiftRecordPop
                    && !rows((ListView) GoLive.current().popupManager.getContent().getView()).isEmpty();
        });
        List<String> gifts = rows((ListView) GoLive.current().popupManager.getContent().getView());
        assertEquals(gifts.toString(), 1, gifts.size());
        // the host's income: the gift's price at the host's divide rate (the stand-in's gift list gives 1)
        assertTrue(gifts.get(0), gifts.get(0).startsWith("Ana  Cake x2  +100 "));
        viewer.close();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theAudienceButtonListsTheRoomsTalentsAndFans() throws Exception {
        live.open();
        View screen = GoLive.current().getView();
        screen.findViewById(R.id.preview_go_live_btn).performClick();
        live.waitForRoomSocket(10002);
        audienceListsTalentsAndFans(live, screen);
    }

    @Test
    public void theMorePanelsMuteSwitchMutesThenOpensTheSoundThatGoesOut() {
        KKPushRoomActivity room = live.open();
        View screen = GoLive.current().getView();
        screen.findViewById(R.id.preview_go_live_btn).performClick();
        waitFor(room::isPushing);
        // the room's pusher (a PushEngine) and its engine's local mutes: the push starts with its sound (stream 0) open
        PushManager pusher = ReflectionHelpers.getField(ReflectionHelpers.getField(room, "pushManager"), "pusher");
        Map<Integer, Boolean> local = ReflectionHelpers.getField(ReflectionHelpers.getField(pusher, "engine"), "localMuted");
        waitFor(() -> Boolean.FALSE.equals(local.get(0)));
        screen.findViewById(R.id.btn_more).performClick();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (boolean muted : new boolean[] {true, false}) {
            panel.findViewById(R.id.mic_switch_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // the pusher, the engine and the switch as the panel shows it
            assertEquals(muted, ReflectionHelpers.getField(pusher, "muted"));
            assertEquals(muted, local.get(0));
            assertEquals(muted ? 2 : 1, PushConfig.getInstance().getMicState());
            assertTrue("the more panel is not shown", panel.isShown());
            assertEquals(room.getString(muted ? R.string.meshow_push_bottom_mic_close_switch : R.string.meshow_push_bottom_mic_open_switch),
                    ((TextView) panel.findViewById(R.id.tv_mic_switch)).getText().toString());
        }
    }

    @Test
    public void theMorePanelsPublicChatOpensTheChatInput() {
        KKPushRoomActivity room = live.open();
        View screen = GoLive.current().getView();
        screen.findViewById(R.id.preview_go_live_btn).performClick();
        waitFor(room::isPushing);
        View input = screen.findViewById(R.id.input_layout);
        assertEquals(0, input.getLayoutParams().height);
        screen.findViewById(R.id.btn_more).performClick();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        panel.findViewById(R.id.public_chat_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppUtil.dip2px(room, 55), input.getLayoutParams().height);
    }

    /**
     * Ana gives Ben two cakes and Chen three roses, each from her or his own room socket; the push
     * bar's audience button opens the rank pop-up, which lists on a phone's screen the talents by what
     * each received there (Ben) and on its second tab the fans by what each gave.
     */
    static void audienceListsTalentsAndFans(GoLive live, View screen) throws Exception {
        GoLive.Client ana = live.connect(10002, 10001), chen = live.connect(10002, 10003);
        ana.send("{\"MsgTag\":10010376,\"giftId\":40002,\"count\":2}");
        chen.send("{\"MsgTag\":10010376,\"giftId\":40001,\"count\":3}");
        // the host's room (its info in) and the stand-in's room (the gifts in)
        waitFor(() -> GoLive.current().getRoomInfo() != null
                && live.server.store().count(live.server.store().receivedGifts, 10002, 40001) == 3
                && live.server.store().count(live.server.store().receivedGifts, 10002, 40002) == 2);
        screen.findViewById(R.id.btn_audience).performClick();
        listsTalentsAndUsers(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), List.of("Ben 230"), List.of("Ana 200", "Chen 30"));
        ana.close();
        chen.close();
    }
}
