package com.galmeto.kkcommon.activity;

/**
 * An activity that gives its status bar colour; 0 keeps the default bar.
 */
public interface StatusBarColorProvider {
    int getStatusBarColor();
}
