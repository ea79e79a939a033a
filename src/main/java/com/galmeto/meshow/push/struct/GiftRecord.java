package com.galmeto.meshow.push.struct;

/**
 * One line of the host's gift record: who sent which gift to whom, how many, the combo count,
 * the host's income from it and when it arrived. BottomBar fills it from a gift message.
 */
public class GiftRecord {
    public String senderProvince;
    public long senderId;
    public long receiverId;
    public long giftId;
    public int giftCount;
    public int comboCount;
    public long income;
    public long timestamp;
}
