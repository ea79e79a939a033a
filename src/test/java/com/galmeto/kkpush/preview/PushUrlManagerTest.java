/*
 * Runs PushUrlManager's push-address and socket requests against a StandInServer on a free port,
 * with the session's user id and token set and the app config loaded. It then checks what the
 * listener records and what the manager keeps. The listener turns each callback into a label in a
 * thread-safe list, and waitForEvents idles the main looper until enough labels arrive. tearDown
 * stops the server and resets the session so the tests share no state.
 */
package com.galmeto.kkpush.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.cfg.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/**
 * Before a push the room asks the server where to push the stream and where its socket is;
 * PushUrlManager keeps the push address and tells the room how each request went.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class PushUrlManagerTest {

    private StandInServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Labels are fixed per callback rather than by its name: onStreamStop is recorded as "push
     * url", onBytesSent as "push url failed " plus its code, onPushStarted as "socket request",
     * and onUrlUpdated as "socket " plus the URL.
     */
    private final PushStatusListener listener = new PushStatusListener() {
        @Override public void onUrlUpdated(String socketUrl) { events.add("socket " + socketUrl); }
        @Override public void onDurationUpdate(long code) { events.add("socket failed " + code); }
        @Override public void onStreamStart() { events.add("stream start"); }
        @Override public void onStreamStop() { events.add("push url"); }
        @Override public void onBytesSent(long code) { events.add("push url failed " + code); }
        @Override public void onPushStarted() { events.add("socket request"); }
    };

    @Before
    public void setUp() throws Exception {
        // As MeshowApp starts: the settings (and with them the request codes), then the server.
        AppSettings.init(2, Boolean.FALSE);
        server = StandInServer.start(0).useInApp();
        CommonSetting.getInstance().setUserId(10001);
        CommonSetting.getInstance().setToken("token-10001");
        // The app loads its config at start (AppInitializer).
        AppConfigManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        CommonSetting.resetSession();
    }

    /** Lets the request run until the listener has heard count events. */
    private void waitForEvents(int count) throws InterruptedException {
        // Gives up after 30 seconds without failing, so a missing event shows up in the assertions
        // that follow, with the list as their message. It polls every 20 ms and idles the main
        // looper each round so that callbacks posted there run.
        long end = System.currentTimeMillis() + 30000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void keepsThePushAddressOfTheRoom() throws Exception {
        PushUrlManager manager = new PushUrlManager(RuntimeEnvironment.getApplication(), 10001, listener);
        // A new manager holds no push address until a request succeeds.
        assertNull(manager.getPushUrl());

        manager.requestPushUrl();
        waitForEvents(1);

        assertEquals(events.toString(), "push url", events.get(0));
        // Room 10001 is also the user id set in setUp, and the expected address ends with that
        // room id.
        assertEquals("rtmp://127.0.0.1/live/10001", manager.getPushUrl());
    }

    @Test
    public void aRoomTheServerDoesNotKnowGetsNoAddress() throws Exception {
        PushUrlManager manager = new PushUrlManager(RuntimeEnvironment.getApplication(), 999999, listener);

        manager.requestPushUrl();
        waitForEvents(1);

        // Room 999999 is unknown to the server, so the first label must be the failure one, and
        // its code must not be 0.
        assertTrue(events.toString(), events.get(0).startsWith("push url failed "));
        assertFalse(events.contains("push url failed 0"));
        assertNull(manager.getPushUrl());
    }

    @Test
    public void findsTheRoomSocket() throws Exception {
        PushUrlManager manager = new PushUrlManager(RuntimeEnvironment.getApplication(), 10001, listener);

        manager.requestSocketUrl();
        // "socket request" is checked before any waiting, so onPushStarted has to be called
        // synchronously inside requestSocketUrl; the server's answer comes second.
        assertEquals("socket request", events.get(0));
        waitForEvents(2);

        String answer = events.get(1);
        assertTrue(events.toString(), answer.startsWith("socket ws"));
        // Once the answer has arrived, the manager must no longer report a request in progress.
        assertFalse(manager.isRequesting());
    }
}
