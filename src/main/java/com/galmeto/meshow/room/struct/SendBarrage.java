package com.galmeto.meshow.room.struct;

/**
 * The answer to a sent barrage: the balance of the user after it.
 */
public class SendBarrage {
    public long money;
}
