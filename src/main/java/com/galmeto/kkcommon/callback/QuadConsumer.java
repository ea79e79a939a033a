/*
 * Callback taking four arguments of independent types, returning nothing.
 */
package com.galmeto.kkcommon.callback;

public interface QuadConsumer<T, K, L, O> {
    void accept(T first, K second, L third, O fourth);
}
