/*
 * Response for a gift id and its picture path; code and isSuccess come from BaseResponse, and
 * @Keep on the class and accessors stops shrinking tools removing or renaming them.
 */
package com.galmeto.kkcommon.okhttp.bean;

import androidx.annotation.Keep;

/**
 * 主播上周的周星礼物
 */
@Keep
public class ActorLastWeekStarGiftBean extends BaseResponse {

    public int giftId;
    public String giftPic;

    @Keep
    public int getGiftId() {
        return giftId;
    }

    @Keep
    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    @Keep
    public String getGiftPic() {
        return giftPic;
    }

    @Keep
    public void setGiftPic(String giftPic) {
        this.giftPic = giftPic;
    }
}
