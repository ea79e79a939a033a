/*
 * A photo entry that also carries the fixed view type PostImageAdapter uses to choose between the
 * add tile and a picture tile.
 */
package com.galmeto.meshow.main.freshdesk.feedbackadapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galmeto.kkcommon.struct.PhotoInfo;

public class PostImageItem extends PhotoInfo implements MultiItemEntity {
    public static final int ITEM_TYPE_ADD = 0;
    public static final int ITEM_TYPE_IMAGE = 1;
    /**
     * Set once in a constructor and never changed, so a tile keeps its layout for its whole life.
     */
    private int itemType;

    /**
     * Used for the add tile, which carries no image URLs.
     */
    public PostImageItem(int itemType) {
        this.itemType = itemType;
    }

    public PostImageItem(String smallUrl, String bigUrl, int itemType) {
        super(smallUrl, bigUrl);
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
