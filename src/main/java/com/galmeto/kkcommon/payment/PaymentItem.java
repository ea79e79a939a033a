package com.galmeto.kkcommon.payment;

import java.io.Serializable;

public class PaymentItem implements Serializable {
    /**
     * Fixed UID keeps older serialized items readable across compatible field changes.
     */
    private static final long serialVersionUID = 1456470035605640492L;

    public String code;
    public String label;
    public int amount;
    /** A gift of a package: how many, its icon and its unit, as the activity config gives them. */
    public int count;
    public String icon;
    public String unit;
}
