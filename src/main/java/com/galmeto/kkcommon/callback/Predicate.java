/*
 * Callback that tests one value and answers with a boolean.
 */
package com.galmeto.kkcommon.callback;

public interface Predicate<T> {
    boolean test(T filter);
}
