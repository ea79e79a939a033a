/*
 * A response body holding the latest treasure wins as a list, where each entry gives the winner's
 * id, nickname, gender and portrait and the name of the reward won.
 */
package com.galmeto.meshow.room.struct;

import androidx.annotation.Keep;

import com.galmeto.kkcommon.okhttp.bean.BaseResponse;

import java.util.ArrayList;

/**
 * The latest treasure wins (WinRewardListRequest): who won which reward.
 */
@Keep
public class WinRewardInfoBean extends BaseResponse {
    public ArrayList<WinRewardInfo> winRewardInfo;

    @Keep
    public static class WinRewardInfo {
        public long userId;
        public String nickname;
        public int gender;
        public String userPortrait;
        public String rewardName;
    }
}
