package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.callback.Consumer;

/**
 * Null checks in one call.
 */
public class ObjectUtil {

    public static <T> void ifNotNull(T value, Consumer<T> action) {
        NullUtil.ifNotNull(value, action);
    }
}
