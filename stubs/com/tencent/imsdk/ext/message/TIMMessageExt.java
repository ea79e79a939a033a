package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageReadState;

/**
 * Stand-in for the IM SDK's message extension (the SDK and its server can't be had here).
 */
public class TIMMessageExt {

    private final TIMMessage message;

    public TIMMessageExt(TIMMessage message) {
        this.message = message;
    }

    public boolean isRead() {
        return TIMMessageReadState.isRead(message);
    }
}
