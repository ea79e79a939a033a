package com.tencent.imsdk;

/**
 * Stand-in for the IM SDK's conversation type (the SDK and its server can't be had here).
 */
public enum TIMConversationType {
    Invalid, C2C, Group, System
}
