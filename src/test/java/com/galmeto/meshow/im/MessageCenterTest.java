/*
 * Robolectric tests of the main screen's message tab for user 10001, run against a StandInServer
 * and an IM conversation with user 10004 that setUp opens with one text message before the app
 * starts. openMessageTab starts the main screen, switches to the message tab and waits for its
 * four rows; the tests then check the row order and open the stranger list from the first row. The
 * second test points the API client at a closed port for the stranger list's first load, restores
 * the server in a finally block, and taps retry. tearDown deletes the conversation and stops the
 * server, so each test starts from the same data.
 */
package com.galmeto.meshow.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.im.activity.IMStrangerActivity;
import com.galmeto.meshow.im.adapter.ConversationAdapter;
import com.galmeto.meshow.im.adapter.SimpleConversationAdapter;
import com.galmeto.meshow.im.bean.IMConversationItem;
import com.galmeto.meshow.main.MainActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The message tab of the main screen (MessageListFragment) for Ana, who has a chat with Dara, a
 * stranger, in the IM stand-in: it lists her notice boxes from the stand-in server and one row
 * for the strangers, newest first; that row opens the stranger list (IMStrangerActivity), which
 * shows the stranger sessions the server keeps; a long press clears a box.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    /**
     * Started fresh for each test; a test may point the API client away from it and must point it
     * back.
     */
    private StandInServer server;
    /**
     * Only the main screen is kept here; each stranger-list controller is destroyed inside its own
     * test.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        // The message is sent before the app starts, so the C2C conversation with 10004 already
        // exists when the message tab loads; no send callback is needed.
        TIMMessage hi = new TIMMessage();
        hi.setText("Hi Dara");
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "10004").sendMessage(hi, null);
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        // Removes the conversation and its local messages so the next test's setUp starts from
        // exactly one message.
        TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, "10004");
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    private ConversationAdapter openMessageTab() {
        main = AppStartHelper.startMain(10001, "Ana");
        AppStartHelper.openMessageTab(main.get());
        RecyclerView list = main.get().findViewById(R.id.kk_frag_message_rv);
        ConversationAdapter adapter = (ConversationAdapter) list.getAdapter();
        // Four rows: the strangers' row plus the three notice boxes the server returns.
        TestSession.waitFor(() -> adapter.getData().size() == 4);
        return adapter;
    }

    /**
     * Reduces rows to their item types, so the row order can be asserted as one string such as
     * "[1, 6, 2, 3]".
     */
    private static List<Integer> types(List<IMConversationItem> items) {
        List<Integer> types = new ArrayList<>();
        for (IMConversationItem item : items) types.add(item.getItemType());
        return types;
    }

    @Test
    public void theTabListsTheBoxesAndTheStrangersAndOpensTheStrangerList() {
        ConversationAdapter adapter = openMessageTab();
        // the strangers' chat is the newest, then the comments box, the notices and the talent assistant
        assertEquals("[1, 6, 2, 3]", types(adapter.getData()).toString());
        // The strangers' row shows the newest message, the one setUp sent.
        assertEquals("Hi Dara", adapter.getItem(0).getConversation().lastMessage);
        assertEquals("Ben commented on your moment", adapter.getItem(1).getConversation().lastMessage);
        // The third row, the notices box, carries an unread count of 2 from the server.
        assertEquals(2, adapter.getItem(2).getConversation().unReadNum);

        RecyclerView list = main.get().findViewById(R.id.kk_frag_message_rv);
        // Layout creates the row views, so getChildAt(0) is the strangers' row.
        AppStartHelper.layOut(list);
        View strangers = list.getChildAt(0);
        assertEquals(main.get().getString(R.string.kk_message_stranger_title),
                ((TextView) strangers.findViewById(R.id.kk_item_msg_list_custom_title)).getText().toString());
        strangers.performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(IMStrangerActivity.class.getName(), started.getComponent().getClassName());

        // Built from the intent the row started; its list loads the stranger sessions from the
        // server asynchronously.
        ActivityController<IMStrangerActivity> stranger = Robolectric.buildActivity(IMStrangerActivity.class, started).setup();
        RecyclerView rows = stranger.get().findViewById(R.id.kk_msg_stranger_rv);
        SimpleConversationAdapter strangerAdapter = (SimpleConversationAdapter) rows.getAdapter();
        TestSession.waitFor(() -> !strangerAdapter.getData().isEmpty());
        // Exactly one stranger session, with 10004, and its last message is the one from setUp.
        assertEquals(1, strangerAdapter.getData().size());
        assertEquals("10004", strangerAdapter.getItem(0).getConversation().identify);
        assertEquals("Hi Dara", strangerAdapter.getItem(0).getConversation().lastMessage);
        // Destroyed here because tearDown only closes the main screen.
        stranger.pause().stop().destroy();
    }

    @Test
    public void theStrangerListLoadedByARetryStopsSpinning() throws Exception {
        openMessageTab();
        RecyclerView list = main.get().findViewById(R.id.kk_frag_message_rv);
        AppStartHelper.layOut(list);
        // Row 0 is the strangers' row; its intent is kept and the activity is built only after the
        // server is switched below.
        list.getChildAt(0).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        // the first load meets a server that nothing answers on: the list offers a retry
        int closedPort;
        // Binds a free port and closes it when the try ends, so nothing listens there and the
        // first load fails to connect.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        // changeServer must follow the property change so the client is rebuilt against the closed
        // port.
        System.setProperty("meshow.server", "http://127.0.0.1:" + closedPort);
        KkApiClient.getInstance().changeServer();
        ActivityController<IMStrangerActivity> stranger;
        RecyclerView rows;
        try {
            stranger = Robolectric.buildActivity(IMStrangerActivity.class, started).setup();
            rows = stranger.get().findViewById(R.id.kk_msg_stranger_rv);
            // Lays the list out on each poll, because the retry view sits inside the list's
            // loading view and is found only after layout.
            TestSession.waitFor(() -> {
                AppStartHelper.layOut(rows);
                View retry = rows.findViewById(R.id.loading_retry);
                return retry != null && retry.getVisibility() == View.VISIBLE;
            });
        } finally {
            // Restores the real server even if the wait fails, so the retry and later tests reach
            // it.
            server.useInApp();
            KkApiClient.getInstance().changeServer();
        }
        // The retry loads the list again, now against the restored server.
        rows.findViewById(R.id.loading_retry).performClick();
        SimpleConversationAdapter strangerAdapter = (SimpleConversationAdapter) rows.getAdapter();
        TestSession.waitFor(() -> !strangerAdapter.getData().isEmpty());
        assertEquals("10004", strangerAdapter.getItem(0).getConversation().identify);
        // The spinner must stop once the retried load has filled the list.
        assertFalse(((SwipeRefreshLayout) stranger.get().findViewById(R.id.kk_msg_stranger_refresh)).isRefreshing());
        stranger.pause().stop().destroy();
    }
}
