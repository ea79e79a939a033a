/*
 * A chat listener that passes room size changes on to the fragment's gift combo pop-up; if
 * giftPopup is null at that moment, the change is dropped.
 */
package com.galmeto.meshow.room.adapter;

import com.galmeto.meshow.room.chat.ChatMessage;
import com.galmeto.meshow.room.overlay.GiftComboPanel;

class RoomSizeListener implements ChatMessage.ChatMessageListener {
    final RoomServiceCallback callback;

    RoomSizeListener(RoomServiceCallback roomServiceCallback) {
        this.callback = roomServiceCallback;
    }

    @Override
    public void onRoomSizeChanged(int view, int size) {
        GiftComboPanel gc = callback.fragment.giftPopup;
        if (gc != null)
            gc.updateCombo(view, size);
    }
}
