/*
 * Holds a start time, an end time and an enabled flag as plain bean properties. Nothing checks
 * that the end follows the start, and the fields start at zero and false.
 */
package com.galmeto.meshow.room.struct;

public class PlayTiming {
    private long startTime, endTime;
    private boolean enabled;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
