package com.galmeto.kkcommon.callback;

/**
 * Callback taking no arguments and returning nothing, run for its side effect.
 */
public interface Action {
    void run();
}
