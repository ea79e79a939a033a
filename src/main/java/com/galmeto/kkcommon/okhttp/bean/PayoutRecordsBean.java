/*
 * A BaseResponse subclass with a List of CashRecords entries.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.List;

public class PayoutRecordsBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<CashRecords> cashRecords;

    /**
     * One record: a description, a time, a kbi amount as a long, and a status code.
     */
    public static class CashRecords implements Serializable {
        public String desc;
        public long time;
        public long kbi;
        public int status;
    }
}
