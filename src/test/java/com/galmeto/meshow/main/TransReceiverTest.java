package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.meshow.MeshowApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The receiver that MeshowApp registers once it is set up: a tapped push arrives as a broadcast,
 * and while no main screen runs the app is started from its splash with the push handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class TransReceiverTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
    }

    @After
    public void tearDown() {
        // The app's own shutdown stops what its set-up started (the status monitor, the receivers).
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
    }

    @Test
    public void aPushWhileTheAppIsClosedStartsTheSplashWithIt() {
        Application app = RuntimeEnvironment.getApplication();
        // As the splash does once the user has allowed what it asks for.
        ((MeshowApp) app).initialize(app);
        shadowOf(Looper.getMainLooper()).idle();

        NotifyInfo push = new NotifyInfo();
        push.type = "topic";
        push.topicId = 77;
        push.topicName = "music";
        Intent broadcast = new Intent(app.getPackageName() + "meshow.TransReceiver");
        broadcast.putExtra("mesObject", push);
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started", started);
        assertEquals(LoadingNew.class.getName(), started.getComponent().getClassName());
        NotifyInfo handedOn = (NotifyInfo) started.getSerializableExtra("mesObject");
        assertEquals(77, handedOn.topicId);
        assertTrue(started.getBooleanExtra("networkTip", false));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aLaunchPushStartsTheAppWithoutHandingItOn() {
        Application app = RuntimeEnvironment.getApplication();
        ((MeshowApp) app).initialize(app);
        shadowOf(Looper.getMainLooper()).idle();

        NotifyInfo push = new NotifyInfo();
        push.type = "launch";
        Intent broadcast = new Intent(app.getPackageName() + "meshow.TransReceiver");
        broadcast.putExtra("mesObject", push);
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started", started);
        assertEquals(LoadingNew.class.getName(), started.getComponent().getClassName());
        assertNull(started.getSerializableExtra("mesObject"));
    }
}
