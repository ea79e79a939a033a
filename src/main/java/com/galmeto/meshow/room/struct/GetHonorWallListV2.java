package com.galmeto.meshow.room.struct;

import java.util.List;

/**
 * A page of honour wall records (RecordListRequest): record-breaking gifts, each from a sender (s)
 * to a receiver (d).
 */
public class GetHonorWallListV2 {

    public List<HonorWallListBean> honorWallList;

    public static class HonorWallListBean {
        public long sUserId;
        public String sNickname;
        public String sPortrait;
        public long dUserId;
        public String dNickname;
        public String dPortrait;
        public String giftName;
        public int count;
    }
}
