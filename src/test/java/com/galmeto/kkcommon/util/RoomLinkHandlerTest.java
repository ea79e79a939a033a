/*
 * Feeds link strings to RoomLinkHandler.INSTANCE and records, through one listener, whether each
 * link opened a room or was passed on as some other link. The room case records its id, source and
 * screen type. The calls list belongs to the test instance, so each test reads from index 0.
 */
package com.galmeto.kkcommon.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The room-link rules that the main screen's links rest on (they need no more than a plain application). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RoomLinkHandlerTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * Each callback becomes one string, so a single equality check covers every argument.
     */
    private final RoomLinkHandler.RoomLinkListener listener = new RoomLinkHandler.RoomLinkListener() {
        @Override
        public void onRoomLink(long roomId, int roomSource, int screenType) {
            calls.add("room " + roomId + " " + roomSource + " " + screenType);
        }

        @Override
        public void onOtherLink(String url) {
            calls.add("other " + url);
        }
    };

    @Test
    public void roomLinkOpensTheRoomWithItsSourceAndScreen() {
        RoomLinkHandler.INSTANCE.handleRoomLink("liveapp://show?roomId=88&roomSource=7&screenType=1", listener);
        assertEquals("room 88 7 1", calls.get(0));
    }

    @Test
    public void lowercaseRoomIdWinsAndMissingValuesTakeDefaults() {
        // Both spellings are present, and the lowercase roomid=5 beats roomId=9; with no
        // roomSource or screenType, the defaults 1 and 2 are used.
        RoomLinkHandler.INSTANCE.handleRoomLink("http://www.live-one.example/m/?roomid=5&roomId=9", listener);
        assertEquals("room 5 1 2", calls.get(0));
    }

    @Test
    public void roomHostWithoutRoomIdAndForeignLinksGoElsewhere() {
        RoomLinkHandler.INSTANCE.handleRoomLink("http://www.live-five.example/page", listener);
        RoomLinkHandler.INSTANCE.handleRoomLink("https://other.example/x", listener);
        // A blank string reaches neither callback, which is why only two calls are counted for
        // three links.
        RoomLinkHandler.INSTANCE.handleRoomLink("  ", listener);
        assertEquals(2, calls.size());
        assertEquals("other http://www.live-five.example/page", calls.get(0));
        assertEquals("other https://other.example/x", calls.get(1));
    }

    @Test
    public void badNumberGoesElsewhere() {
        // "abc" is not a number, so the whole link goes to onOtherLink and the call returns
        // normally.
        RoomLinkHandler.INSTANCE.handleRoomLink("liveapp://show?roomId=abc", listener);
        assertEquals(1, calls.size());
        assertEquals("other liveapp://show?roomId=abc", calls.get(0));
    }
}
