/*
 * Adds a fixed RecyclerView view type to PhotoInfo, so SkillImageAdapter can tell the add slot
 * (type 0, built with the one-argument constructor) from an uploaded picture (type 1).
 */
package com.galmeto.meshow.main.skill.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galmeto.kkcommon.struct.PhotoInfo;

public class SkillImageItem extends PhotoInfo implements MultiItemEntity {

    private int itemType;

    public SkillImageItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public SkillImageItem(String photoUrl, String caption, int itemType) {
        super(photoUrl, caption);
        this.itemType = itemType;
    }

}
