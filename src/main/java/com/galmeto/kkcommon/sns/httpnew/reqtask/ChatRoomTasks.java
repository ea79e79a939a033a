package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;

/**
 * Room steps taken from a chat: opening the room of the person talked to.
 */
public final class ChatRoomTasks {

    private ChatRoomTasks() {
    }

    /** Opens the room that node names, as a tap on a room in a list does. */
    public static void openRoomPage(Context context, RoomNode node) {
        AppUtil.enterRoom(context, node);
    }
}
