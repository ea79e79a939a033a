package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.fcm.MyFirebaseMessagingServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.server.StandInServer;

/**
 * The receiver that MeshowApp registers once it is set up: a push of the notification kind that
 * reaches the push service is handed to it as a broadcast (the service sets the app up first when
 * the push wakes it), and while no main screen runs the app is started from its splash with the
 * push handed on.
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

    private static Intent started(String data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app is closed: the push wakes its process, which is not in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        MyFirebaseMessagingServiceTest.deliver(data);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((MeshowApp) app).isInitialized());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started", started);
        assertEquals(LoadingNew.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    @Test
    public void aPushWhileTheAppIsClosedStartsTheSplashWithIt() throws Exception {
        Intent started = started("{\"type\":\"topic\",\"isNotification\":true,\"topicId\":77,\"topicName\":\"music\"}");
        NotifyInfo handedOn = (NotifyInfo) started.getSerializableExtra("mesObject");
        assertEquals(77, handedOn.topicId);
        assertTrue(started.getBooleanExtra("networkTip", false));
    }

    @Test
    public void aLaunchPushStartsTheAppWithoutHandingItOn() throws Exception {
        assertNull(started("{\"type\":\"launch\",\"isNotification\":true}").getSerializableExtra("mesObject"));
    }
}
