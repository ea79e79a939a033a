/*
 * Checks that leaving the foreground is reported. The test launches the splash screen (LoadingNew)
 * with the app's launch intent so the app runs its own set-up. It then registers a CallbackManager
 * listener that records every message type. Finally it makes the shadow ActivityManager report the
 * process as background, and waits for -65483 and a new background time. The static
 * loadingLaunched flag, AppInitializer's background time and the callback registration are shared
 * state, so setUp and tearDown reset or remove them.
 */
package com.galmeto.meshow.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.LoadingNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/**
 * The app-status receiver that MeshowApp registers once the splash has set it up: when the app's
 * process leaves the foreground, the app's status monitor tells it so, and it records the moment
 * and tells the screens (message -65483).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStatusBroadcastReceiverTest {

    private StandInServer server;
    private ActivityController<LoadingNew> splash;
    private String callbackKey;
    /**
     * A thread-safe list, because callbacks may add to it on another thread while the test thread
     * checks it.
     */
    private final List<Integer> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        // A static flag would carry over from an earlier test in the same JVM, so it is cleared
        // before the splash is built.
        LoadingNew.loadingLaunched = false;
    }

    @After
    public void tearDown() {
        // This assumes the test built the splash; tearDown does not check for null.
        splash.pause().stop().destroy();
        // The app's own shutdown stops what its set-up started (the status monitor, the receivers).
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        // Removes the listener by the key that register returned.
        CallbackManager.getInstance().unregister(callbackKey);
        server.stop();
    }

    @Test
    public void leavingTheForegroundIsRecordedAndAnnounced() {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the splash is built, so the app sees them as granted
        // when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        splash = Robolectric.buildActivity(LoadingNew.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Set-up finishes off the test thread, so the test waits for isInitialized before
        // registering its listener.
        TestSession.waitFor(() -> ((MeshowApp) app).isInitialized());
        assertTrue(((MeshowApp) app).isInitialized());
        callbackKey = CallbackManager.getInstance().register(new Callback2<ResponseParser>() {
            @Override
            public void onResult2(ResponseParser result) {
                heard.add(result.getType());
            }
        });
        // Zeroing the time first means the final check can only pass if a new time is written,
        // since 0 is below any current timestamp.
        AppInitializer.setBackgroundTime(0);

        // The user leaves the app: its process is no longer in the foreground.
        long before = System.currentTimeMillis();
        // A process record for this package and pid with background importance; setProcesses
        // replaces the list the shadow ActivityManager reports.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // Waits for the message; the assertion after it prints every type heard if the message
        // never came.
        TestSession.waitFor(() -> heard.contains(-65483));

        assertTrue(heard.toString(), heard.contains(-65483));
        // before was taken just ahead of the switch to background, so the recorded time must come
        // from after it.
        assertTrue(AppInitializer.getBackgroundTime() >= before);
    }
}
