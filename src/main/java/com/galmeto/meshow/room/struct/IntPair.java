/*
 * A mutable pair of two public ints, both set by the constructor.
 */
package com.galmeto.meshow.room.struct;

public class IntPair {
    public int first, second;

    public IntPair(int _first, int _second) {
        first = _first;
        second = _second;
    }
}
