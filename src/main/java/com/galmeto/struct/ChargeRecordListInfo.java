package com.galmeto.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the user's top-ups (ChargeRecordRequest), newest first.
 */
public class ChargeRecordListInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<RecordList> recordList;
}
