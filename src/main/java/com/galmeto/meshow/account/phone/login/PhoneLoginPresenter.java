/*
 * Sends the login screen's three network requests (country lookup, verification code and phone
 * login) through RequestDispatcher. Each request carries a callback that hands the parsed result
 * to the matching PhoneLoginView method. Because getView is called inside each callback, the view
 * is looked up when the result arrives, not when the request is made.
 */
package com.galmeto.meshow.account.phone.login;

import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.CountryInfoTask;
import com.galmeto.kkcommon.sns.httpnew.reqtask.VerificationCodeTask;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.meshow.room.http.task.PhoneLoginTask;

public class PhoneLoginPresenter extends BasePresenter<PhoneLoginView> {

    public void getCountryInfo(String callTag) {
        RequestDispatcher.getInstance().submit(new CountryInfoTask(getContext(),
                result -> getView().onCityInfo(result),
                callTag));
    }

    public void sendVerificationCode(String countryCode, String phoneNumber) {
        RequestDispatcher.getInstance().submit(new VerificationCodeTask(getContext(),
                result -> getView().onSnsLoginResult(result),
                countryCode, phoneNumber, 8));
    }

    public void loginWithPhone(String countryCode, String phoneNumber, String verificationCode) {
        RequestDispatcher.getInstance().submit(new PhoneLoginTask(getContext(),
                response -> getView().onLoginResponse(response),
                countryCode, phoneNumber, verificationCode));
    }
}
