package com.galmeto.meshow.room;

/**
 * The region whose rooms the home lists show, as the region picker (SwitchCountryActivity) sets
 * it: a country's calling code, 0 while none was picked.
 */
public class RegionManager {
    private static final RegionManager instance = new RegionManager();

    private volatile int countryCode;

    public static RegionManager getInstance() {
        return instance;
    }

    private RegionManager() {
    }

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }
}
