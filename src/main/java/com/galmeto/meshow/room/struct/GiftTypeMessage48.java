/*
 * Extends BaseUser and reports the fixed login type 48 from getLoginType.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.BaseUser;

public class GiftTypeMessage48 extends BaseUser {

    @Override
    public int getLoginType() {
        return 48;
    }

    public static final long serialVersionUID = 1L;

}
