/*
 * VIP package with prop id, duration unit and count, price and original price; getNameStr turns
 * the duration into a display string.
 */
package com.galmeto.kkcommon.okhttp.bean;

import androidx.annotation.Keep;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.AppUtil;

/**
 * VIP套餐信息
 */
@Keep
public class VipItemInfo {
    public int propId; // 道具id
    public int dateUnit; // 时间单位 1-周 2-月
    public int periodOfValidity; // 有效期
    public long propPrice; // 价格
    public long originalPrice;// 原价

    /**
     * Unit 1 uses kk_vip_week, unit 2 uses kk_vip_month for one and kk_vip_months otherwise, each
     * formatted with periodOfValidity; any other unit returns an empty string. Example: unit 2,
     * period 3 picks kk_vip_months with 3.
     */
    public String getNameStr() {
        String str = "";
        if (dateUnit == 1) {
            str = AppUtil.getFormattedString(R.string.kk_vip_week, periodOfValidity);
        } else if (dateUnit == 2) {
            if (periodOfValidity == 1) {
                str = AppUtil.getFormattedString(R.string.kk_vip_month, periodOfValidity);
            } else {
                str = AppUtil.getFormattedString(R.string.kk_vip_months, periodOfValidity);
            }
        }
        return str;
    }
}
