/*
 * Serializable holder of one text; the fixed serialVersionUID keeps stored forms readable.
 */
package com.galmeto.kkcommon.payment;

import java.io.Serializable;

public class PaymentInfo implements Serializable {
    private static final long serialVersionUID = -5765748862382219555L;
    public String text;
}
