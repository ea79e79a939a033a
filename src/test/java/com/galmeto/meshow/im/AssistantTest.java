/*
 * Starts the app through AppStartHelper as user 10001 against a freshly started test server, opens
 * the message tab and follows the conversation list into the assistant's messages and then into
 * the coin records. setUp points KkApiClient at the new server before any screen is built.
 * tearDown destroys the screens the test reached, newest first, then exits the app, stops the
 * server and resets the session, so nothing carries into the next test.
 */
package com.galmeto.meshow.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.fillmoney.PayRecordActivity;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.im.activity.IMAssistantActivity;
import com.galmeto.meshow.im.adapter.ConversationAdapter;
import com.galmeto.meshow.im.adapter.ImAssistantAdapter;
import com.galmeto.meshow.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * The talent assistant from the message tab: its row opens the assistant's messages
 * (IMAssistantActivity) from the stand-in, and a message about coins opens the coin records.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
    /**
     * Kept in a field so tearDown can stop it after the test.
     */
    private StandInServer server;
    /**
     * Either controller stays null when the test failed before reaching that screen, which the
     * null checks in tearDown allow for.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<IMAssistantActivity> assistant;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        // Switched after useInApp and before any activity starts, so the app's first requests
        // already go to this server.
        KkApiClient.getInstance().changeServer();
    }

    @After
    public void tearDown() {
        // The assistant is destroyed before main because main started it.
        if (assistant != null) assistant.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void theTalentAssistantListsItsMessagesAndOpensTheCoins() {
        main = AppStartHelper.startMain(10001, "Ana");
        AppStartHelper.openMessageTab(main.get());
        RecyclerView list = main.get().findViewById(R.id.kk_frag_message_rv);
        ConversationAdapter boxes = (ConversationAdapter) list.getAdapter();
        // Three conversation boxes must be in before the list is laid out.
        TestSession.waitFor(() -> boxes.getData().size() == 3);
        // A RecyclerView has no child views until it is laid out, so without this getChildAt would
        // return null.
        AppStartHelper.layOut(list);
        // the notices' box, the comments' box and the talent assistant, the oldest
        list.getChildAt(2).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(IMAssistantActivity.class.getName(), started.getComponent().getClassName());
        // The row passes its type as an int extra with default 0; 11 is the value expected for the
        // assistant's row.
        assertEquals(11, started.getIntExtra("type", 0));

        assistant = Robolectric.buildActivity(IMAssistantActivity.class, started).setup();
        RecyclerView rows = assistant.get().findViewById(R.id.kk_im_assistant_rv);
        ImAssistantAdapter messages = (ImAssistantAdapter) rows.getAdapter();
        // The messages load after setup, so the list is awaited before its first item is read.
        TestSession.waitFor(() -> !messages.getData().isEmpty());
        assertEquals("Coins received", messages.getItem(0).title);
        AppStartHelper.layOut(rows);
        // The click goes to the content view inside the first row, not to the row itself, so that
        // view must carry the click handler.
        View message = rows.getChildAt(0).findViewById(R.id.kk_im_assistant_content_view);
        message.performClick();
        assertEquals(PayRecordActivity.class.getName(), shadowOf(assistant.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
