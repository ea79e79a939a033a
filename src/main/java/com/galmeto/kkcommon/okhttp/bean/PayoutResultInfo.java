/*
 * A BaseResponse subclass returning a kbi amount as a long and an orderNumber string.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class PayoutResultInfo extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public long kbi;
    public String orderNumber;
}
