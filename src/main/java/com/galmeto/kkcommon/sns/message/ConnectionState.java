package com.galmeto.kkcommon.sns.message;

/**
 * State of a room socket as InMessageThread sees it: once CLOSED, incoming messages are dropped.
 */
public enum ConnectionState {
    CONNECTED,
    CLOSED
}
