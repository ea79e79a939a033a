/*
 * A BaseResponse subclass listing GroupList entries.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendGroups extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<GroupList> groupList;

    /**
     * One recommended group: a subset of GroupInfo's fields (id, name, desc, small portrait and
     * mark, labels, active, memberNum, prestigeRank), plus a userStatus int code that GroupInfo
     * lacks.
     */
    public static class GroupList implements Serializable {
        public long id;
        public int userStatus;
        public String smallPortrait;
        public String smallMark;
        public String desc;
        public String name;
        public int active;
        public int memberNum;
        public int prestigeRank;
        public ArrayList<GroupLabelBean> labelList;
    }
}
