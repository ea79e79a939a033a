package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.room.chat.RoomChatView;

/**
 * 聊天窗口控制类
 */
public class RoomChatController extends ChatPanel {


    /**
     * Left empty, so this controller schedules no announcements.
     */
    @Override
    protected void scheduleAnnounce() {

    }

    /**
     * Left empty, so this controller sends no welcome text.
     */
    @Override
    public void sendWelcome(String text) {

    }

    public RoomChatController(Context context, RoomController roomInfo, View parent, RoomChatView.Listener listener) {
        super(context, roomInfo, parent, listener);
    }

}
