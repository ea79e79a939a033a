/*
 * Pairs a long time with an int value as public fields.
 */
package com.galmeto.meshow.room.struct;

public class TimedValue {
    public long time;
    public int value;
}
