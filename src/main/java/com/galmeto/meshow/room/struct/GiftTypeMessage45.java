/*
 * Extends BaseUser and reports the fixed login type 45 from getLoginType.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.BaseUser;

public class GiftTypeMessage45 extends BaseUser {

    @Override
    public int getLoginType() {
        return 45;
    }

    public static final long serialVersionUID = 1L;

}
