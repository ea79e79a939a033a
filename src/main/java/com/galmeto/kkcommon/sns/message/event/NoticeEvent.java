package com.galmeto.kkcommon.sns.message.event;

import com.galmeto.kkcommon.struct.RoomNode;

import java.util.ArrayList;

/**
 * A notice of the rooms to go to: the list that the rank and gift popups show.
 */
public class NoticeEvent {

    private final ArrayList<RoomNode> content;

    public NoticeEvent(ArrayList<RoomNode> content) {
        this.content = content;
    }

    public ArrayList<RoomNode> getContent() {
        return content;
    }
}
