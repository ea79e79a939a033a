/*
 * Drives PhoneReceiver directly with phone broadcasts under Robolectric and watches what
 * CallbackManager delivers to a callback registered under the tag "VideoLive". The first test
 * grants READ_PHONE_STATE, sends the phone-state broadcast, then sets the shadow TelephonyManager
 * to ringing and runs the main looper. It expects the last item to be a CallMessage of type -65514
 * holding that state. The second test sends the outgoing-call action and expects nothing after a
 * later state change.
 */
package com.galmeto.kkcommon.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * After a phone broadcast, each call state change reaches the room's "VideoLive" callbacks as
 * message -65514 with the state; an outgoing call broadcast starts no watching.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class PhoneReceiverTest {
    /**
     * Filled on the main looper by the registered callback. JUnit makes a new test instance per
     * test, so each test starts with an empty list.
     */
    private final List<ResponseParser> received = new ArrayList<>();
    private String id;

    @After
    public void tearDown() {
        // Null only if a test failed before registering its callback.
        if (id != null) {
            CallbackManager.getInstance().unregister(id);
        }
    }

    @Test
    public void callStateReachesTheLiveRoom() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        id = CallbackManager.getInstance().registerWithTag(received::add, "VideoLive");
        new PhoneReceiver().onReceive(context, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The state changes after onReceive has returned, so a message can only come from a
        // listener the receiver left in place. "123" is passed as the incoming number.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        shadowOf(Looper.getMainLooper()).idle();

        // Asks for at least one message, not exactly one, and checks only the last, so earlier
        // deliveries do not fail the test.
        assertTrue(received.size() >= 1);
        CallMessage last = (CallMessage) received.get(received.size() - 1);
        assertEquals(-65514, last.getType());
        assertEquals(TelephonyManager.CALL_STATE_RINGING, last.getCallState());
    }

    @Test
    public void outgoingCallStartsNoWatching() {
        Context context = RuntimeEnvironment.getApplication();
        id = CallbackManager.getInstance().registerWithTag(received::add, "VideoLive");
        new PhoneReceiver().onReceive(context, new Intent("android.intent.action.NEW_OUTGOING_CALL"));
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A change like this would be reported if the outgoing-call broadcast had started
        // watching, so the list must stay empty.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "123");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
    }
}
