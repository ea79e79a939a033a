/*
 * A product's id, int price, type string and int flag, as public fields.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class SkuInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String productId;
    public int productPrice;
    public String productType;
    public int productFlag;
}
