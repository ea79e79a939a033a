package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

/**
 * Popup listing the rooms of a notice (their names), shown over the anchor it was built with;
 * update replaces the rows with the latest notice's rooms.
 */
public class GiftPopup extends BasePopup {

    private final View anchorView;
    private final ArrayAdapter<String> adapter;

    public GiftPopup(Context context, View anchorView) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_room_gift_notice_pop, null));
        this.anchorView = anchorView;
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ((ListView) getContentView().findViewById(R.id.kk_room_gift_notice_lv)).setAdapter(adapter);
    }

    /** Shows again over the anchor it was built with. */
    public void show() {
        show(anchorView);
    }

    public void update(ArrayList<RoomNode> roomNodes) {
        adapter.clear();
        if (roomNodes == null) {
            return;
        }
        for (RoomNode node : roomNodes) {
            adapter.add(node.roomName);
        }
    }
}
