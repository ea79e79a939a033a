package com.galmeto.kkcommon;

/**
 * Turned on by the room's hidden debug command; shows debug information while on.
 */
public class DebugSwitch {
    public static boolean enabled;
}
