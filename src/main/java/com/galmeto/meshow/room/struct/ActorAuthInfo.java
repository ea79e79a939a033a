package com.galmeto.meshow.room.struct;

/**
 * Whether a user may go live (hasAuth 1), and the level needed when not.
 */
public class ActorAuthInfo {
    public int hasAuth;
    public String limitLevel;
}
