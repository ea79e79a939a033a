/*
 * Statistics switch that reports collection as always enabled.
 */
package com.galmeto.meshow.room.stats;

import com.galmeto.statistics.StatisticsSwitch;

public class StatsEnabler implements StatisticsSwitch {
    @Override
    public boolean isEnabled() {
        return true;
    }


}
