/*
 * Pairs a long time with an int count as public fields.
 */
package com.galmeto.meshow.room.struct;

public class TimedCount {
    public long time;
    public int count;
}
