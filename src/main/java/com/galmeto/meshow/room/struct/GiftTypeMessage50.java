/*
 * Extends BaseUser and reports the fixed login type 50 from getLoginType.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.BaseUser;

public class GiftTypeMessage50 extends BaseUser {

    @Override
    public int getLoginType() {
        return 50;
    }

    public static final long serialVersionUID = 1L;

}
