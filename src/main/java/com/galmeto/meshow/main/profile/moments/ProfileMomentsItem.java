package com.galmeto.meshow.main.profile.moments;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galmeto.kkcommon.struct.RoomInfo;

public class ProfileMomentsItem implements MultiItemEntity {
    public RoomInfo video;
    /**
     * Defaults to 0, the add-button row. Nothing here sets it.
     */
    private int itemType;

    @Override
    public int getItemType() {
        return itemType;
    }
}
