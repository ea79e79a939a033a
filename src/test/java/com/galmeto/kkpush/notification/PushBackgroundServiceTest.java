/*
 * Starts PushBackgroundService under Robolectric with the global "need_pushing_background" value
 * set one way or the other, then checks the foreground notification and whether the service
 * stopped itself. Every test goes through start, which writes the flag before the service is
 * created and started, so the start command sees the value the test chose. Each test destroys its
 * controller at the end.
 */
package com.galmeto.kkpush.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkpush.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

/**
 * The push room starts PushBackgroundService when the broadcaster leaves the app while live: the
 * service goes to the foreground with the "you are live" notification, and keeps running only
 * while the room has asked to keep pushing in the background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class PushBackgroundServiceTest {

    private ServiceController<PushBackgroundService> start(boolean pushingInBackground) {
        // The value has to be in place before create and startCommand run, because start hands
        // back a service that has already started; setting it afterwards would be too late for the
        // start command.
        KKCommonApplication.getInstance().putGlobalValue("need_pushing_background", pushingInBackground);
        // startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(PushBackgroundService.class).create().startCommand(0, 1);
    }

    @Test
    public void goesForegroundWithTheLiveNotificationAndKeepsRunningWhilePushing() {
        ServiceController<PushBackgroundService> controller = start(true);
        ShadowService service = shadowOf(controller.get());

        Notification notification = service.getLastForegroundNotification();
        assertNotNull(notification);
        // The title is read from the notification extras and compared with the resource string
        // itself, so the check follows whatever text backgound_living_title holds.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.backgound_living_title),
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertFalse(service.isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void stopsItselfWhenTheRoomDoesNotPushInTheBackground() {
        ServiceController<PushBackgroundService> controller = start(false);

        // Even when it stops at once, the service first goes to the foreground, so a notification
        // is still recorded.
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void stopsWhenThePushRoomFinishes() {
        ServiceController<PushBackgroundService> controller = start(true);

        // BaseKKPushRoom.stopBackgroundPushService posts this event.
        EventBusHelper.postCustomEvent(new CustomEvent<>(-65389));
        // Idling the main looper runs any work the post queued there before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }
}
