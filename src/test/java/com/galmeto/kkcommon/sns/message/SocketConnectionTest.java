/*
 * Runs a Java-WebSocket server on a free loopback port that greets each new connection with a mode
 * message and queues any text it receives. The tests build a SocketConnection with a
 * SocketListenerBroadcaster whose callbacks count down latches or fill queues, because they fire
 * on the connection's own threads. The first test walks one start, receive, send and stop cycle;
 * the second stops and restarts at once and checks that the first socket's late close does not cut
 * off the second.
 */
package com.galmeto.kkcommon.sns.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galmeto.kkcommon.sns.parser2.ModeEvent;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A room connection against a WebSocket server on this machine: it opens, tells the listener,
 * turns the server's message into a callback, sends what the room sends, and stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SocketConnectionTest {

    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Released by onStart, so setUp only returns once the server accepts connections.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    private WebSocketServer server;

    @Before
    public void setUp() throws Exception {
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // Every opened connection, including a restarted one, gets mode 3 at once, and
                // that greeting is what the tests wait for after each start.
                conn.send("{\"MsgTag\":10010238,\"mode\":3}");
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                received.add(message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        // Sets SO_REUSEADDR, so the bind does not fail on an address still closing from an earlier
        // run.
        server.setReuseAddr(true);
        server.start();
        assertTrue(started.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() throws Exception {
        // Waits up to one second for open connections to close.
        server.stop(1000);
    }

    @Test
    public void roundTripThroughTheRoomSocket() throws Exception {
        CountDownLatch connected = new CountDownLatch(1);
        BlockingQueue<ModeEvent> modes = new LinkedBlockingQueue<>();
        // Only the callbacks the test needs are overridden; the others keep
        // SocketListenerBroadcaster's behaviour.
        SocketListenerBroadcaster listener = new SocketListenerBroadcaster() {
            @Override
            public void onConnected() {
                connected.countDown();
            }

            @Override
            public void onRoomInfo(ModeEvent event) {
                modes.add(event);
            }
        };
        SocketConnection connection = new SocketConnection(RuntimeEnvironment.getApplication(), 7, 0, listener);
        CountDownLatch callback = new CountDownLatch(1);
        // The connect callback is a second signal beside onConnected, and both latches must be
        // released.
        connection.setConnectCallback(callback::countDown);

        // The query carries the same room id, 7, that was given to the constructor.
        connection.start("ws://127.0.0.1:" + server.getPort() + "/?roomId=7");
        // isRunning is already true when start returns, before the connection has opened.
        assertTrue(connection.isRunning());
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        assertTrue(callback.await(10, TimeUnit.SECONDS));
        ModeEvent mode = modes.poll(10, TimeUnit.SECONDS);
        assertEquals(3, mode.getMode());

        connection.send("{\"MsgTag\":20031005}");
        // The text reaches the server unchanged.
        assertEquals("{\"MsgTag\":20031005}", received.poll(10, TimeUnit.SECONDS));

        connection.stop();
        assertFalse(connection.isRunning());
        // The address given to start is still reported after stop.
        assertEquals("ws://127.0.0.1:" + server.getPort() + "/?roomId=7", connection.getServerAddress());
    }

    /** Stopped and started again at once: the old socket's close, which comes later, leaves the new one hearing the server. */
    @Test
    public void aConnectionStartedAgainAtOnceStillHearsTheServerAfterTheOldSocketCloses() throws Exception {
        BlockingQueue<ModeEvent> modes = new LinkedBlockingQueue<>();
        SocketListenerBroadcaster listener = new SocketListenerBroadcaster() {
            @Override
            public void onRoomInfo(ModeEvent event) {
                modes.add(event);
            }
        };
        SocketConnection connection = new SocketConnection(RuntimeEnvironment.getApplication(), 7, 0, listener);
        connection.start("ws://127.0.0.1:" + server.getPort() + "/?roomId=7");
        assertNotNull(modes.poll(10, TimeUnit.SECONDS));
        connection.stop();
        // start(null) connects to the address from the previous start, as the second greeting from
        // the server shows.
        connection.start(null);
        assertNotNull(modes.poll(10, TimeUnit.SECONDS));
        // the old socket is gone at the server, and its close has reached the app
        while (server.getConnections().size() > 1) Thread.sleep(20);
        // The pause lets the client handle the old socket's close before the broadcast, so the
        // broadcast checks the new socket after that close.
        Thread.sleep(500);
        // broadcast goes to every open connection, which is now only the restarted one; mode 2
        // differs from the greeting's 3, so the event polled below can only come from this
        // message.
        server.broadcast("{\"MsgTag\":10010238,\"mode\":2}");
        ModeEvent mode = modes.poll(10, TimeUnit.SECONDS);
        // Stopped before the assertions, so a failing assertion does not leave the connection
        // running.
        connection.stop();
        assertNotNull(mode);
        assertEquals(2, mode.getMode());
    }
}
