/*
 * Drives the room search screen through its text field and search button, then checks either the
 * result list or the error text once the server has answered. setUp opens the screen after
 * start(), so the search helper can rely on it existing.
 */
package com.galmeto.meshow.main.liveroom;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.home.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The room search (nothing in the app opens this screen, so the test starts it): the rooms the
 * stand-in finds for a name, or the note that it finds none.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSearchTest {
    private final HomeScreen screen = new HomeScreen();
    private RoomSearch search;

    @Before
    public void setUp() throws Exception {
        screen.start();
        search = screen.open(RoomSearch.class, new Intent(RuntimeEnvironment.getApplication(), RoomSearch.class));
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    /**
     * This only types the key and taps the button; results arrive asynchronously, so each caller
     * must wait for them.
     */
    private void search(String key) {
        ((EditText) search.findViewById(R.id.search_edit)).setText(key);
        search.findViewById(R.id.search_btn).performClick();
    }

    @Test
    public void listsTheRoomsFound() {
        search("chen");
        ListView list = search.getListView();
        TestSession.waitFor(() -> list.getAdapter().getCount() > 0);
        // The wait ends as soon as there is one row, so a second match for "chen" would still make
        // this exact count fail.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(10003, ((RoomNode) list.getAdapter().getItem(0)).userId);
    }

    @Test
    public void saysWhenNoRoomIsFound() {
        search("nobody");
        TextView error = search.findViewById(R.id.error_info);
        // The expected text comes from the app's own string resource, so the check follows
        // whatever that resource holds.
        String none = search.getString(R.string.no_room_finded);
        TestSession.waitFor(() -> none.contentEquals(error.getText()));
        assertEquals(none, error.getText().toString());
    }
}
