package com.galmeto.struct;

/**
 * The payee of a UPI order (UpiVerifyRequest): the address and name paid to, the merchant code,
 * the order's reference and the amount, as the UPI request takes them.
 */
public class UpiVerifyBean {
    public String TagCode;
    public Data data;

    public static class Data {
        public String vpa;
        public String vpaName;
        public String merchantCode;
        public String transactionRefId;
        public String amount;
    }
}
