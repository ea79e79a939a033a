package com.galmeto.kkcommon;

/**
 * The user's country and region settings, as CommonSetting keeps them.
 */
public class AppSetting {
    private static final AppSetting instance = new AppSetting();

    public static AppSetting getInstance() {
        return instance;
    }

    /** The chosen country's code: the city (area) id of the settings. */
    public int getCountryCode() {
        return CommonSetting.getInstance().getCityId();
    }
}
