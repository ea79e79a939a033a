/*
 * Holds one gift category: an id, a display name and a mutable list of gifts, in which stock
 * entries are StockGift items. updateStock adds, updates or removes stock entries by gift id, and
 * isGiftInStock reads them back. Equality and ordering both use only the category id. release
 * empties the list and drops it, so afterwards no method that touches the list may be called,
 * except isGiftInStock and release.
 */
package com.galmeto.kkcommon.room.gift;

import java.util.ArrayList;

public class GiftCategory implements Comparable<GiftCategory> {
    protected ArrayList<Gift> gifts;
    protected String categoryName;
    protected int categoryId;

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public GiftCategory() {
        super();
        this.gifts = new ArrayList<Gift>();
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<Gift> getGifts() {
        return gifts;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * The first StockGift with a matching id decides the result. A plain Gift with the same id is
     * skipped, and a count of 0 or below reads as out of stock.
     */
    public boolean isGiftInStock(int giftId) {
        if (gifts == null) {
            return false;
        }
        for (int i = 0; i < gifts.size(); i++) {
            Gift gift = gifts.get(i);
            if (gift instanceof StockGift) {
                StockGift stockGift = (StockGift) gift;
                if (stockGift.getId() == giftId) {
                    if (stockGift.getGiftCount() > 0) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * A new StockGift is appended only when the count is positive and no equal gift is already in
     * the list. The backward scan then edits the last gift with this id. Example: id 5 with count
     * 0 on an existing non-activity StockGift removes it, while an activity gift stays in the list
     * with count 0.
     */
    public void updateStock(int id, long giftCount, String unit) {
        StockGift stockGift = new StockGift();
        stockGift.setId(id);
        stockGift.setGiftCount(giftCount);
        stockGift.setUnit(unit);

        if (!gifts.contains(stockGift) && giftCount > 0) {
            gifts.add(stockGift);
        }

        for (int i = gifts.size() - 1; i >= 0; i--) {
            Gift gift = gifts.get(i);
            if (gift.getId() != id) {
                continue;
            }

            if (gift instanceof StockGift) {
                if (!((StockGift) gift).isActivityGift() && giftCount <= 0) {
                    gifts.remove(i);
                } else {
                    StockGift cell = (StockGift) gift;
                    cell.setGiftCount(giftCount);
                    if (unit != null) {
                        gift.setUnit(unit);
                    }
                }
            }
            // Stops at the first match from the end, so at most one gift changes, and a non-stock
            // gift with this id is left alone.
            break;
        }
    }

    public void addGift(Gift gift) {
        gifts.add(gift);
    }

    public void clearGifts() {
        gifts.clear();
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof GiftCategory) {
            ret = (((GiftCategory) o).getCategoryId() == this.categoryId);
        }
        return ret;
    }

    @Override
    public int compareTo(GiftCategory another) {
        // Ascending id order; equal ids compare as 0, matching equals.
        int ret = 1;
        if (another.getCategoryId() > this.categoryId) {
            ret = -1;
        } else if (another.getCategoryId() == this.categoryId) {
            ret = 0;
        }
        return ret;
    }

    @Override
    public String toString() {
        String ret = "GiftCategory[id=" + categoryId + ",categoryName=" + categoryName + ",giftSize=" + gifts.size() + "]";
        return ret;
    }

    public void release() {
        categoryName = null;
        if (gifts != null) {
            gifts.clear();
        }
        gifts = null;
    }

    /**
     * Copies into the existing list rather than replacing it, so a list already returned by
     * getGifts sees the new contents.
     */
    public void setGifts(ArrayList<Gift> gifts) {
        this.gifts.clear();
        this.gifts.addAll(gifts);
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

}
