/*
 * Checks the screen bookkeeping of KKCommonApplication using two bare activities. The top activity
 * and the isAppInBackground flag follow Robolectric controllers through their lifecycle states.
 * putObject and getExtra hand over a value once, and a connectivity broadcast reaches an
 * EventManager listener only between initCommon and releaseCommon. All three tests use the single
 * instance from getInstance.
 */
package com.galmeto.kkcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * What the dialogs and jumps rest on: the application knows the screen shown last (the top
 * activity), closes screens by name, tells whether the app is in the background, and hands a value
 * from one screen to the next only once; once the app's init has run the common set-up, each
 * connectivity change reaches the app's listeners, until the app exits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class KKCommonApplicationTest {

    /**
     * Two empty activities give distinct simple class names, so removeActivity can target one of
     * them by name.
     */
    public static class FirstActivity extends Activity {
    }

    public static class SecondActivity extends Activity {
    }

    @Test
    public void topActivityFollowsTheScreensAndClosesByName() {
        KKCommonApplication app = KKCommonApplication.getInstance();
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        assertSame(first.get(), app.getTopActivity());
        assertFalse(KKCommonApplication.isAppInBackground);

        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class).setup();
        assertSame(second.get(), app.getTopActivity());

        // Closes by simple class name. The second screen is only marked finishing, not destroyed,
        // yet the top activity already falls back to the first.
        app.removeActivity("SecondActivity");
        assertTrue(second.get().isFinishing());
        assertSame(first.get(), app.getTopActivity());
        second.pause().stop().destroy();
        assertFalse(KKCommonApplication.isAppInBackground);

        first.pause().stop();
        // Stopping the last started screen sets the background flag. Destroying it afterwards
        // clears the top activity to null.
        assertTrue(KKCommonApplication.isAppInBackground);
        first.destroy();
        assertNull(app.getTopActivity());
    }

    @Test
    public void extraIsHandedOverOnce() {
        KKCommonApplication app = KKCommonApplication.getInstance();
        Object params = new Object();
        app.putObject("loading_jump", params);
        assertSame(params, app.getExtra("loading_jump"));
        // The second read returns null because getExtra removes the value when it hands it over.
        assertNull(app.getExtra("loading_jump"));

        app.putValue("lucky_gift_id", 7);
        assertEquals(Integer.valueOf(7), app.getIntSetting("lucky_gift_id"));
        // An unknown key reads as 0, not null.
        assertEquals(Integer.valueOf(0), app.getIntSetting("none"));
    }

    @Test
    public void networkChangesReachListenersFromInitUntilExit() {
        KKCommonApplication app = KKCommonApplication.getInstance();
        List<AppMessage> received = new ArrayList<>();
        // Registering returns an id that the finally block uses to unregister. This keeps the
        // listener from outliving the test even when an assertion fails.
        String id = EventManager.getInstance().register(received::add);
        try {
            Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            app.sendBroadcast(change);
            shadowOf(Looper.getMainLooper()).idle();
            // Before initCommon no message arrives, so the broadcast is not passed on.
            assertEquals(0, received.size());

            app.initCommon();
            app.sendBroadcast(change);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, received.size());
            assertEquals(-65467, received.get(0).getMessageType());

            // After releaseCommon, the count stays at 1 when the same broadcast is sent again.
            app.releaseCommon();
            app.sendBroadcast(change);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, received.size());
        } finally {
            EventManager.getInstance().unregister(id);
        }
    }
}
