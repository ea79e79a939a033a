package com.galmeto.kkcommon.room.flyway;

/**
 * A tappable user name in a chat message, in its own colour; subclasses give the tap.
 */
public abstract class NameClickSpan extends LinkSpan {
}
