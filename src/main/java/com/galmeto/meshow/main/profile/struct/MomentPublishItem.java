/*
 * Adds a list view kind to a picked local media entry so it can sit in a multi-type adapter beside
 * other rows. Equality and hash use only itemType, so path, date and the other media fields play
 * no part.
 */
package com.galmeto.meshow.main.profile.struct;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luck.picture.lib.entity.LocalMedia;

public class MomentPublishItem extends LocalMedia implements MultiItemEntity {

    private int itemType;

    public MomentPublishItem(String filePath, long currentDate, int chooseModel, String pictureType, int itemType) {
        super(filePath, currentDate, chooseModel, pictureType);
        this.itemType = itemType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MomentPublishItem.class != o.getClass()) return false;

        MomentPublishItem that = (MomentPublishItem) o;

        return itemType == that.itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public int hashCode() {
        return itemType;
    }

    /**
     * Builds a row with no media data, only a view kind.
     */
    public MomentPublishItem(int itemType) {
        this.itemType = itemType;
    }
}
