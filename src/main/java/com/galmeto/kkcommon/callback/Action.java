package com.galmeto.kkcommon.callback;

/**
 * Callback taking no arguments and returning nothing, run for its side effect.
 */
public interface Action {
    void run();

    /** run, under the name some screens call it. */
    default void invoke() {
        run();
    }
}
