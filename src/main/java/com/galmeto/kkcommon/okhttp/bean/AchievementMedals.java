/*
 * A response with medals arranged in named groups and a separate list of worn medals; the outer
 * class and its nested group class are both Serializable.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AchievementMedals extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<MedalGroupListBean> medalGroupList;
    public ArrayList<CustomWearMedalList> wearMedalList;

    public static class MedalGroupListBean implements Serializable {
        public String groupName;
        public ArrayList<CustomMedalList> medalList;
    }
}
