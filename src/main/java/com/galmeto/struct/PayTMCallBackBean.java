package com.galmeto.struct;

/**
 * The server's check of a Paytm transaction (PayTmCallbackRequest): its STATUS, TXN_SUCCESS once
 * paid, PENDING while the bank has not answered.
 */
public class PayTMCallBackBean {
    public String TagCode;
    public Data data;

    public static class Data {
        public String STATUS;
    }
}
