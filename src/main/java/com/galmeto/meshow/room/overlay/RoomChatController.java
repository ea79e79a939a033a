/*
 * Chat panel that keeps all ChatPanel behaviour except two hooks: scheduling the follow tip and
 * adding guard welcome text both do nothing here.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.meshow.room.chat.ChatMessage;

/**
 * 聊天窗口控制类
 */
public class RoomChatController extends ChatPanel {


    @Override
    protected void scheduleFollowTip() {

    }

    @Override
    public void addGuardWelcome(String text) {

    }

    public RoomChatController(Context context, RoomCallback roomInfo, View parent, ChatMessage.OnChatClickListener listener) {
        super(context, roomInfo, parent, listener);
    }

}
