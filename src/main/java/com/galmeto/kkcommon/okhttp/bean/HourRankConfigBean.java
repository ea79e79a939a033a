/*
 * Not a BaseResponse subclass: it holds only a list of ValueBean under value.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HourRankConfigBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<ValueBean> value;

    /**
     * Each asset comes as a url field with a matching Md5 field: gold, silver and copper images,
     * frame shine, shine, and a praise sound.
     */
    public static class ValueBean implements Serializable {
        public String goldMd5;
        public String silverMd5;
        public String copperMd5;
        public String goldUrl;
        public String silverUrl;
        public String copperUrl;
        public String frameShineUrl;
        public String frameShineMd5;
        public String shineUrl;
        public String shineMd5;
        public String praiseSoundUrl;
        public String praiseSoundMd5;
    }
}
