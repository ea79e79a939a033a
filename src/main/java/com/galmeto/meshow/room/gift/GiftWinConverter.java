package com.galmeto.meshow.room.gift;

import com.galmeto.kkcommon.sns.socket.GiftWinEvent;
import com.galmeto.meshow.room.struct.LuckyGiftWinningBean;

/**
 * Turns a gift win that the socket reports (GiftWinEvent) into the winning the gift popup shows.
 */
public class GiftWinConverter {

    /** The winner and the amount won; the message names no gift, so the gift stays 0. */
    public static LuckyGiftWinningBean convert(GiftWinEvent event) {
        LuckyGiftWinningBean bean = new LuckyGiftWinningBean();
        bean.setUserId((int) event.getUserId());
        bean.setBeans((int) event.getWinAmount());
        return bean;
    }
}
