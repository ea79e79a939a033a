package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class DelayRedEnvelopeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long systemTime;
    public long sendId;
    public long userId;
    public String nickName;
    public long amount;
    public String dtime;
    public String deadLine;
    public String redEnveloperName;
    public String secretKey;
}
