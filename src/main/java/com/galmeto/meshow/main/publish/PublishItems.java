package com.galmeto.meshow.main.publish;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luck.picture.lib.entity.LocalMedia;

public class PublishItems extends LocalMedia implements MultiItemEntity {

    private int itemType;

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Equality depends only on itemType, so any two items of the same type compare equal; hashCode
     * returns that same type to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PublishItems.class != o.getClass()) return false;
        PublishItems that = (PublishItems) o;
        return itemType == that.itemType;
    }

    @Override
    public int hashCode() {
        return itemType;
    }
}
