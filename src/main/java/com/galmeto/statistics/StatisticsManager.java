package com.galmeto.statistics;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;

/**
 * The statistics of the signed-in user: a logout is reported once, as the user leaves.
 */
public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static final StatisticsManager instance = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return instance;
    }

    private StatisticsManager() {
    }

    public void onLogout() {
        Logger.logDebug(TAG, "onLogout");
        EventReporter.report("login", "logout", CommonSetting.getInstance().getUserId(), "");
    }
}
