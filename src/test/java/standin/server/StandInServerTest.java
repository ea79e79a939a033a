package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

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
    public void removedFriendIsGoneFromTheNextFriendsPage() throws Exception {
        JsonObject removed = call("{\"FuncTag\":52020222,\"userId\":10001,\"token\":\"t\",\"roomId\":10002}");
        assertEquals("00000000", removed.get("TagCode").getAsString());

        JsonObject page = call("{\"FuncTag\":51011005,\"userId\":10001,\"pageIndex\":1,\"countPerPage\":10}");
        assertEquals(1, page.get("count").getAsInt());
        assertEquals(10003, page.getAsJsonArray("friendsList").get(0).getAsJsonObject().get("userId").getAsLong());

        JsonObject again = call("{\"FuncTag\":52020222,\"userId\":10001,\"token\":\"t\",\"roomId\":10002}");
        assertEquals(Reply.code(10000003L), again.get("TagCode").getAsString());
    }

    @Test
    public void roomSocketAddressPointsAtTheStandInSocket() throws Exception {
        JsonObject room = get("/?roomId=10002");
        assertEquals(0, room.get("ErrTag").getAsInt());
        assertEquals(10002, room.get("roomId").getAsLong());
        assertTrue(room.get("ws").getAsString().startsWith("ws://127.0.0.1:" + server.socket().getPort() + "/"));

        assertEquals(10010001L, get("/?roomId=99").get("ErrTag").getAsLong());
    }
}
