/*
 * ifNotNull runs the action only when both arguments are present; ObjectUtil forwards to it.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.callback.Consumer;

/**
 * Null checks in one call.
 */
public class NullUtil {

    public static <T> void ifNotNull(T value, Consumer<T> action) {
        // A null action is skipped too, so neither argument is required.
        if (value != null && action != null) {
            action.accept(value);
        }
    }

    public static boolean isNull(Object value) {
        return value == null;
    }
}
