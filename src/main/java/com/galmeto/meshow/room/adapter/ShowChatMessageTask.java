/*
 * Delivers one gift-win chat message, built by onAnnounce, to the room panel and the side bar when
 * the task runs.
 */
package com.galmeto.meshow.room.adapter;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.meshow.room.chat.GiftWinChatMessage;

class ShowChatMessageTask implements Runnable {
    final RoomEventListener listener;
    final GiftWinChatMessage chat;
    final MicEvent micEvent;

    ShowChatMessageTask(RoomEventListener listener, GiftWinChatMessage chat, MicEvent micEvent) {
        this.listener = listener;
        this.chat = chat;
        this.micEvent = micEvent;
    }

    @Override
    public void run() {
        // With danmaku disabled, only the current user's own messages get through: a chat.userId
        // equal to the current user id is shown and any other id is dropped. With danmaku enabled,
        // every message is shown.
        if (!listener.fragment.mDanmakuEnabled && (chat.userId != CommonSetting.getInstance().getCurrentUserId())) {
            return;
        }

        listener.fragment.mRoomPanel.onReceiveGift(chat);
        listener.fragment.mSideBar.onGiftMessage(micEvent);
    }
}
