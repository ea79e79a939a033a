package com.galmeto.kkcommon.room;

/**
 * A fragment of the room screen, as the fragment factory hands it out; {@link BaseRoomFragment}
 * is the one that implements it.
 */
public interface BaseKKRoomFragment {
}
