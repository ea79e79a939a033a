package com.galmeto.kkcommon.cfg;

/**
 * What kind of build this is.
 */
public class BuildEnv {
    /** A debug build (the app is debuggable). */
    public static boolean debug = false;
}
