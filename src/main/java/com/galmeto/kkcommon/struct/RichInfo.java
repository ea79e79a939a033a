package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class RichInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int ranking;
    public int consumeShowMoneyNum;
    public String portrait;
    public String nickname;
    public long userId;
}
