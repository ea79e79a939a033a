/*
 * Delivers FCM data through MyFirebaseMessagingServiceTest.deliver, takes the first posted
 * notification, and builds TransActivity from the Intent saved in its content PendingIntent. Each
 * test then checks which activity that screen started and that the screen is finishing. Two tests
 * sign in and start MainActivity first so the app counts as running; the third does neither, so
 * the push goes through LoadingNew.
 */
package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.dynamic.DynamicBlankActivity;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.fcm.MyFirebaseMessagingServiceTest;
import com.galmeto.meshow.struct.TopicInfo;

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
 * The push screen, as a tap on a push's notification opens it: while the main screen runs it
 * opens the screen that the push names at once (a topic push: the topic; a moment's push: the
 * moment's screen) and closes; while the app is closed it starts the app from its splash with the
 * push handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class TransActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        // LoadingNew.loadingLaunched is static and outlives a single test, so it is cleared here.
        // Otherwise a splash launch left by an earlier test could change which screen the push
        // opens.
        LoadingNew.loadingLaunched = false;
    }

    /**
     * onAppExit stops what the app started during the test before the server goes away.
     */
    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    /** The push arrives, and the user taps its notification. */
    private TransActivity tap(String data) throws Exception {
        // deliver posts the notification; get(0) below reads the first one, which in each test is
        // the only push sent.
        MyFirebaseMessagingServiceTest.deliver(data);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // getSavedIntent returns the Intent wrapped in the notification's contentIntent, so the
        // activity starts as a tap would start it.
        return Robolectric.buildActivity(TransActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
    }

    @Test
    public void aTopicPushOpensTheTopicWhileTheAppRuns() throws Exception {
        TestSession.signIn(10001, "Ana");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TransActivity push = tap("{\"type\":\"topic\",\"topicId\":77,\"topicName\":\"music\",\"title\":\"Music\",\"msg\":\"Join\"}");

        Intent next = shadowOf(push).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), next.getComponent().getClassName());
        // The push's topicId 77 arrives as TopicInfo.id, and its topicName "music" arrives as
        // TopicInfo.title, not the push's own "title" field.
        TopicInfo topic = (TopicInfo) next.getSerializableExtra("key_data");
        assertEquals(77, topic.id);
        assertEquals("music", topic.title);
        assertTrue(push.isFinishing());
    }

    @Test
    public void aMomentPushOpensTheMomentsScreenWhileTheAppRuns() throws Exception {
        TestSession.signIn(10001, "Ana");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TransActivity push = tap("{\"type\":\"dynamic\",\"dynamicId\":601,\"title\":\"Ana\",\"msg\":\"A new moment\"}");

        // the moment shows on a screen of its own, which outlives this one
        Intent next = shadowOf(push).getNextStartedActivity();
        assertEquals(DynamicBlankActivity.class.getName(), next.getComponent().getClassName());
        // The push's dynamicId, 601, is handed on as the RoomInfo's ownerId.
        assertEquals(601, ((RoomInfo) next.getSerializableExtra("key_usernews")).ownerId);
        assertTrue(push.isFinishing());
    }

    @Test
    public void aRoomPushWhileTheAppIsClosedStartsTheSplashWithIt() throws Exception {
        // Nobody is signed in and no MainActivity was built, which is what makes the app count as
        // closed here.
        TransActivity push = tap("{\"type\":\"playing\",\"id\":10002,\"roomSource\":9,\"screenType\":2,\"title\":\"Ben\",\"msg\":\"Ben is live\"}");

        Intent next = shadowOf(push).getNextStartedActivity();
        assertEquals(LoadingNew.class.getName(), next.getComponent().getClassName());
        // The whole push travels as a NotifyInfo under "mesObject": its "type" becomes notifyType
        // and its "id", 10002, becomes userId.
        NotifyInfo handedOn = (NotifyInfo) next.getSerializableExtra("mesObject");
        assertEquals("playing", handedOn.notifyType);
        assertEquals(10002, handedOn.userId);
        // The read defaults to false, so a true value proves the extra was set.
        assertTrue(next.getBooleanExtra("networkTip", false));
        assertTrue(push.isFinishing());
    }
}
