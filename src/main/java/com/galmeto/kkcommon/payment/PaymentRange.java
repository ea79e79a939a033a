/*
 * Serializable int bounds; nothing checks that minValue is at most maxValue.
 */
package com.galmeto.kkcommon.payment;

import java.io.Serializable;

public class PaymentRange implements Serializable {
    public int maxValue;
    public int minValue;
}
