/*
 * Response for a weekly gift ranking: top-level nickname, userId, pathPrefix and weekStarUrl plus
 * a list of ListBean gift rows, each with beans, diffBeans, gift id, name, picture and rank. All
 * fields are private and reached through plain getters and setters marked @Keep so shrinking tools
 * keep them; code and isSuccess come from BaseResponse.
 */
package com.galmeto.kkcommon.okhttp.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class WeekGiftRankBean extends BaseResponse {
    /**
     * Starts empty, so getList is non-null until setList stores null; setList keeps the given
     * reference.
     */
    private List<ListBean> list = new ArrayList<>();
    private String nickname;
    private String pathPrefix;
    /**
     * userId is an int here, while the other beans in this package that hold a userId use long.
     */
    private int userId;
    private String weekStarUrl;

    @Keep
    public List<ListBean> getList() {
        return list;
    }

    @Keep
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    @Keep
    public String getNickname() {
        return nickname;
    }

    @Keep
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Keep
    public String getPathPrefix() {
        return pathPrefix;
    }

    @Keep
    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    @Keep
    public int getUserId() {
        return userId;
    }

    @Keep
    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Keep
    public String getWeekStarUrl() {
        return weekStarUrl;
    }

    @Keep
    public void setWeekStarUrl(String weekStarUrl) {
        this.weekStarUrl = weekStarUrl;
    }

    /**
     * ListBean implements Serializable but WeekGiftRankBean does not, so a row, not the whole
     * response, can go through Java serialization; with no serialVersionUID, any field change
     * alters its computed one.
     */
    @Keep
    public static class ListBean implements Serializable {
        private int beans;
        private int diffBeans;
        private int giftId;
        private String giftName;
        private String giftPic;
        private String rank;

        @Keep
        public int getBeans() {
            return beans;
        }

        @Keep
        public void setBeans(int beans) {
            this.beans = beans;
        }

        @Keep
        public int getDiffBeans() {
            return diffBeans;
        }

        @Keep
        public void setDiffBeans(int diffBeans) {
            this.diffBeans = diffBeans;
        }

        @Keep
        public int getGiftId() {
            return giftId;
        }

        @Keep
        public void setGiftId(int giftId) {
            this.giftId = giftId;
        }

        @Keep
        public String getGiftName() {
            return giftName;
        }

        @Keep
        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        @Keep
        public String getGiftPic() {
            return giftPic;
        }

        @Keep
        public void setGiftPic(String giftPic) {
            this.giftPic = giftPic;
        }

        @Keep
        public String getRank() {
            return rank;
        }

        @Keep
        public void setRank(String rank) {
            this.rank = rank;
        }
    }
}
