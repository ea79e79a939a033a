package com.galmeto.kkcommon;

/**
 * The room's fragment factory, as the app gives it to the room (see FragmentFactory).
 */
public interface RoomFragmentFactory extends FragmentFactory {
}
