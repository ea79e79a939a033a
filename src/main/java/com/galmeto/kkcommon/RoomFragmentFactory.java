package com.galmeto.kkcommon;

public interface RoomFragmentFactory {
}
