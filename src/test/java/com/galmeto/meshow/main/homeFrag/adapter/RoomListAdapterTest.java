package com.galmeto.meshow.main.homeFrag.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.galmeto.kkcommon.struct.RoomNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The rows of a home list: rooms two to a row, then a footer that asks for more while rooms are
 * missing, or says all were loaded; a page of fewer than forty rooms is the last.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomListAdapterTest {

    private static ArrayList<RoomNode> rooms(int count) {
        ArrayList<RoomNode> rooms = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rooms.add(new RoomNode(20000 + i));
        }
        return rooms;
    }

    @Test
    public void pairsTheRoomsAndEndsWithTheRightFooter() {
        SimpleHomeListAdapter adapter = new SimpleHomeListAdapter(RuntimeEnvironment.getApplication(),
                new ListView(RuntimeEnvironment.getApplication()));
        // five rooms of a hundred: three rows, the last with one room, then "loading"
        adapter.appendRoomList(100, rooms(5), null);
        assertEquals(4, adapter.getCount());
        assertEquals(2, adapter.getItemViewType(2));
        assertEquals(null, adapter.getRightNode(2));
        assertEquals(3, adapter.getItemViewType(3));

        // a further page of fewer than forty rooms: "all loaded"
        adapter.appendRoomList(100, rooms(6), rooms(1));
        assertEquals(4, adapter.getCount());
        assertEquals(4, adapter.getItemViewType(3));

        // the whole list in one page: "all loaded"
        adapter.appendRoomList(2, rooms(2), null);
        assertEquals(2, adapter.getCount());
        assertEquals(4, adapter.getItemViewType(1));
    }
}
