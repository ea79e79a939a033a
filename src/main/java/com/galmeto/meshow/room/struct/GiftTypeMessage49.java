/*
 * Extends BaseUser and reports the fixed login type 49 from getLoginType.
 */
package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.BaseUser;

public class GiftTypeMessage49 extends BaseUser {
    public static final long serialVersionUID = 1L;

    @Override
    public int getLoginType() {
        return 49;
    }
}
