/*
 * A BaseResponse subclass with a list of StarTypeList options, a checkState code and a
 * rejectReason string.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class StarTalentApplyParameter extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<StarTypeList> starTypeList;
    public int checkState;
    public String rejectReason;

    /**
     * One option: an int id, a name and an imgUrl.
     */
    public static class StarTypeList implements Serializable {
        public int id;
        public String name;
        public String imgUrl;
    }
}
