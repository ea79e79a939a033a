/*
 * Extends BaseUser with access token, refresh token, expiry and scope fields, and reports the
 * fixed login type 20.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.BaseUser;

public class MessageWithText extends BaseUser {

    public String accessToken;
    public int expiresIn;
    public String refreshToken;
    public String scope;

    @Override
    public int getLoginType() {
        return 20;
    }

    public static final long serialVersionUID = 1L;

}
