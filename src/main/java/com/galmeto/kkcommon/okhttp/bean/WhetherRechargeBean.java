package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class WhetherRechargeBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean isRecharged;
}
