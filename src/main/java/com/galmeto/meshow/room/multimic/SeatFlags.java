/*
 * Static checks on an int mode. Three test for the exact values 5, 6 or 7, and the rest test bit
 * masks, where a two-bit mask such as 3 needs both bits set.
 */
package com.galmeto.meshow.room.multimic;

public class SeatFlags {

    public static boolean isType5(int mode) {
        return mode == 5;
    }

    public static boolean isType7(int mode) {
        return mode == 7;
    }

    public static boolean isType6(int mode) {
        return mode == 6;
    }

    public static boolean hasBits3(int mode) {
        return (mode & 3) == 3;
    }

    public static boolean hasBits5(int mode) {
        // Needs bits 1 and 4 together: mode 5 or 7 passes, and 4 alone fails.
        return (mode & 5) == 5;
    }

    public static boolean hasBit4(int mode) {
        // Unlike the two-bit checks, this passes with bit 4 alone, for example mode 6.
        return (mode & 4) != 0;
    }

    public static boolean hasBit1(int mode) {
        return (mode & 1) == 1;
    }

    public static boolean hasBit2(int mode) {
        return (mode & 2) == 2;
    }

}
