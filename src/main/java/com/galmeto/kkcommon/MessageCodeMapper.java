package com.galmeto.kkcommon;

import android.util.SparseArray;

public class MessageCodeMapper {
    static SparseArray<Integer> typeCodes = new SparseArray<>();

    // command type -> message code
    static {
        typeCodes.put(1, 1);
        typeCodes.put(2, 1);
        typeCodes.put(11, 1);
        typeCodes.put(9, 1);
        typeCodes.put(7, 2);
        typeCodes.put(12, 3);
        typeCodes.put(13, 4);
        typeCodes.put(30, 5);
        typeCodes.put(14, 6);
        typeCodes.put(17, 7);
        typeCodes.put(16, 8);
        typeCodes.put(23, 9);
        typeCodes.put(24, 10);
        typeCodes.put(31, 11);
        typeCodes.put(27, 12);
        typeCodes.put(33, 13);
    }

    public static int encodeSendType(int cmdType) {
        // SparseArray.get returns null for an unmapped type, and unboxing then throws
        // NullPointerException. Example: type 7 maps to code 2, giving (2<<2)|2 = 10.
        int msgCode = typeCodes.get(cmdType);
        return ((msgCode << 2) | 2 | 0);
    }

    public static int encodeRecvType(int cmdType) {
        // Same lookup, with low bits 1. Example: type 7 gives (2<<2)|1 = 9.
        int msgCode = typeCodes.get(cmdType);
        return ((msgCode << 2) | 0 | 1);
    }

    public static boolean sameCode(int cmdTypeA, int cmdTypeB) {
        // Two unmapped types both yield null and compare equal.
        return typeCodes.get(cmdTypeA) == typeCodes.get(cmdTypeB); 
    }

    public static boolean hasFlagTwo(int msgCode) { 
        return (msgCode & 2) == 2;
    }

    /** The room type code of a command type, in send form (see encodeSendType). */
    public static int getCode(int cmdType) {
        return encodeSendType(cmdType);
    }

    /** The horizontal (landscape) room type is the code of command type 7, codeTen. */
    public static boolean isHorizontal(int roomType) {
        return roomType == MessageKindFlags.codeTen;
    }
}
