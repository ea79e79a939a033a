package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.RoomMember;

/**
 * A gift combo of the room: who sends which gift, how many each time and how many times in a row.
 */
public class GiftCombo {
    public RoomMember sender;
    public int giftId;
    public int count;
    public int comboCount;
}
