package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's room socket (not the real service). The app reaches it at the "ws"
 * address that the room socket request answers (ws://127.0.0.1:PORT/?roomId=N). Each side sends
 * one JSON object a text frame, its kind in "MsgTag"; the answers that the parts register for a
 * MsgTag ({@link Routes#socket}) reply to the sender or to everyone in the room. A message that no
 * answer knows is logged and dropped.
 */
public class RoomSocket extends WebSocketServer {

    /** One open connection: the room it is in and the user it speaks for, once known. */
    public static final class Client {
        public final WebSocket connection;
        public volatile long roomId;
        public volatile long userId;

        Client(WebSocket connection) {
            this.connection = connection;
        }
    }

    /** The MsgTag of no message: its answer runs when a connection opens (what the server says first). */
    public static final int OPENED = -1;

    private final Routes routes;
    private final Store store;
    private final Map<WebSocket, Client> clients = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    RoomSocket(Routes routes, Store store) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.routes = routes;
        this.store = store;
        setReuseAddr(true);
    }

    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("room socket did not start");
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Client client = new Client(conn);
        Map<String, String> query = ApiCall.parseQuery(URI.create(handshake.getResourceDescriptor()).getRawQuery());
        client.roomId = parse(query.get("roomId"));
        client.userId = parse(query.get("userId"));
        clients.put(conn, client);
        Routes.Socket opened = routes.sockets.get(OPENED);
        if (opened != null) opened.answer(client, new JsonObject(), this, store);
    }

    private static long parse(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Client client = clients.get(conn);
        JsonObject message;
        try {
            message = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            System.err.println("stand-in socket: not JSON: " + text);
            return;
        }
        int msgTag = message.has("MsgTag") ? message.get("MsgTag").getAsInt() : 0;
        Routes.Socket answer = routes.sockets.get(msgTag);
        if (answer == null) {
            System.err.println("stand-in socket: no answer for MsgTag " + msgTag + ": " + text);
            return;
        }
        answer.answer(client, message, this, store);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("stand-in socket: " + ex);
        if (conn == null) started.countDown();
    }

    public void send(Client to, JsonObject message) {
        if (to.connection.isOpen()) {
            to.connection.send(message.toString());
            flushLater(to.connection);
        }
    }

    /** Asks again for the writing of frames still queued (see {@link #flushLater}). */
    private static final ScheduledExecutorService FLUSH = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in-socket-flush");
        t.setDaemon(true);
        return t;
    });

    /**
     * Java-WebSocket's selector thread (1.5.4 to 1.6.0), once it has written a connection's queue,
     * sets the connection back to reading only (WebSocketServer.doWrite); a frame that another
     * thread queued just then, whose ask for writing came first, waits until the connection writes
     * again (a room that never gets its info). A frame still queued a moment later is asked for
     * again, until the queue is written or the connection closes.
     */
    private void flushLater(WebSocket connection) {
        FLUSH.schedule(() -> {
            if (connection.isOpen() && !((WebSocketImpl) connection).outQueue.isEmpty()) {
                onWriteDemand(connection);
                flushLater(connection);
            }
        }, 50, TimeUnit.MILLISECONDS);
    }

    /** Sends the message to every connection in the room. */
    public void broadcast(long roomId, JsonObject message) {
        for (Client c : clientsIn(roomId)) send(c, message);
    }

    public List<Client> clientsIn(long roomId) {
        List<Client> list = new ArrayList<>();
        for (Client c : clients.values()) if (c.roomId == roomId) list.add(c);
        return list;
    }
}
