package com.galmeto.kkcommon;

import com.galmeto.kkcommon.room.BaseKKRoomFragment;

/**
 * The room's fragment factory, as the app gives it to the room (see FragmentFactory).
 */
public interface RoomFragmentFactory extends FragmentFactory {
    /** The landscape fragment of a room of this source and screen type, or null when it has none. */
    BaseKKRoomFragment newHoriFragment(int msgType, int actionId);
}
