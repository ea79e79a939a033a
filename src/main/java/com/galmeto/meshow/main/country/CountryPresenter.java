/*
 * Asks the server for the country list through the request dispatcher and reports the result to
 * the attached view. A failure is reported with its error code, an empty list gets its own
 * callback, and otherwise the list is passed on after flags from the local country table are
 * attached.
 */
package com.galmeto.meshow.main.country;

import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.Country;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.meshow.room.http.request.CountryListRequest;

public class CountryPresenter extends BasePresenter<CountryView> {
    public void loadCountries() {
        RequestDispatcher.getInstance().submit(new CountryListRequest(mContext, response -> {
            if(response.isSuccess()) {
                if(response.countries.isEmpty()) {
                    getView().onEmpty();
                    return;
                }

                // copy the flag of each matching local country onto the server list
                for (int i = 0; i < Country.getCountries().size(); i++) {
                    for(int j = 0; j < response.countries.size(); j++) {
                        if (Math.abs(((Country) Country.getCountries().get(i)).code) == Math.abs(response.countries.get(j).getCode())) {
                            response.countries.get(j).setFlag(((Country) Country.getCountries().get(i)).flag);
                        }
                    }
                }
                getView().onCountriesLoaded(response.countries);
            } else {
                getView().onLoadFailed(response.getErrorCode());
            }
        }));
    }
}
