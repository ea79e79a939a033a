package com.galmeto.meshow.struct;

/**
 * The room's place in the super hot gift ranking (message 10010720), read whole from the message:
 * its rank and the time left, in seconds.
 */
public class SuperHotGift {
    public int rank;
    public long remainTime;
}
