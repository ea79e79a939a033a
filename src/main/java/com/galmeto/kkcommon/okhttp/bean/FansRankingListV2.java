/*
 * Response for a fan ranking: totalCount and fansList rows with user, rank image, contribution and
 * levels; TYPE_TODAY to TYPE_TOTAL are the codes 1 to 4.
 */
package com.galmeto.kkcommon.okhttp.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class FansRankingListV2 extends BaseResponse {
    public long totalCount;
    public List<FansListBean> fansList;

    /**
     * As a non-static inner class, FansListBean needs an enclosing FansRankingListV2 instance to
     * be created.
     */
    @Keep
    public class FansListBean {
        public int rankImgType;
        public long userId;
        public String rankImg;

        /**
         * 贡献值
         */
        public long contribution;
        public String nickname;
        public int gender;
        public int richLevel;
        public String portrait_path_128;
    }

    public final static int TYPE_TODAY = 1;
    public final static int TYPE_WEEK = 2;
    public final static int TYPE_MONTH = 3;
    public final static int TYPE_TOTAL = 4;
}
