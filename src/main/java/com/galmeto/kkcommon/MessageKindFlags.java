/*
 * Bit flags for a message kind: the low two bits, taken with mask 3, hold kind 0, 1 or 2, and the
 * higher bits hold a code. For example, PUSH_LANDSCAPE is 1|4 = 5, and 5 & 3 = 1, so isKindOne(5)
 * is true. codeTen is 2|8 = 10, a kind-two value, and isCodeTen compares the whole value.
 */
package com.galmeto.kkcommon;

public class MessageKindFlags {
    private static int kindOne = 1;
    private static int kindTwo = 2;
    /**
     * Never assigned, so it keeps Java's default of 0.
     */
    private static int kindZero;
    private static int kindMask = 3; 

    public static final int codeTen = (2 | 8);         
    public static final int PUSH_MULTI_AUDIO = (2 | 0x18); 
    public static final int PUSH_AUDIO = (2 | 0x14); 
    public static final int PUSH_MULTI_VIDEO = (2 | 0x10);  
    public static final int codeFourteen = (2 | 0xc); 
    public static final int PUSH_PORTRAIT = (2 | 4);       
    public static final int PUSH_LANDSCAPE = (1 | 4);

    public static boolean isKindOne(int kind) {
        return (kind & kindMask) == kindOne;
    }

    public static boolean isKindZero(int kind) {
        return (kind & kindMask) == kindZero;
    }

    public static boolean isCodeTen(int value) {
        return codeTen == value;
    }

    public static boolean isKindTwo(int kind) {
        return (kind & kindMask) == kindTwo;
    }

    public static int extractKind(int value) {
        return value & kindMask;
    }
}
