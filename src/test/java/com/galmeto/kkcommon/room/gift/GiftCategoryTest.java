package com.galmeto.kkcommon.room.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The stock category of the gift panel: how a stock update adds, changes and drops the gifts the
 * user holds, and which of them count as in stock.
 */
public class GiftCategoryTest {

    private static Gift plainGift(int id) {
        Gift gift = new Gift();
        gift.setId(id);
        return gift;
    }

    @Test
    public void stockUpdateAddsOnlyForPositiveCountAndDropsEmptyStock() {
        GiftCategory category = new GiftCategory();
        category.updateStock(5, 0, "box");
        assertEquals(0, category.getGifts().size());

        category.updateStock(5, 3, "box");
        assertEquals(1, category.getGifts().size());
        assertTrue(category.isGiftInStock(5));
        assertEquals(3, category.getGifts().get(0).getGiftCount());

        // a null unit keeps the stored one
        category.updateStock(5, 7, null);
        assertEquals(1, category.getGifts().size());
        assertEquals(7, category.getGifts().get(0).getGiftCount());
        assertEquals("box", category.getGifts().get(0).getUnit());

        category.updateStock(5, 0, null);
        assertEquals(0, category.getGifts().size());
        assertFalse(category.isGiftInStock(5));
    }

    @Test
    public void activityGiftStaysAtZeroAndPlainGiftIsNeverInStock() {
        GiftCategory category = new GiftCategory();
        StockGift activityGift = new StockGift();
        activityGift.setId(8);
        activityGift.setGiftCount(2);
        activityGift.setActivityGift(true);
        category.addGift(activityGift);
        category.addGift(plainGift(9));

        category.updateStock(8, 0, "piece");
        assertEquals(2, category.getGifts().size());
        assertEquals(0, activityGift.getGiftCount());
        assertEquals("piece", activityGift.getUnit());
        assertFalse(category.isGiftInStock(8));

        // a plain gift of the same id is left as it is, and never counts as stock
        category.updateStock(9, 4, "x");
        assertFalse(category.isGiftInStock(9));
        assertEquals(2, category.getGifts().size());
    }
}
