/*
 * A contribution ranking response: a portrait prefix string, an end time and a list of rank
 * entries, each carrying a user id, nickname, portrait, gender, contribution and three int room
 * fields.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ContributionRankBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String portraitPrefix;
    public long endTime;
    public ArrayList<RankInfoBean> rankInfo;

    public static class RankInfoBean implements Serializable {
        public long userId;
        public String nickname;
        public String portrait;
        public int gender;
        public long contribution;
        public int liveType;
        public int roomSource;
        public int screenType;
    }
}
