package com.galmeto.meshow.main.profile.moments;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galmeto.kkcommon.struct.RoomInfo;

public class ProfileMomentsItem implements MultiItemEntity {
    public RoomInfo video;
    /**
     * 0 for the add-button row, 1 for a replay row, as the adapter registers them.
     */
    private int itemType;

    public ProfileMomentsItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
