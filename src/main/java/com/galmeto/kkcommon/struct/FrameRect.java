/*
 * Holds a rectangle's four edges with start and end times.
 */
package com.galmeto.kkcommon.struct;

public class FrameRect {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public long startTime;
    public long endTime;
}
