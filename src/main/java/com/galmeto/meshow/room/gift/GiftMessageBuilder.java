package com.galmeto.meshow.room.gift;

import com.galmeto.kkcommon.sns.message.SocketEventHandler;
import com.galmeto.meshow.LocalSettings;

/**
 * Turns a gift win that the socket reports (SocketEventHandler) into an item of the combo queue.
 */
public class GiftMessageBuilder {

    /** The winner, the gift and its hits; the message names no sender, so only our own gets a name. */
    public static GiftQueueItem build(SocketEventHandler handler) {
        LocalSettings settings = LocalSettings.getInstance();
        String name = handler.getUserId() == settings.getUserId() ? settings.getNickName() : null;
        return new GiftQueueItem(handler.getUserId(), name, handler.giftId, handler.hitTimes);
    }
}
