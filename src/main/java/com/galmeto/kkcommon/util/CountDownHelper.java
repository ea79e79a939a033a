package com.galmeto.kkcommon.util;

/**
 * Callbacks of a count-down.
 */
public class CountDownHelper {

    public interface Callback {
        /** Time left, in ms. */
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
