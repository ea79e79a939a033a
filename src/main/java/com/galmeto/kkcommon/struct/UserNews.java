package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class UserNews implements Serializable {

    private static final long serialVersionUID = 1L;

    public long newsId;
}
