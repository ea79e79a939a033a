package com.galmeto.meshow.dynamic;

import static com.galmeto.meshow.TestSession.waitFor;
import static com.galmeto.meshow.goldtask.GoldTaskActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.fcm.MyFirebaseMessagingServiceTest;
import com.galmeto.meshow.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * A moment's push while the main screen is up: the push receiver opens the moment screen, which
 * shows the moment from the stand-in in its detail dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicBlankActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        CommonSetting.getInstance().setFirstInRoom(true);
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    /** The text on a dialog that shows (the main screen may show dialogs of its own). */
    private static TextView onDialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView found = dialog.isShowing() ? shown(dialog.getWindow().getDecorView(), text) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aMomentPushOpensTheMoment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        MyFirebaseMessagingServiceTest.deliver("{\"type\":\"dynamic\",\"isNotification\":true,\"dynamicId\":601}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DynamicBlankActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(DynamicBlankActivity.class, opened).setup();
        // the detail's moment, under its topic
        waitFor(() -> onDialog("#Evening songs#My first moment") != null);
        assertNotNull(onDialog("#Evening songs#My first moment"));
    }
}
