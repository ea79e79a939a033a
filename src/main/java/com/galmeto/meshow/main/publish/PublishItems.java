/*
 * Wraps a picked local media entry with an item type, so a multi-type list adapter can choose a
 * row layout for it, and gives it value equality on that type and the media path.
 */
package com.galmeto.meshow.main.publish;

import java.util.Objects;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luck.picture.lib.entity.LocalMedia;

public class PublishItems extends LocalMedia implements MultiItemEntity {

    private int itemType;

    public PublishItems(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Equality depends on itemType and the media path; hashCode combines the same fields to stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PublishItems.class != o.getClass()) return false;
        PublishItems that = (PublishItems) o;
        return itemType == that.itemType && Objects.equals(getPath(), that.getPath());
    }

    @Override
    public int hashCode() {
        // Example: type 2 with a null path hashes to 62, since Objects.hashCode(null) is 0.
        return 31 * itemType + Objects.hashCode(getPath());
    }
}
