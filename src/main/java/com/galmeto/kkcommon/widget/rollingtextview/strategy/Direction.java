package com.galmeto.kkcommon.widget.rollingtextview.strategy;

/**
 * The way the characters of a rolling text move when they change.
 */
public enum Direction {
    SCROLL_UP,
    SCROLL_DOWN
}
