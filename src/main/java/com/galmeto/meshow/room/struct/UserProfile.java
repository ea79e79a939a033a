package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * No serialVersionUID is declared; any field change alters the serialized form.
 */
public class UserProfile implements Serializable {
    public long userId, followCount;
    public String nickname, avatar, signature, location;
    public int gender;
}
