/*
 * Callback that receives a single result value and returns nothing.
 */
package com.galmeto.kkcommon.callback;

public interface Consumer<T> {
    void accept(T result);
}
