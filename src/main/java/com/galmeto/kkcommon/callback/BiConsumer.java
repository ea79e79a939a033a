/*
 * Callback taking two arguments of independent types and returning nothing.
 */
package com.galmeto.kkcommon.callback;

public interface BiConsumer<T, K> {
    void accept(T first, K second);
}
