package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class PayoutRecordsBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class CashRecords implements Serializable {
        public String desc;
        public long time;
        public long kbi;
        public int status;
    }
}
