/*
 * The outer class has no fields and only groups the nested DynamicVideoList.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class DynamicVideoRecommendList implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One item: its id, image url and praiseCount, and the poster's nickname, portrait and gender.
     */
    public static class DynamicVideoList implements Serializable {
        public int gender;
        public String portrait;
        public String imgUrl;
        public String nickname;
        public int praiseCount;
        public long id;
    }
}
