package com.tencent.imsdk;

/**
 * Stand-in helper: lets the message extension read a message's read flag.
 */
public final class TIMMessageReadState {
    private TIMMessageReadState() {
    }

    public static boolean isRead(TIMMessage message) {
        return message.read;
    }
}
