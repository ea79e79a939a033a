/*
 * A BaseResponse subclass with a ranked list of GroupRank entries and a separate PreviousFirst
 * record.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupRankBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public PreviousFirst previousFirst;
    public ArrayList<GroupRank> groupRank;

    /**
     * One ranked group; prestige is a String here, unlike the int in GroupPrestigeBean, so any
     * numeric use needs a parse first.
     */
    public static class GroupRank implements Serializable {
        public long id;
        public String smallPortrait;
        public String smallMark;
        public String name;
        public String prestige;
        public int active;
        public int memberNum;
        public int rank;
        public ArrayList<GroupLabelBean> labelList;
    }

    /**
     * A smaller record holding a name, smallPortrait, bigMark and prestige, also as a String.
     */
    public static class PreviousFirst implements Serializable {
        public String smallPortrait;
        public String name;
        public String bigMark;
        public String prestige;
    }
}
