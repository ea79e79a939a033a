package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * Lacks a serialVersionUID, so editing the fields changes what serialization expects.
 */
public class UserBrief implements Serializable {
    public long userId, roomId;
    public String nickname, avatar, city, signature;
    public int gender, level;
}
