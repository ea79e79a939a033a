package com.galmeto.kkcommon;

/**
 * The screen type a room source gives: a null source is a portrait (0) room.
 */
public class ScreenTypeUtil {

    public static int toScreenType(Integer source) {
        return source == null ? 0 : source;
    }
}
