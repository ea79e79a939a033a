/*
 * Follows a room link opened while the app is closed, using a local StandInServer and user 10001
 * signed in. RoomLauncher receives the link and starts the LoadingNew splash. The splash, given
 * the permissions it needs, starts MainActivity, and the main screen then starts KKRoomActivity
 * with the linked room id. Each step is built from the intent the step before it started. tearDown
 * destroys main and then splash, each only if the test built it, before exiting the app and
 * stopping the server.
 */
package com.galmeto.meshow.fromh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.LoadingNew;
import com.galmeto.meshow.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/**
 * A room link opened while the app is closed: RoomLauncher keeps the room and starts the app from
 * its splash, the splash opens the main screen for the signed-in user, and the main screen goes
 * on into the linked room. (With the main screen running, the link enters the room at once:
 * ShareFriendsDialogTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class RoomLauncherTest {
    private StandInServer server;
    private ActivityController<LoadingNew> splash;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0).useInApp();
        KkApiClient.getInstance().changeServer();
        // loadingLaunched is static and survives between tests in the same process, so it is reset
        // before each test.
        LoadingNew.loadingLaunched = false;
        TestSession.signIn(10001, "Ana");
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (splash != null) {
            splash.pause().stop().destroy();
        }
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
        CommonSetting.resetSession();
    }

    @Test
    public void aLinkWhileTheAppIsClosedGoesThroughTheSplashIntoTheRoom() {
        Application app = RuntimeEnvironment.getApplication();
        // The link carries roomId 10002 and roomSource 9. setClass sends it straight to
        // RoomLauncher instead of resolving the scheme.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("liveapp://show?roomId=10002&roomSource=9")).setClass(app, RoomLauncher.class);
        RoomLauncher launcher = Robolectric.buildActivity(RoomLauncher.class, link).setup().get();
        Intent start = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoadingNew.class.getName(), start.getComponent().getClassName());
        // After starting the splash, the launcher finishes itself.
        assertTrue(launcher.isFinishing());

        // The permissions are granted before the splash is built, so it can go on to the main
        // screen without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        splash = Robolectric.buildActivity(LoadingNew.class, start).setup();
        // peekNextStartedActivity leaves the intent in the queue, so the next line can still take
        // it.
        TestSession.waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent mainScreen = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainScreen.getComponent().getClassName());

        main = Robolectric.buildActivity(MainActivity.class, mainScreen).setup();
        TestSession.waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent room = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(KKRoomActivity.class.getName(), room.getComponent().getClassName());
        // The room id 10002 from the link must survive the splash and the main screen to reach the
        // room's intent.
        assertEquals(10002L, room.getLongExtra("roomId", 0));
    }
}
