/*
 * A BaseResponse subclass with a list of ApplyList entries and one portraitPrefix at response
 * level.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupJoinApplyList extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String portraitPrefix;
    public ArrayList<ApplyList> applyList;

    /**
     * One application: its applyId, applyTime, applyDesc and status, the applicant's applyUserId,
     * nickname, gender and smallPortrait, and the operator's id, portrait and gender.
     */
    public static class ApplyList implements Serializable {
        public long applyUserId;
        public long operatorId;
        public long applyId;
        public int status;
        public String operatorPortrait;
        public int operatorGender;
        public String applyDesc;
        public String nickname;
        public int gender;
        public String smallPortrait;
        public long applyTime;
    }
}
