package com.galmeto.statistics;

/**
 * Tells the statistics agent whether events may be recorded.
 */
public interface StatisticsSwitch {
    boolean isEnabled();
}
