/*
 * Drives MainActivity's start-live button for user 10001, who has not signed the live agreement,
 * and checks the popup that follows. The agree button is enabled only once the check box is
 * ticked. Agreeing must be recorded in the StandInServer's store before KKPushRoomActivity is
 * started. setUp sets both an id and a token, which together mark the user as logged in, and
 * tearDown destroys the main screen, stops the server and resets the session.
 */
package com.galmeto.kkcommon.apply.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.meshow.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The live agreement, as the app shows it before a first broadcast: on the main screen of a user
 * who has not signed (MainActivity's start-live button, LivePushLauncher asking the stand-in
 * server), the talent agreement opens with its title and check box; the agree button waits for
 * the check box; agreeing is sent to the stand-in server, which records it, and the push room
 * opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementDialogTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        CommonSetting.getInstance().setFirstInRoom(true);
        CommonSetting.getInstance().setUserId(10001);
        CommonSetting.getInstance().setToken("token-10001");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        CommonSetting.resetSession();
    }

    /**
     * Polls for up to 30 seconds. Each pass advances the paused main looper by 50 ms, running any
     * tasks that come due, then sleeps 20 ms so server replies on other threads can arrive. On
     * timeout it returns without error, leaving the following asserts to fail.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void agreeingIsSentAndOpensThePushRoom() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(com.galmeto.future.R.id.kk_start_live).performClick();
        // Waits because the popup is shown asynchronously after the click, not during
        // performClick.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());

        PopupWindow popup = latestPopup();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals(activity.getString(R.string.kk_Talent_Agreement),
                ((TextView) content.findViewById(R.id.kk_title_text)).getText().toString());
        Button agree = content.findViewById(R.id.kk_live_agreement_btn);
        CheckBox check = content.findViewById(R.id.kk_live_agreement_checkbox);
        assertEquals(activity.getString(R.string.kk_Agree_to_Agreement), check.getText().toString());
        // The agree button stays disabled until the check box is ticked, then becomes enabled.
        assertFalse(agree.isEnabled());
        check.setChecked(true);
        assertTrue(agree.isEnabled());

        agree.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The server's liveAgreed set holds ids as longs, so 10001L is used for the lookup.
        assertTrue(server.store().liveAgreed.contains(10001L));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(KKPushRoomActivity.class.getName(), started.getComponent().getClassName());
    }
}
