package com.galmeto.kkcommon.payment;

import java.io.Serializable;

/**
 * One way to pay, as the payment configuration gives it: its mode and name, the rates that turn
 * money into coins (with an adjustment), its limits, icon and tip, and the channel configuration
 * of the payment service behind it.
 */
public class PaymentHelper implements Serializable {
    /** The payment mode (service) id. */
    public int mode;
    public int paymentMode;
    public int paymentType;
    public int payType;
    public int type;
    public String name;
    public String desc;
    public String tip;
    /** Icon as a drawable of the app, or as an image address. */
    public int icon;
    public int iconRes;
    public String iconUrl;
    public String account;

    /** Coins per unit of money, and the divisors the rates are given over. */
    public int rate;
    public int rateBase;
    public int baseRate;
    public int coinRate;
    public int rateDivisor;
    public int adjust;
    public int adjustRate;
    public int showRateAdjust;

    public int upLimit;
    public int maxMoney;
    /** The coins that one unit of money buys (the rate over its divisor). */
    public double unitPrice;

    /** The payment service's channel configuration. */
    public UnipinPayments.PaymentConfigsBean config;
    public UnipinPayments.PaymentConfigsBean paymentConfig;
    public UnipinPayments.PaymentConfigsBean paymentConfigs;
}
