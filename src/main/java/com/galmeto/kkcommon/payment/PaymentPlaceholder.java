/*
 * Serializable type with no fields, only a fixed serialVersionUID.
 */
package com.galmeto.kkcommon.payment;

import java.io.Serializable;

public class PaymentPlaceholder implements Serializable {
    private static final long serialVersionUID = -2500321087867948246L;

}
