package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.account.UserLogin;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

/**
 * The app's start as AppStart runs it: the manifest's application, its launcher (the splash), the
 * server stand-in answering. A first start has nobody signed in, and the splash hands the guest on
 * to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingNewTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A splash left open by an earlier test in this process would send this one away.
        LoadingNew.loadingLaunched = false;
        server = StandInServer.start(0).useInApp();
    }

    @After
    public void tearDown() {
        // The app's own shutdown stops what its set-up started (the status monitor, the receivers).
        ((MeshowApp) RuntimeEnvironment.getApplication()).onAppExit();
        server.stop();
    }

    /** The device on Wi-Fi. */
    private static void onWifi(Application app) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void guestLeavesTheSplashForTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The user allows what the splash asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The device is on Wi-Fi.
        onWifi(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingNew.class.getName(), launch.getComponent().getClassName());

        ActivityController<LoadingNew> splash = Robolectric.buildActivity(LoadingNew.class, launch).setup();
        // The splash waits for the link service or, at most, 2 s before it signs in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("the splash opened no screen", next);
        assertEquals(UserLogin.class.getName(), next.getComponent().getClassName());
        assertEquals(LoadingNew.class.getSimpleName(), next.getStringExtra(UserLogin.LOGIN_FROM));
        assertTrue(splash.get().isFinishing());
    }

    /** The config names its one unsupported room source as a number, not a list: the start still takes the config. */
    @Test
    public void aConfigWithOneUnsupportedRoomSourceIsTaken() {
        synchronized (server.store()) {
            server.store().config.getAsJsonObject("appConfig").addProperty("kk_unsupported_roomsource", "7");
            server.store().config.getAsJsonObject("appConfig").addProperty("comment_switch", 1);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(LoadingNew.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        TestSession.waitFor(() -> LocalSettings.getInstance().getAppConfig().getCommentSwitch() == 1);
        assertEquals(1, LocalSettings.getInstance().getAppConfig().getCommentSwitch());
    }

    @Test
    public void withoutANetworkTheSplashSaysSoAndSendsTheUserToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ActivityController<LoadingNew> splash = Robolectric.buildActivity(LoadingNew.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        assertEquals(app.getString(com.galmeto.future.R.string.kk_error_no_network), ShadowToast.getTextOfLatestToast());
        // The login screen follows after 1.6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull("the splash opened no screen", next);
        assertEquals(UserLogin.class.getName(), next.getComponent().getClassName());
    }

    /** The icon tapped again while the splash still signs Ana in: that splash closes, and the first alone opens the main screen. */
    @Test
    public void aSecondSplashThatClosesLeavesTheStartToTheFirst() {
        TestSession.signIn(10001, "Ana");
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            onWifi(app);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<LoadingNew> first;
            // While the test holds the stand-in's store, its sign-in answer waits: the first splash
            // is still signing Ana in when the second one opens.
            synchronized (server.store()) {
                first = Robolectric.buildActivity(LoadingNew.class, launch).setup();
                assertFalse(first.get().isFinishing());

                ActivityController<LoadingNew> second = Robolectric.buildActivity(LoadingNew.class, launch).setup();
                assertTrue(second.get().isFinishing());
                second.pause().stop().destroy();
            }
            ActivityController<LoadingNew> third = Robolectric.buildActivity(LoadingNew.class, launch).setup();
            TestSession.waitFor(() -> first.get().isFinishing() && third.get().isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            List<String> opened = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                opened.add(next.getComponent().getClassName());
            }
            assertEquals(Collections.singletonList(MainActivity.class.getName()), opened);
            third.pause().stop().destroy();
            first.pause().stop().destroy();
        } finally {
            CommonSetting.resetSession();
        }
    }

    /** Ana's start while the config's splash has a video not downloaded yet: the splash shows the same splash's picture instead. */
    @Test
    public void aSplashVideoNotDownloadedYetGivesWayToItsPicture() {
        long now = System.currentTimeMillis();
        JsonObject video = new JsonObject();
        video.addProperty("splashUrl", server.baseUrl() + "/splash/video.mp4");
        JsonObject picture = new JsonObject();
        picture.addProperty("splashUrl", server.baseUrl() + "/splash/picture.png");
        JsonArray pictures = new JsonArray();
        pictures.add(picture);
        JsonObject root = new JsonObject();
        root.addProperty("splashStart", now - 3600000L);
        root.addProperty("splashEnd", now + 3600000L);
        root.add("splashVideo", video);
        root.add("splashUrlList", pictures);
        JsonArray roots = new JsonArray();
        roots.add(root);
        JsonObject splashConfig = new JsonObject();
        splashConfig.add("splashList", roots);
        synchronized (server.store()) {
            server.store().config.getAsJsonObject("appConfig").add("kk_splash_url_new", splashConfig);
        }
        TestSession.signIn(10001, "Ana");
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            onWifi(app);
            ActivityController<LoadingNew> splash = Robolectric.buildActivity(LoadingNew.class,
                    app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
            TestSession.waitFor(() -> LocalSettings.getInstance().getAppConfig().getSplashNode() != null);
            View skip = splash.get().findViewById(R.id.kk_skip_layout);
            TestSession.waitFor(() -> skip.getVisibility() == View.VISIBLE || splash.get().isFinishing());
            assertFalse("the splash showed nothing", splash.get().isFinishing());
            assertEquals(View.VISIBLE, splash.get().findViewById(R.id.backimagesplash).getVisibility());
            splash.pause().stop().destroy();
        } finally {
            CommonSetting.resetSession();
        }
    }
}
