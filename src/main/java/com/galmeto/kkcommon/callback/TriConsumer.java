package com.galmeto.kkcommon.callback;

/**
 * Represents an operation that accepts three input arguments and returns no result.
 */
public interface TriConsumer<T, K, L> {
    /**
     * Arguments arrive in declared order: first, second, then third.
     */
    void accept(T first, K second, L third);
}
