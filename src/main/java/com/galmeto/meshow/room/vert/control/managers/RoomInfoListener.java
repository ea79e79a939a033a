package com.galmeto.meshow.room.vert.control.managers;

/**
 * Taps on the room info of the mic seats: the avatar, the actor, follow.
 */
public interface RoomInfoListener {
    void onAvatarClick();

    void onAnchorClick();

    void onFollowClick();
}
