/*
 * A BaseResponse subclass with a urlPrefix string and a list of CardListBean.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UnViewedUpgradeCard extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String urlPrefix;
    public ArrayList<CardListBean> cardList;

    /**
     * One card: its upgradeLevel, the privilegeList, and a nextPrivilegeList for
     * nextPrivilegeLevel; both lists use PrivilegeListBean.
     */
    public static class CardListBean implements Serializable {
        public int upgradeLevel;
        public ArrayList<PrivilegeListBean> privilegeList;
        public ArrayList<PrivilegeListBean> nextPrivilegeList;
        public int nextPrivilegeLevel;

        /**
         * One privilege: an icon, a name, a type code and a url.
         */
        public static class PrivilegeListBean implements Serializable {
            public String icon;
            public String name;
            public int type;
            public String url;
        }
    }
}
