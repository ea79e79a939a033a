/*
 * Callbacks that the country presenter uses to report a failed, empty or successful list load.
 */
package com.galmeto.meshow.main.country;

import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.meshow.struct.CountryItem;

import java.util.ArrayList;

public interface CountryView extends BaseView {
    void onLoadFailed(long errorCode);
    void onEmpty();
    void onCountriesLoaded(ArrayList<CountryItem> countries);
}
