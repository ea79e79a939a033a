package com.galmeto.meshow.room.struct;

import com.galmeto.kkcommon.struct.BaseUser;

public class MessageWithText extends BaseUser {

    public String title;
    public int count;
    public String url;
    public String extra;

    @Override
    public int getLoginType() {
        return 20;
    }

    public static final long serialVersionUID = 1L;

}
