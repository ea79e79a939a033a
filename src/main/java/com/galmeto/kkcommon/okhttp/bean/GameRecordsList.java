/*
 * A BaseResponse subclass with a list of RecordsBean, a descTemplate at response level and a
 * portraitPrefix.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GameRecordsList extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<RecordsBean> records;
    public String descTemplate;
    public String portraitPrefix;

    /**
     * Each record carries its own descTemplate and portrait strings.
     */
    public static class RecordsBean implements Serializable {
        public String descTemplate;
        public String portrait;
    }
}
