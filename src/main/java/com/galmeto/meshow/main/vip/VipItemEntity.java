/*
 * Grid row holding either a coin-priced VIP item (type 0, vipItemInfo) or a subscription SKU (type
 * 1, skuDetail); the adapter binds by getItemType.
 */
package com.galmeto.meshow.main.vip;

import com.android.billingclient.api.SkuDetails;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galmeto.kkcommon.okhttp.bean.VipItemInfo;

public class VipItemEntity implements MultiItemEntity {
    public VipItemInfo vipItemInfo;
    public SkuDetails skuDetail;
    public int itemType = 0;

    public VipItemEntity(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
