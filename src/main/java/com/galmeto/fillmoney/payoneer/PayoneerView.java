/*
 * Callbacks PayoneerPresenter uses to hand back results, one per request it sends;
 * PayoneerWithdrawController implements them to drive its dialogs and popup.
 */
package com.galmeto.fillmoney.payoneer;

import com.galmeto.kkcommon.okhttp.bean.PasswordAndAccountStatus;
import com.galmeto.kkcommon.okhttp.bean.RegisterPayoneerInfo;
import com.galmeto.kkcommon.okhttp.bean.VerifyExchangePwdResult;
import com.galmeto.kkcommon.okhttp.bean.WithDrawAccountList;
import com.galmeto.kkcommon.ui.BaseView;

public interface PayoneerView extends BaseView {
    void onPayoneerRegisterInfo(final RegisterPayoneerInfo info);

    void onAccountStatus(final PasswordAndAccountStatus status, final boolean isAccountPop);

    void onVerifyResult(final VerifyExchangePwdResult result, final String password);

    void onAccountList(final WithDrawAccountList list);
}
