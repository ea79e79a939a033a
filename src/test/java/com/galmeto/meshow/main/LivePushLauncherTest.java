package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import android.widget.PopupWindow;

import standin.server.StandInServer;

/**
 * Going live as the main screen's start-live button does it (MainActivity: a LivePushLauncher on
 * the root view, transitions on, startLive): the launcher asks the stand-in server for the user's
 * talent sign state. The agreement and the push room, reached from the main screen itself, are in
 * AgreementDialogTest and MainActivityTest; here, the other answers: a guest, a user the server
 * refuses and a server that can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class LivePushLauncherTest {
    private StandInServer server;
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        CommonSetting.getInstance().setFirstInRoom(true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        CommonSetting.resetSession();
    }

    /** A screen laid out as the main screen's root: the start-live button inside the root view. */
    private Activity startMainAs(long userId) {
        CommonSetting.getInstance().setUserId(userId);
        CommonSetting.getInstance().setToken("token-" + userId);
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        RelativeLayout rootView = new RelativeLayout(activity);
        ImageView startLiveButton = new ImageView(activity);
        startLiveButton.setId(R.id.kk_start_live);
        rootView.addView(startLiveButton);
        activity.setContentView(rootView);
        LivePushLauncher liveStarter = new LivePushLauncher(activity, rootView);
        startLiveButton.setOnClickListener(v -> {
            liveStarter.setUseTransition(true);
            liveStarter.startLive();
        });
        return activity;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks the start-live button and waits for the launcher to act on the server's answer. */
    private void goLive(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.kk_start_live).performClick();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && latestPopup() == null
                && shadowOf(activity).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The transition runs before the push room starts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void guestIsSentToLogin() throws Exception {
        Activity activity = startMainAs(0);
        goLive(activity);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.galmeto.meshow.account.UserLogin", started.getComponent().getClassName());
        assertNull(latestPopup());
    }

    @Test
    public void userTheServerRefusesIsSentToLogin() throws Exception {
        Activity activity = startMainAs(99999);
        goLive(activity);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.galmeto.meshow.account.UserLogin", started.getComponent().getClassName());
        assertNull(latestPopup());
    }

    @Test
    public void unreachableServerShowsTheErrorAndOpensNothing() throws Exception {
        Activity activity = startMainAs(10002);
        // A local port that nothing listens on.
        int closedPort;
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        String served = System.getProperty("meshow.server");
        System.setProperty("meshow.server", "http://127.0.0.1:" + closedPort);
        try {
            activity.findViewById(R.id.kk_start_live).performClick();
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end && ShadowToast.getLatestToast() == null) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } finally {
            System.setProperty("meshow.server", served);
        }
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(latestPopup());
    }
}
