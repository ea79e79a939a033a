package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PKSearchInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String avatar;
    public String nickName;
    public long userId;
    public int gender;
}
