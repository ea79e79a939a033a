/*
 * Tests the comment pop-up, starting from a seeded StandInServer: one news item for user 10003,
 * comments switched on, and a signed-in user. The test starts the main screen and delivers a topic
 * push through MyFirebaseMessagingServiceTest.deliver. It follows the notification's content
 * intent through TransActivity to TopicActivity. It then finds a comment button in the topic's
 * list, opens the CommentPopupWindow, sends text, and checks both the comment stored on the server
 * and that the pop-up closes.
 */
package com.galmeto.meshow.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.fcm.MyFirebaseMessagingServiceTest;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.TransActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.server.StandInServer;
import standin.server.parts.RoomDataAnswers;

/**
 * The comment pop-up, as a topic's moment opens it: a topic push tapped while the main screen
 * runs opens the topic, whose moments come from the stand-in server; a moment's comment button
 * shows the pop-up, and the comment typed there is sent to the server and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentPopupWindowTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        // One moment, newsId 701, under the topic "Evening songs", the same name the push carries;
        // the sent comment is later looked up by 701.
        JsonArray news = JsonParser.parseString("[{\"newsId\":701,\"content\":\"Tonight's song\",\"topic\":\"Evening songs\","
                + "\"publishedTime\":1900000000000}]").getAsJsonArray();
        // The server is already running here, so the seed data is changed under the store's
        // monitor.
        synchronized (server.store()) {
            server.store().users.get(10003L).add("newsList", news);
            // comments are on in the app's config
            server.store().config.getAsJsonObject("appConfig").addProperty("comment_switch", 1);
        }
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        // main stays null if the test failed before building it.
        if (main != null) {
            main.pause().stop().destroy();
        }
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void aMomentsCommentButtonShowsThePopupThatSendsTheComment() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MyFirebaseMessagingServiceTest.deliver("{\"type\":\"topic\",\"topicId\":301,\"topicName\":\"Evening songs\",\"msg\":\"Sing\"}");
        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Shadowing the PendingIntent gives back the Intent it wraps without sending it;
        // notification 0 is the push just delivered.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        TransActivity push = Robolectric.buildActivity(TransActivity.class, tap).setup().get();
        // TransActivity only passes the tap on, so its next started intent must name
        // TopicActivity.
        Intent opened = shadowOf(push).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), opened.getComponent().getClassName());
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, opened).setup().get();

        ListView list = topic.findViewById(R.id.list_view);
        // A one-element array, because the lambda cannot assign a local variable.
        View[] button = new View[1];
        TestSession.waitFor(() -> {
            // Each pass rebuilds the rows from the adapter, with null as convertView, and stops at
            // the first row that has the button; the adapter may still be null before the moments
            // load.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() && button[0] == null; i++) {
                button[0] = list.getAdapter().getView(i, null, list).findViewById(R.id.complaints_btn);
            }
            return button[0] != null;
        });
        assertNotNull("the topic shows no moment", button[0]);
        // the push set the app up, whose config (comments on) comes from the stand-in on a thread of its own
        TestSession.waitFor(() -> LocalSettings.getInstance().getAppConfig().getCommentSwitch() == 1);
        button[0].performClick();
        // The pop-up is taken from the application's shadow, which tracks the latest PopupWindow
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof CommentPopupWindow);
        assertTrue(popup.isShowing());

        ((EditText) popup.getContentView().findViewById(R.id.comment_edit)).setText("Sing it again");
        popup.getContentView().findViewById(R.id.add_comment).performClick();
        // The comment reaches the server over the network, so the test waits until one is stored
        // for 701; the checks that follow require exactly one, with the typed text and the
        // signed-in user 10001.
        TestSession.waitFor(() -> !RoomDataAnswers.newsComments(server.store(), 701).isEmpty());
        List<JsonObject> sent = RoomDataAnswers.newsComments(server.store(), 701);
        assertEquals(1, sent.size());
        assertEquals("Sing it again", sent.get(0).get("content").getAsString());
        assertEquals(10001, sent.get(0).get("userId").getAsLong());
        // The pop-up closes only after sending, so the test waits for it rather than checking at
        // once.
        TestSession.waitFor(() -> !popup.isShowing());
        assertFalse(popup.isShowing());
    }
}
