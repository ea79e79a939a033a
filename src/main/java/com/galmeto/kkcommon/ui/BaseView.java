package com.galmeto.kkcommon.ui;

/**
 * The view side of a presenter or model: screens and fragments implement it, and their own
 * interfaces extending it name what the presenter calls on them.
 */
public interface BaseView {
}
