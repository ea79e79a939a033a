package com.galmeto.meshow.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.bangim.app.common.view.BaseGroupPanel;
import com.galmeto.bangim.frame.model.BlockTipMessage;
import com.galmeto.bangim.frame.model.ChatMessage;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.goldtask.GoldTaskActivityTest;
import com.galmeto.meshow.im.activity.IMStrangerActivity;
import com.galmeto.meshow.im.adapter.ConversationAdapter;
import com.galmeto.meshow.im.adapter.SimpleConversationAdapter;
import com.galmeto.meshow.im.bean.IMConversationItem;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.friends.FriendsListActivity;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.server.StandInServer;

/**
 * A private chat from the app's start: Ana's message tab, its friend button, the friends list from
 * the stand-in server, Ben tapped: the chat with Ben (MeshowIMDetailActivity) sends through the
 * IM stand-in (signed in with the app's sign-in) and lists the chat on the message tab as a
 * friend's, and its setting button opens the chat's settings (ImSettingPopup). Ben's message to
 * Ana (sent as Ben through the IM stand-in) shows in the open chat, or on the message tab with its
 * unread count until the chat is opened. Who is a stranger is the server's stranger sessions: Chen,
 * Ana's friend whom she does not follow, has a row of his own; Dara (a session) and a user who
 * writes first, whom Ana neither follows nor has as a friend, are under the strangers' row.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<FriendsListActivity> friends;
    private ActivityController<MeshowIMDetailActivity> chat;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        // an earlier test's IM sign-in is not this one's
        TIMManager.getInstance().logout();
    }

    @After
    public void tearDown() {
        if (chat != null) chat.pause().stop().destroy();
        if (friends != null) friends.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        for (String peer : new String[]{"10002", "10003", "10004", "10005"}) {
            TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, peer);
        }
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    private MeshowIMDetailActivity openChatWithBen() {
        main = AppStartHelper.startMain(10001, "Ana");
        AppStartHelper.openMessageTab(main.get());
        main.get().findViewById(R.id.kk_frag_message_list_friend).performClick();
        Intent list = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(FriendsListActivity.class.getName(), list.getComponent().getClassName());

        friends = Robolectric.buildActivity(FriendsListActivity.class, list).setup();
        RecyclerView rows = friends.get().findViewById(R.id.kk_friends_list_rv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        TestSession.waitFor(() -> adapter.getData().size() == 2);
        AppStartHelper.layOut(rows);
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(friends.get()).getNextStartedActivity();
        assertEquals(MeshowIMDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("10002", open.getStringExtra("identify"));

        chat = Robolectric.buildActivity(MeshowIMDetailActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return chat.get();
    }

    @Test
    public void aMessageToAFriendIsSentAndTheChatListedAsAFriends() {
        MeshowIMDetailActivity screen = openChatWithBen();
        ((EditText) screen.findViewById(R.id.input)).setText("Hello Ben");
        screen.findViewById(R.id.send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Hello Ben", TIMManager.getInstance().getConversation(TIMConversationType.C2C, "10002").getLastMsg().getText());
        assertEquals("", ((EditText) screen.findViewById(R.id.input)).getText().toString());
        // the row is sent (the IM sign-in ran after the app's): no failed mark
        ChatMessage sent = null;
        for (ChatMessage row : ((BaseGroupPanel) ((ListView) screen.findViewById(R.id.listView)).getAdapter()).getMessages()) {
            if ("Hello Ben".contentEquals(row.getContent())) sent = row;
        }
        assertNotNull(sent);
        assertFalse(sent.isSendFailed());

        // back on the message tab: Ben, whom Ana follows, has a row of his own, not under the strangers
        chat.pause().stop().destroy();
        chat = null;
        main.pause().resume();
        ConversationAdapter conversations = (ConversationAdapter) ((RecyclerView) main.get().findViewById(R.id.kk_frag_message_rv)).getAdapter();
        TestSession.waitFor(() -> friendsChat(conversations) != null);
        assertNotNull(friendsChat(conversations));
        assertEquals("Hello Ben", friendsChat(conversations).getConversation().lastMessage);
        for (IMConversationItem item : conversations.getData()) assertNotEquals(1, item.getItemType());
    }

    @Test
    public void aWideCharacterThatWouldPassTheMessageLimitIsNotTaken() {
        MeshowIMDetailActivity screen = openChatWithBen();
        EditText input = screen.findViewById(R.id.input);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 239; i++) text.append('a');
        input.setText(text);
        // 239 of the 240 allowed: an ideograph weighs 2 and does not fit
        input.getText().append("\u4e2d");
        assertEquals(text.toString(), input.getText().toString());
    }

    @Test
    public void bensMessageShowsInTheOpenChat() {
        MeshowIMDetailActivity screen = openChatWithBen();
        TIMManager.getInstance().sendAs("10002", "10001", "Hi Ana");
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = screen.findViewById(R.id.listView);
        AppStartHelper.layOut(screen.getWindow().getDecorView());
        assertTrue(shows(rows, "Hi Ana"));
    }

    @Test
    public void bensMessageShowsOnTheMessageTabWithItsCountUntilOpened() {
        main = AppStartHelper.startMain(10001, "Ana");
        AppStartHelper.openMessageTab(main.get());
        RecyclerView list = main.get().findViewById(R.id.kk_frag_message_rv);
        ConversationAdapter conversations = (ConversationAdapter) list.getAdapter();
        // the notice boxes are listed before Ben writes
        TestSession.waitFor(() -> conversations.getData().size() == 3);
        assertEquals(3, conversations.getData().size());
        TIMManager.getInstance().sendAs("10002", "10001", "Hi Ana");
        TestSession.waitFor(() -> friendsChat(conversations) != null);
        assertNotNull(friendsChat(conversations));
        View row = rowOf(list, conversations);
        assertTrue(shows(row, "Hi Ana"));
        TextView count = row.findViewById(R.id.kk_item_msg_list_custom_count);
        assertTrue(count.isShown());
        assertEquals("1", count.getText().toString());

        row.performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("10002", open.getStringExtra("identify"));
        chat = Robolectric.buildActivity(MeshowIMDetailActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        chat.pause().stop().destroy();
        chat = null;
        main.pause().resume();
        TestSession.waitFor(() -> friendsChat(conversations) != null && friendsChat(conversations).getConversation().unReadNum == 0);
        assertFalse(rowOf(list, conversations).findViewById(R.id.kk_item_msg_list_custom_count).isShown());
    }

    @Test
    public void aFriendsMessageHasItsRowAndStrangersAreUnderStrangers() {
        // Eli: a new user whom Ana neither follows nor has as a friend, with no stranger session yet
        JsonObject eli = new JsonObject();
        eli.addProperty("userId", 10005);
        eli.addProperty("nickname", "Eli");
        synchronized (server.store()) {
            server.store().users.put(10005L, eli);
        }
        main = AppStartHelper.startMain(10001, "Ana");
        AppStartHelper.openMessageTab(main.get());
        RecyclerView list = main.get().findViewById(R.id.kk_frag_message_rv);
        ConversationAdapter conversations = (ConversationAdapter) list.getAdapter();
        TestSession.waitFor(() -> conversations.getData().size() == 3);
        // Eli writes first (each message loads the stranger sessions again), then Dara, who has a
        // stranger session, then Chen, Ana's friend, whom she does not follow
        TIMManager.getInstance().sendAs("10005", "10001", "Eli says hi");
        TIMManager.getInstance().sendAs("10004", "10001", "Dara says hi");
        TIMManager.getInstance().sendAs("10003", "10001", "Chen: are you there?");
        TestSession.waitFor(() -> chatOf(conversations, 0, "10003") != null && chatOf(conversations, 1, null) != null
                && chatOf(conversations, 0, "10004") == null && chatOf(conversations, 0, "10005") == null);
        assertNotNull("no row for Chen", chatOf(conversations, 0, "10003"));
        assertNull(chatOf(conversations, 0, "10005"));
        View row = rowOf(list, conversations, chatOf(conversations, 0, "10003"));
        assertTrue(shows(row, "Chen: are you there?"));
        assertEquals("1", ((TextView) row.findViewById(R.id.kk_item_msg_list_custom_count)).getText().toString());

        row.performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("10003", open.getStringExtra("identify"));
        chat = Robolectric.buildActivity(MeshowIMDetailActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<ChatMessage> lines = ((BaseGroupPanel) ((ListView) chat.get().findViewById(R.id.listView)).getAdapter()).getMessages();
        assertEquals("Chen: are you there?", lines.get(0).getContent().toString());
        for (ChatMessage line : lines) assertFalse(line instanceof BlockTipMessage);
        chat.pause().stop().destroy();
        chat = null;

        main.pause().resume();
        rowOf(list, conversations, chatOf(conversations, 1, null)).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(IMStrangerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<IMStrangerActivity> strangers = Robolectric.buildActivity(IMStrangerActivity.class, started).setup();
        SimpleConversationAdapter rows = (SimpleConversationAdapter) ((RecyclerView) strangers.get().findViewById(R.id.kk_msg_stranger_rv)).getAdapter();
        TestSession.waitFor(() -> rows.getData().size() == 2);
        Set<String> listed = new HashSet<>();
        for (IMConversationItem item : rows.getData()) listed.add(item.getConversation().identify + ": " + item.getConversation().lastMessage);
        assertEquals(new HashSet<>(Arrays.asList("10004: Dara says hi", "10005: Eli says hi")), listed);
        strangers.pause().stop().destroy();
    }

    /** The row of the item on the message tab, laid out. */
    private static View rowOf(RecyclerView list, ConversationAdapter conversations, IMConversationItem item) {
        AppStartHelper.layOut(list);
        return list.getChildAt(conversations.getData().indexOf(item));
    }

    /** The tab's row of this type (0 a user's chat, 1 the strangers) for the peer (any when null). */
    private static IMConversationItem chatOf(ConversationAdapter conversations, int type, String peer) {
        for (IMConversationItem item : conversations.getData()) {
            if (item.getItemType() == type && (peer == null || peer.equals(item.getConversation().identify))) return item;
        }
        return null;
    }

    /** Ben's row on the message tab, laid out. */
    private static View rowOf(RecyclerView list, ConversationAdapter conversations) {
        return rowOf(list, conversations, friendsChat(conversations));
    }

    /** Whether a text view under root shows exactly this text. */
    private static boolean shows(View root, String text) {
        TextView found = GoldTaskActivityTest.find(root, text);
        return found != null && found.isShown();
    }

    private static IMConversationItem friendsChat(ConversationAdapter conversations) {
        return chatOf(conversations, 0, "10002");
    }

    @Test
    public void theSettingButtonOpensTheChatSettings() {
        MeshowIMDetailActivity screen = openChatWithBen();
        screen.findViewById(R.id.right_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.kk_im_setting_block));
    }

    @Test
    public void theMenusRoomRowOpensTheFriendsRoom() {
        MeshowIMDetailActivity screen = openChatWithBen();
        // the menu takes Ben's profile as the chat has it once its request came back: until then its
        // row does nothing, and the user closes the menu and opens it again
        TestSession.waitFor(() -> {
            screen.findViewById(R.id.right_bt).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            menu.findViewById(R.id.kk_im_setting_open).performClick();
            if (shadowOf(screen).peekNextStartedActivity() != null) return true;
            menu.findViewById(R.id.kk_im_setting_cancel).performClick();
            return false;
        });
        Intent room = shadowOf(screen).getNextStartedActivity();
        assertNotNull(room);
        assertEquals(10002L, room.getLongExtra("roomId", 0));
        assertEquals(9, room.getIntExtra("roomSource", 0));
    }
}
