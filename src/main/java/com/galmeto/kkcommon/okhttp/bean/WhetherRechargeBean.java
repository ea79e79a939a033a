package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class WhetherRechargeBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 1 once the user topped up, else 0 (as WhetherRechargeParser reads the same answer). */
    public int isRecharged;
}
