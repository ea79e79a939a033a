/*
 * A propId, with its propPriceList kept as one string.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class PropInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long propId;
    public String propPriceList;
}
