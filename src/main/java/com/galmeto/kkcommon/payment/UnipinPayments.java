/*
 * Serializable list of payment configs, each giving a channel and type string with int baseRate
 * and payRate values.
 */
package com.galmeto.kkcommon.payment;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class UnipinPayments implements Serializable {
    public List<PaymentConfigsBean> paymentConfigs;

    @Keep
    public static class PaymentConfigsBean implements Serializable {
        public String channel;
        public String type;
        public int baseRate;
        public int payRate;
    }
}
