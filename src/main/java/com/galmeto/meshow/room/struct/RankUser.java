package com.galmeto.meshow.room.struct;

/**
 * An artist of a rank list that gifts can be sent to: the name and avatar shown, and the
 * artist's id.
 */
public class RankUser {
    public String name;
    public String avatar;
    public long artistId;
}
