/*
 * One entry as public fields: the sender's userId and nickName, an amount, a dtime string and a
 * deadLine, a name, a secretKey, a sendId and a systemTime.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class DelayRedEnvelopeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long systemTime;
    public String sendId;
    public long userId;
    public String nickName;
    public long amount;
    public String dtime;
    public long deadLine;
    public String redEnveloperName;
    public String secretKey;
}
