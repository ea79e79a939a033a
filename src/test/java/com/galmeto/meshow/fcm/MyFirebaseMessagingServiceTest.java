/*
 * Tests MyFirebaseMessagingService as Firebase would reach it. deliver looks the service up in the
 * manifest by the MESSAGING_EVENT action and hands it a message whose "data" key holds the push's
 * JSON. The first test reads the topic notification and the intent its tap would fire. The second
 * sends a chat push whose avatar URL points at the local server and then a topic push, and both
 * notifications must end up shown. deliver is public and static, so other tests (such as
 * DynamicBlankActivityTest) can use it to push a message.
 */
package com.galmeto.meshow.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.TransActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

/**
 * The push service that the manifest names for Firebase's messages: a message reaches it, it
 * shows the message's notification, and a tap on it opens the push screen (TransActivity) with the
 * message's data.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server answers the avatar URL of the chat push in the second test.
        server = StandInServer.start(0).useInApp();
    }

    @After
    public void tearDown() {
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
    }

    /** Firebase hands a message to the service that takes MESSAGING_EVENT in the manifest. */
    public static void deliver(String data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // There must be exactly one service for the action in the app's own package, or the lookup
        // is ambiguous.
        assertEquals(1, found.size());
        Class<?> service = Class.forName(found.get(0).serviceInfo.name);
        // The class named in the manifest is loaded and compared, so a manifest that names a
        // different service fails here.
        assertEquals(MyFirebaseMessagingService.class, service);
        // setupService creates and starts a new service instance on each call to deliver.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("fcm", Collections.singletonMap("data", data), null));
    }

    @Test
    public void aTopicPushShowsItsNotificationThatOpensThePushScreen() throws Exception {
        deliver("{\"type\":\"topic\",\"topicId\":77,\"topicName\":\"music\",\"title\":\"Music\",\"msg\":\"Join the talk\"}");

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the push type as tag and the topicId as id, here
        // "topic" and 77.
        Notification shown = shadowOf(manager).getNotification("topic", 77);
        assertNotNull("no notification", shown);
        assertEquals("Music", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Join the talk", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the intent held inside the notification's PendingIntent, which is
        // what a tap would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(TransActivity.class.getName(), tap.getComponent().getClassName());
        // The whole push is carried to TransActivity as a NotifyInfo under "mesObject".
        NotifyInfo push = (NotifyInfo) tap.getSerializableExtra("mesObject");
        assertEquals("topic", push.notifyType);
        assertEquals(77, push.topicId);
    }

    @Test
    public void aChatPushWhoseAvatarIsStillLoadingKeepsItsNotificationWhenAnotherPushComes() throws Exception {
        // Both messages go to the same service instance.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("fcm", Collections.singletonMap("data",
                "{\"type\":\"immsg\",\"roomId\":501,\"roomName\":\"Night Owls\",\"senderName\":\"Ben\","
                        + "\"content\":\"Hi\",\"portrait\":\"" + server.baseUrl() + "/ben.png\"}"), null));
        service.onMessageReceived(new RemoteMessage("fcm", Collections.singletonMap("data",
                "{\"type\":\"topic\",\"topicId\":77,\"title\":\"Music\",\"msg\":\"Join the talk\"}"), null));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The chat notification's id is the hash of the room id as a string. For "501" that is
        // 53·961 + 48·31 + 49 = 52470.
        int chatId = "501".hashCode();
        // The chat notification appears only once its avatar load finishes, so the test polls. The
        // topic notification must still be there afterwards.
        TestSession.waitFor(() -> shadowOf(manager).getNotification("immsg", chatId) != null);
        assertNotNull("no chat notification", shadowOf(manager).getNotification("immsg", chatId));
        assertEquals("Music", shadowOf(manager).getNotification("topic", 77).extras
                .getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
