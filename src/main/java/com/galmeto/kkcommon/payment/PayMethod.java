package com.galmeto.kkcommon.payment;

import java.io.Serializable;

/**
 * A pay method of the user's region: its mode and name, and its status (0 open for payment).
 */
public class PayMethod implements Serializable {
    public int mode;
    public String name;
    /** 0: the method can be used now. */
    public int status;
}
