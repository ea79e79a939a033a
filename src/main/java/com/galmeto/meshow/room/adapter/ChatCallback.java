/*
 * Passes ChatMessage combo callbacks on to the room: each updateCombo(i, j) goes unchanged to the
 * fragment's room panel through the listener.
 */
package com.galmeto.meshow.room.adapter;

import com.galmeto.meshow.room.chat.ChatMessage;

class ChatCallback implements ChatMessage.ChatMessageListener {
    final RoomEventListener listener;

    ChatCallback(RoomEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateCombo(int i, int j) {
        listener.fragment.mRoomPanel.updateCombo(i, j);
    }
}
