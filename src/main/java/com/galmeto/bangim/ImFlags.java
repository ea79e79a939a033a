package com.galmeto.bangim;

/**
 * Switches of the IM module. The application turns IM on at start; logout and the live-end screen
 * read it.
 */
public class ImFlags {

    /** Set once the IM environment has been initialised. */
    public static volatile boolean enabled = false;
}
