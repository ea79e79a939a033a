/*
 * Sends the four requests behind the Payoneer withdraw flow through KkApiClient and passes each
 * successful result to the attached PayoneerView. Each success goes through NullSafe.ifPresent on
 * getView(), and each error shows the server message as a toast, so the view only hears about
 * successes. Values the view needs to read a result, the isAccountPop flag and the entered
 * password, are captured by the callback and handed back with it.
 */
package com.galmeto.fillmoney.payoneer;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.PasswordAndAccountStatus;
import com.galmeto.kkcommon.okhttp.bean.RegisterPayoneerInfo;
import com.galmeto.kkcommon.okhttp.bean.VerifyExchangePwdResult;
import com.galmeto.kkcommon.okhttp.bean.WithDrawAccountList;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;

public class PayoneerPresenter extends BasePresenter<PayoneerView> {

    /**
     * isAccountPop is not sent with the request; it is only echoed back so the view can tell the
     * withdraw flow from a bare password check.
     */
    public void fetchPasswordAndAccountStatus(final boolean isAccountPop) {
        KkApiClient.getInstance().getPasswordAndAccountStatus(new ResponseCallback<PasswordAndAccountStatus>() {
            @Override
            public void onSuccess(PasswordAndAccountStatus status) {
                NullSafe.ifPresent(getView(), view -> view.onAccountStatus(status, isAccountPop));
            }

            @Override
            public void onError(long code, String msg) {
                AppUtil.showToastMessage(msg);
            }
        });
    }

    public void fetchRegisterInfo() {
        KkApiClient.getInstance().getRegisterPayoneer(new ResponseCallback<RegisterPayoneerInfo>() {
            // This request reports failure as a toast with the server message.
            @Override
            public void onError(long code, String msg) {
                AppUtil.showToastMessage(msg);
            }

            @Override
            public void onSuccess(RegisterPayoneerInfo info) {
                NullSafe.ifPresent(getView(), view -> view.onPayoneerRegisterInfo(info));
            }
        });
    }

    public void fetchAccountList() {
        KkApiClient.getInstance().getWithDrawAccountList(new ResponseCallback<WithDrawAccountList>() {
            @Override
            public void onSuccess(WithDrawAccountList list) {
                NullSafe.ifPresent(getView(), view -> view.onAccountList(list));
            }

            @Override
            public void onError(long code, String msg) {
                AppUtil.showToastMessage(msg);
            }
        });
    }


    /**
     * The password comes back with the result so the view can keep it only after the server has
     * accepted it.
     */
    public void verifyExchangePassword(final String password) {
        KkApiClient.getInstance().verifyExchangePassword(password, new ResponseCallback<VerifyExchangePwdResult>() {
            @Override
            public void onSuccess(VerifyExchangePwdResult result) {
                NullSafe.ifPresent(getView(), view -> view.onVerifyResult(result, password));
            }

            @Override
            public void onError(long code, String msg) {
                AppUtil.showToastMessage(msg);
            }
        });
    }
}
