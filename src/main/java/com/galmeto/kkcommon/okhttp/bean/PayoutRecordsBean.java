package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class PayoutRecordsBean implements Serializable {

    public static class CashRecords implements Serializable {
    }
}
