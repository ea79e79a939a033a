/*
 * A BaseResponse subclass with an ifWhiteList flag, an int exchangeRatio, a double handlingFee,
 * minValue and maxValue bounds, and a remainCount.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class WhiteListAndExchangeParameters extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public int ifWhiteList;
    public int exchangeRatio;
    public double handlingFee;
    public int minValue;
    public int maxValue;
    public int remainCount;
}
