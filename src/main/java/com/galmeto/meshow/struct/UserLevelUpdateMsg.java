package com.galmeto.meshow.struct;

/**
 * A level-up message, as its JSON comes in the upgrade photo's extra: the level reached, when
 * (milliseconds) and the picture of the card.
 */
public class UserLevelUpdateMsg {
    public int upgradeLevel;
    public long dtime;
    public String picture;
}
