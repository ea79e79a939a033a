package com.galmeto.meshow.account.phone.login;

import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.kkcommon.struct.GetCityByIp;
import com.galmeto.meshow.room.sns.httpparser.LoginRoomListParser;

/**
 * The phone login screen as PhoneLoginPresenter answers it.
 */
public interface PhoneLoginView {

    /** The located city, which picks the default dial code. */
    void onCityInfo(BeanParser<GetCityByIp> result);

    /** The answer to sending the verification code. */
    void onSnsLoginResult(ApiResult result);

    /** The answer to the phone login. */
    void onLoginResponse(LoginRoomListParser parser);
}
