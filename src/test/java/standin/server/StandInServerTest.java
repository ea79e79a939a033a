package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in server on a free port, asked over plain HTTP the way the app asks it: the command
 * as URL-encoded JSON after "meShow/entrance?parameter=".
 */
public class StandInServerTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject get(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return JsonParser.parseString(out.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private JsonObject call(String command) throws Exception {
        return get("/meShow/entrance?parameter=" + URLEncoder.encode(command, "UTF-8"));
    }

    @Test
    public void friendsPageHasTheShapeShareFriendsDialogReads() throws Exception {
        JsonObject page = call("{\"FuncTag\":51011005,\"userId\":10001,\"pageIndex\":1,\"countPerPage\":1,\"platform\":2}");
        assertEquals("00000000", page.get("TagCode").getAsString());
        assertEquals(2, page.get("count").getAsInt());
        JsonArray list = page.getAsJsonArray("friendsList");
        assertEquals(1, list.size());
        JsonObject friend = list.get(0).getAsJsonObject();
        assertEquals(10002, friend.get("userId").getAsLong());
        assertEquals("Ben", friend.get("nickname").getAsString());
    }

    @Test
    public void uploadedAvatarIsTheUsersPortraitOnItsNextCard() throws Exception {
        JsonObject place = call("{\"FuncTag\":52080101,\"userId\":10001,\"mimeType\":2,\"resType\":1,\"suffix\":\".png\"}");
        assertEquals("00000000", place.get("TagCode").getAsString());
        String fileUrl = place.getAsJsonObject("config").get("fileUrl").getAsString();
        assertEquals(1, place.getAsJsonObject("config").get("resUpload").getAsInt());

        JsonObject notHers = call("{\"FuncTag\":52080102,\"userId\":10004,\"fileUrl\":\"" + fileUrl + "\"}");
        assertEquals(Reply.code(10000004L), notHers.get("TagCode").getAsString());
        JsonObject resource = call("{\"FuncTag\":52080102,\"userId\":10001,\"fileUrl\":\"" + fileUrl + "\"}");
        long resId = resource.get("resId").getAsLong();
        JsonObject avatar = call("{\"FuncTag\":10004021,\"userId\":10001,\"resId\":" + resId + "}");
        assertEquals("00000000", avatar.get("TagCode").getAsString());

        Listener viewer = new Listener(get("/?roomId=10002").get("ws").getAsString());
        assertTrue(viewer.connectBlocking(5, TimeUnit.SECONDS));
        try {
            viewer.send("{\"MsgTag\":10010320,\"userId\":10001}");
            assertEquals(fileUrl, viewer.next().get("portrait").getAsString());
        } finally {
            viewer.closeBlocking();
        }
    }

    @Test
    public void roomSocketAddressPointsAtTheStandInSocket() throws Exception {
        JsonObject room = get("/?roomId=10002");
        assertEquals(0, room.get("ErrTag").getAsInt());
        assertEquals(10002, room.get("roomId").getAsLong());
        assertTrue(room.get("ws").getAsString().startsWith("ws://127.0.0.1:" + server.socket().getPort() + "/"));

        assertEquals(10010001L, get("/?roomId=99").get("ErrTag").getAsLong());
    }

    /** A room socket client that keeps what it receives. */
    private static final class Listener extends WebSocketClient {
        final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

        Listener(String ws) {
            super(URI.create(ws));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            received.add(JsonParser.parseString(message).getAsJsonObject());
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }

        JsonObject next() throws InterruptedException {
            JsonObject o = received.poll(5, TimeUnit.SECONDS);
            assertTrue("nothing received", o != null);
            return o;
        }
    }

    @Test
    public void chatSentInARoomReachesTheOthersInIt() throws Exception {
        String ws = get("/?roomId=10002").get("ws").getAsString();
        Listener viewer = new Listener(ws + "&userId=10001");
        Listener actor = new Listener(ws + "&userId=10002");
        assertTrue(viewer.connectBlocking(5, TimeUnit.SECONDS));
        assertTrue(actor.connectBlocking(5, TimeUnit.SECONDS));
        try {
            viewer.send("{\"MsgTag\":10010250}");
            JsonObject info = viewer.next();
            assertEquals(10010250, info.get("MsgTag").getAsInt());
            assertEquals("Ben", info.get("nickname").getAsString());
            assertEquals(1, info.get("playState").getAsInt());

            viewer.send("{\"MsgTag\":10010209,\"content\":\"hello\"}");
            JsonObject chat = actor.next();
            assertEquals("hello", chat.get("content").getAsString());
            assertEquals("Ana", chat.getAsJsonObject("sender").get("nickname").getAsString());
            assertEquals(1, server.store().roomMessages(10002).size());
        } finally {
            viewer.closeBlocking();
            actor.closeBlocking();
        }
    }
}
