package com.galmeto.meshow.main.zone.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galmeto.kkcommon.okhttp.bean.AdvanceNoticeBean;

/**
 * One PK of the PK zone: the notice of its two talents, shown as running (type 0) or as coming
 * (type 1).
 */
public class PkZoneItem implements MultiItemEntity {
    public static final int TYPE_ONLINE = 0;
    public static final int TYPE_OFFLINE = 1;

    public AdvanceNoticeBean.AdvanceNotices notice;
    private final int itemType;

    public PkZoneItem(AdvanceNoticeBean.AdvanceNotices notice, int itemType) {
        this.notice = notice;
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
