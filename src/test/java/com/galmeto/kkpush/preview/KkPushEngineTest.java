/*
 * Drives KkPushEngine with a callback that records each event as a short label in a thread-safe
 * list, so the tests can check which events the engine reported and how often. Push work runs off
 * the test thread, so tests wait on the two latches, counted down by onMicOn and onPushStopped,
 * and idle the main looper before checking events delivered there. setUp makes fresh latches and a
 * new engine for each test, and tearDown destroys the engine.
 */
package com.galmeto.kkpush.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The RTMP pusher (PushManager2's type 1) over the engine stand-in: a push starts on the worker
 * thread, turns the microphone on, is reported connected, and stops again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class KkPushEngineTest {

    /**
     * CopyOnWriteArrayList because callbacks may arrive from the engine's worker thread while the
     * test thread reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Both latches start at 1 in setUp, so the first onMicOn or onPushStopped releases the waiting
     * test; later countDown calls on a latch already at zero change nothing.
     */
    private CountDownLatch micOn;
    private CountDownLatch stopped;
    private KkPushEngine engine;

    private final PushCallback callback = new PushCallback() {
        @Override public void onPushReady() { events.add("ready"); }
        @Override public void onPushFailed() { events.add("failed"); }
        @Override public void onPushStarted() { events.add("started"); }
        @Override public void onPushStopped() { events.add("stopped"); stopped.countDown(); }
        @Override public void onPushWarning() { events.add("warning"); }
        @Override public void onConnectSuccess() { events.add("connected"); }
        @Override public void onBitrateChanged(int bitrate) { events.add("bitrate " + bitrate); }
        @Override public void onConnectTimeout() { events.add("timeout"); }
        @Override public void onConnectFailed() { events.add("connect failed"); }
        @Override public void onNetworkBlocked() { events.add("blocked"); }
        @Override public void onMicOn() { events.add("mic on"); micOn.countDown(); }
        @Override public void onMicOff() { events.add("mic off"); }
    };

    @Before
    public void setUp() {
        micOn = new CountDownLatch(1);
        stopped = new CountDownLatch(1);
        // The native push library is loaded only while this flag is false; it is not part of
        // this build, and the engine stand-in needs none.
        CommonSetting.getInstance().setFirstInRoom(true);
        Context context = RuntimeEnvironment.getApplication();
        engine = new KkPushEngine(context, callback);
    }

    @After
    public void tearDown() {
        // engine is null only if setUp failed before building it.
        if (engine != null) {
            engine.destroy();
        }
    }

    @Test
    public void startsConnectsAndStops() throws Exception {
        engine.startPush("rtmp://push.stand-in.test/live/1001");

        // await returns false if onMicOn does not come within 5 seconds, which fails the test
        // instead of hanging it.
        assertTrue(micOn.await(5, TimeUnit.SECONDS));
        assertTrue(engine.isPushing());
        // Runs what is queued on the main looper so a connect report delivered there gets
        // recorded; the event list serves as the failure message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("connected"));

        engine.stopPush();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        assertFalse(engine.isPushing());
        assertFalse(events.contains("failed"));
    }

    @Test
    public void aPushWithoutUrlNeverStarts() throws Exception {
        engine.startPush("");
        engine.stopPush();
        // With an empty URL there is nothing to wait for, so a fixed 200 ms pause gives any
        // worker-thread callback time to arrive before the test checks that none did.
        Thread.sleep(200);

        assertFalse(engine.isPushing());
        assertEquals(0, events.size());
    }

    @Test
    public void toggleMuteTurnsTheMicOffAndOnWhilePushing() throws Exception {
        engine.toggleMute();
        // Without a push, toggleMute must report neither mic on nor mic off.
        assertEquals("no mute change before a push", 0, events.size());

        engine.startPush("rtmp://push.stand-in.test/live/1001");
        assertTrue(micOn.await(5, TimeUnit.SECONDS));
        engine.toggleMute();
        engine.toggleMute();

        // Expected trace: the start yields one "mic on", the first toggle "mic off", the second
        // "mic on" again, giving 2 and 1.
        assertEquals(2, countOf("mic on"));
        assertEquals(1, countOf("mic off"));
    }

    /**
     * Counts exact matches only, so a label that merely contains the text is not counted.
     */
    private int countOf(String event) {
        int n = 0;
        for (String e : events) {
            if (e.equals(event)) {
                n++;
            }
        }
        return n;
    }
}
