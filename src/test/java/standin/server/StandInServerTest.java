/*
 * Talks to a StandInServer the way the app does, but without pointing the app at it. A new server
 * is started on a free port for each test. get sends an HTTP GET, requires status 200 and parses
 * the body as a JSON object; call wraps a command as URL-encoded JSON in the entrance path.
 * Listener, inRoom and next(Listener, int) join the room socket as a user and skip ahead to a
 * wanted MsgTag. Tests check both the answers and the server's store, which all connections to one
 * server share.
 */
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
        // No useInApp here: these tests reach the server only over raw HTTP and sockets.
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject get(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + pathAndQuery).openConnection();
        // The status is checked before the body is read, so a failing answer shows as a status
        // mismatch rather than an IOException from getInputStream.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return JsonParser.parseString(out.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private JsonObject call(String command) throws Exception {
        // Encoding lets the braces and quotes of the JSON travel safely in the query string.
        return get("/meShow/entrance?parameter=" + URLEncoder.encode(command, "UTF-8"));
    }

    @Test
    public void friendsPageHasTheShapeShareFriendsDialogReads() throws Exception {
        // With pageIndex 1 and countPerPage 1, count reports 2 while the list holds 1, so count is
        // the total number of friends rather than the page size.
        JsonObject page = call("{\"FuncTag\":51011005,\"userId\":10001,\"pageIndex\":1,\"countPerPage\":1,\"platform\":2}");
        // "00000000" is the success TagCode checked throughout these tests.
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
        // Asks for an upload place; the answer's config carries the fileUrl and resUpload 1.
        JsonObject place = call("{\"FuncTag\":52080101,\"userId\":10001,\"mimeType\":2,\"resType\":1,\"suffix\":\".png\"}");
        assertEquals("00000000", place.get("TagCode").getAsString());
        String fileUrl = place.getAsJsonObject("config").get("fileUrl").getAsString();
        assertEquals(1, place.getAsJsonObject("config").get("resUpload").getAsInt());

        // Another user, 10004, claiming the file gets the code Reply.code builds from 10000004;
        // only after that does the owner, 10001, turn the file into a resource.
        JsonObject notHers = call("{\"FuncTag\":52080102,\"userId\":10004,\"fileUrl\":\"" + fileUrl + "\"}");
        assertEquals(Reply.code(10000004L), notHers.get("TagCode").getAsString());
        JsonObject resource = call("{\"FuncTag\":52080102,\"userId\":10001,\"fileUrl\":\"" + fileUrl + "\"}");
        long resId = resource.get("resId").getAsLong();
        JsonObject avatar = call("{\"FuncTag\":10004021,\"userId\":10001,\"resId\":" + resId + "}");
        assertEquals("00000000", avatar.get("TagCode").getAsString());

        // The client connects with the room's ws address only, then asks for user 10001's card,
        // whose portrait must now be the uploaded fileUrl.
        Listener viewer = new Listener(get("/?roomId=10002").get("ws").getAsString());
        assertTrue(viewer.connectBlocking(5, TimeUnit.SECONDS));
        try {
            viewer.send("{\"MsgTag\":10010320,\"userId\":10001}");
            assertEquals(fileUrl, viewer.next().get("portrait").getAsString());
        } finally {
            // Closing in finally releases the socket even when an assertion fails.
            viewer.closeBlocking();
        }
    }

    @Test
    public void roomSocketAddressPointsAtTheStandInSocket() throws Exception {
        JsonObject room = get("/?roomId=10002");
        assertEquals(0, room.get("ErrTag").getAsInt());
        assertEquals(10002, room.get("roomId").getAsLong());
        // The ws address must use the port of server.socket(); an unknown room, 99, answers with
        // ErrTag 10010001.
        assertTrue(room.get("ws").getAsString().startsWith("ws://127.0.0.1:" + server.socket().getPort() + "/"));

        assertEquals(10010001L, get("/?roomId=99").get("ErrTag").getAsLong());
    }

    /** A room socket client that keeps what it receives. */
    private static final class Listener extends WebSocketClient {
        /**
         * Messages arrive on the client's own thread and are queued here for the test thread.
         */
        final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

        Listener(String ws) {
            super(URI.create(ws));
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            // Every message is parsed as a JSON object; any other text would throw on the client's
            // thread.
            received.add(JsonParser.parseString(message).getAsJsonObject());
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }

        JsonObject next() throws InterruptedException {
            // Waits up to 5 seconds; null after that wait becomes a test failure.
            JsonObject o = received.poll(5, TimeUnit.SECONDS);
            assertTrue("nothing received", o != null);
            return o;
        }
    }

    @Test
    public void chatSentInARoomReachesTheOthersInIt() throws Exception {
        String ws = get("/?roomId=10002").get("ws").getAsString();
        // The userId is appended with "&", which relies on the ws address already carrying a
        // query.
        Listener viewer = new Listener(ws + "&userId=10001");
        Listener actor = new Listener(ws + "&userId=10002");
        assertTrue(viewer.connectBlocking(5, TimeUnit.SECONDS));
        assertTrue(actor.connectBlocking(5, TimeUnit.SECONDS));
        try {
            // The tag alone is enough to get the room's details: owner Ben with playState 1.
            viewer.send("{\"MsgTag\":10010250}");
            JsonObject info = viewer.next();
            assertEquals(10010250, info.get("MsgTag").getAsInt());
            assertEquals("Ben", info.get("nickname").getAsString());
            assertEquals(1, info.get("playState").getAsInt());

            viewer.send("{\"MsgTag\":10010209,\"content\":\"hello\"}");
            // Skips messages with other tags; the server also keeps exactly one stored message for
            // room 10002.
            JsonObject chat = next(actor, 10010209);
            assertEquals("hello", chat.get("content").getAsString());
            assertEquals("Ana", chat.getAsJsonObject("sender").get("nickname").getAsString());
            assertEquals(1, server.store().roomMessages(10002).size());
        } finally {
            viewer.closeBlocking();
            actor.closeBlocking();
        }
    }

    /** A client in room 10002 as the user, once the stand-in counts it there. */
    private Listener inRoom(long userId) throws Exception {
        // Same join as the chat test, with the user given in the address.
        Listener client = new Listener(get("/?roomId=10002").get("ws").getAsString() + "&userId=" + userId);
        assertTrue(client.connectBlocking(5, TimeUnit.SECONDS));
        return client;
    }

    /** The next message with this MsgTag (others are passed over). */
    private static JsonObject next(Listener client, int msgTag) throws InterruptedException {
        // The loop has no count limit; it ends because each client.next fails after 5 seconds
        // without a message.
        while (true) {
            JsonObject o = client.next();
            if (o.get("MsgTag").getAsInt() == msgTag) return o;
        }
    }

    @Test
    public void giftIsPaidFromTheSendersMoneyUntilItRunsOut() throws Exception {
        Listener viewer = inRoom(10001);
        Listener actor = inRoom(10002);
        try {
            // Three of gift 40002 take the sender from 5000 to 4700, 100 each; the receiver's
            // earnTotal of 300 later matches that 3 × 100.
            viewer.send("{\"MsgTag\":10010376,\"giftId\":40002,\"receiverId\":10002,\"count\":3,\"stock\":0,\"combo\":0,\"actorId\":10002}");
            JsonObject received = next(actor, 10010354);
            assertEquals(4700, server.store().user(10001).get("money").getAsLong());
            assertEquals(40002, received.get("giftId").getAsInt());
            assertEquals(3, received.get("count").getAsInt());
            assertEquals("Ana", received.getAsJsonObject("sender").get("nickname").getAsString());

            // 5000 for the car, with 4700 left: refused, and nothing is paid
            viewer.send("{\"MsgTag\":10010376,\"giftId\":40003,\"receiverId\":0,\"count\":1,\"stock\":0}");
            // The refusal goes back to the sender with tag 20020111 and the unchanged money of
            // 4700.
            JsonObject refused = next(viewer, 20020111);
            assertEquals(4700, refused.get("money").getAsLong());
            // earnTotal still 300 and a received count still 3 show that the refused gift changed
            // nothing.
            assertEquals(300, server.store().user(10002).get("earnTotal").getAsLong());
            assertEquals(3, server.store().count(server.store().receivedGifts, 10002, 40002));
        } finally {
            viewer.closeBlocking();
            actor.closeBlocking();
        }
    }

    @Test
    public void stockGiftIsTakenFromStockNotMoney() throws Exception {
        Listener viewer = inRoom(10001);
        try {
            // Two stock gifts, 2 and then 1, leave the money message at 5000 and the stock count
            // for 10001 and gift 40002 at 0.
            viewer.send("{\"MsgTag\":10010376,\"giftId\":40002,\"receiverId\":10002,\"count\":2,\"stock\":1}");
            viewer.send("{\"MsgTag\":10010376,\"giftId\":40002,\"receiverId\":10002,\"count\":1,\"stock\":1}");
            assertEquals(5000, next(viewer, 10010004).get("money").getAsLong());
            assertEquals(0, server.store().count(server.store().stock, 10001, 40002));
        } finally {
            viewer.closeBlocking();
        }
    }

    @Test
    public void chatHistoryHoldsTheLastLinesSaidBefore() throws Exception {
        Listener viewer = inRoom(10001);
        Listener late = inRoom(10004);
        try {
            // Each line waits for its own echo, so both are stored in order before the late user
            // asks.
            viewer.send("{\"MsgTag\":10010209,\"content\":\"one\"}");
            next(viewer, 10010209);
            viewer.send("{\"MsgTag\":10010209,\"content\":\"two\"}");
            next(viewer, 10010209);
            // count 1 asks for a single line; the answer's "l" is itself a JSON array string,
            // parsed again, and holds only the newer line, "two".
            late.send("{\"MsgTag\":10010264,\"time\":0,\"count\":1}");
            JsonArray lines = JsonParser.parseString(next(late, 10010264).get("l").getAsString()).getAsJsonArray();
            assertEquals(1, lines.size());
            assertEquals("two", lines.get(0).getAsJsonObject().get("content").getAsString());
        } finally {
            viewer.closeBlocking();
            late.closeBlocking();
        }
    }

    @Test
    public void seatAskedForIsGivenByTheActorAndLeftAgain() throws Exception {
        Listener viewer = inRoom(10001);
        Listener actor = inRoom(10002);
        try {
            // The viewer asks for seat index 2; the actor receives the request together with the
            // viewer's nickname.
            viewer.send("{\"MsgTag\":10010317,\"index\":2,\"liveMode\":1,\"userId\":10001}");
            JsonObject asked = next(actor, 10010317);
            assertEquals(10001, asked.get("userId").getAsLong());
            assertEquals("Ana", asked.get("nickname").getAsString());

            // only the actor seats users
            viewer.send("{\"MsgTag\":10010414,\"userId\":10001,\"index\":2}");
            actor.send("{\"MsgTag\":10010414,\"userId\":10001,\"index\":2}");
            JsonObject taken = next(viewer, 10010414);
            assertEquals(10001, taken.get("userId").getAsLong());
            assertEquals(2, taken.get("position").getAsInt());
            // the seats refreshed for her after the seating, so that the refresh she asks below is her own
            next(viewer, 10010429);

            // state 0 from the seated viewer reaches the actor under her userId.
            viewer.send("{\"MsgTag\":10010415,\"state\":0}");
            JsonObject mic = next(actor, 10010415);
            assertEquals(10001, mic.get("userId").getAsLong());
            assertEquals(0, mic.get("state").getAsInt());

            viewer.send("{\"MsgTag\":10010428,\"roomId\":10002}");
            // Element 1 of seats carries seatNo 2, now held by 10001 with state 1.
            JsonObject seat = next(viewer, 10010428).getAsJsonArray("seats").get(1).getAsJsonObject();
            assertEquals(2, seat.get("seatNo").getAsInt());
            assertEquals(1, seat.get("state").getAsInt());
            assertEquals(10001, seat.get("userId").getAsLong());

            // After leaving, the same seat entry reports state 0.
            viewer.send("{\"MsgTag\":10010416,\"userId\":10001}");
            assertEquals(10001, next(actor, 10010416).get("userId").getAsLong());
            viewer.send("{\"MsgTag\":10010429,\"roomId\":10002}");
            seat = next(viewer, 10010429).getAsJsonArray("seats").get(1).getAsJsonObject();
            assertEquals(0, seat.get("state").getAsInt());
        } finally {
            viewer.closeBlocking();
            actor.closeBlocking();
        }
    }

    @Test
    public void pushStateKeepsTheSoundOnlyMode() throws Exception {
        Listener actor = inRoom(10002);
        try {
            // audioMode is set first, then a message with pushState alone; the answer still has
            // audioMode 1, so fields that are not sent keep their earlier values.
            actor.send("{\"MsgTag\":10010238,\"roomId\":10002,\"audioMode\":1}");
            assertEquals(1, next(actor, 10010238).get("audioMode").getAsInt());
            actor.send("{\"MsgTag\":10010238,\"roomId\":10002,\"pushState\":1}");
            JsonObject mode = next(actor, 10010238);
            assertEquals(1, mode.get("audioMode").getAsInt());
            assertEquals(1, mode.get("pushState").getAsInt());
        } finally {
            actor.closeBlocking();
        }
    }
}
