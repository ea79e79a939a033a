package com.galmeto.kkcommon.room.gift;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the room's gift list: every gift by id, the gift categories in display order, the list's
 * version, and the stock category (id {@link #STOCK_CATEGORY_ID}) with the gifts the user holds.
 * The gift list request fills it through {@link #setGiftList}; the config gives the order of the
 * categories through {@link #setGiftCataIdList}.
 */
public class GiftManager {
    private static final String TAG = "GiftManager";

    /** The category of the gifts that the user holds in stock. */
    public static final int STOCK_CATEGORY_ID = 256;

    private static GiftManager instance;

    private final HashMap<Integer, Gift> gifts = new HashMap<>();
    private final ArrayList<GiftCategory> categories = new ArrayList<>();
    private final HashMap<Integer, String> icons = new HashMap<>();
    private final List<Integer> categoryOrder = new ArrayList<>();
    private long version;
    private boolean loading;
    private int mode;
    private boolean newStockGift;
    private int currentIndex;

    public static synchronized GiftManager getInstance() {
        if (instance == null) {
            instance = new GiftManager();
        }
        return instance;
    }

    // ---- filling

    /**
     * Takes a new gift list: its version and its categories, each with its gifts. The categories
     * are kept in the order that the config gives, the others after them by id.
     */
    public synchronized void setGiftList(long version, List<GiftCategory> newCategories) {
        this.version = version;
        gifts.clear();
        categories.clear();
        if (newCategories != null) {
            for (GiftCategory category : newCategories) {
                for (Gift gift : category.getGifts()) {
                    if (gift.getCategoryName() == null) {
                        gift.setCategoryName(category.getCategoryName());
                    }
                    if (!(gift instanceof StockGift) || !gifts.containsKey(gift.getId())) {
                        gifts.put(gift.getId(), gift);
                    }
                }
                categories.add(category);
            }
        }
        sortCategories();
        loading = false;
    }

    /** The category ids to show, in order, as a JSON array such as "[-1,0,82]". */
    public synchronized void setGiftCataIdList(String giftCataIdList) {
        categoryOrder.clear();
        if (!TextUtils.isEmpty(giftCataIdList)) {
            try {
                JSONArray array = new JSONArray(giftCataIdList);
                for (int i = 0; i < array.length(); i++) {
                    categoryOrder.add(array.getInt(i));
                }
            } catch (JSONException e) {
                Logger.logException(TAG, "setGiftCataIdList " + giftCataIdList, e);
            }
        }
        sortCategories();
    }

    private void sortCategories() {
        java.util.Collections.sort(categories, (a, b) -> {
            int ia = categoryOrder.indexOf(a.getCategoryId());
            int ib = categoryOrder.indexOf(b.getCategoryId());
            if (ia < 0) {
                ia = Integer.MAX_VALUE;
            }
            if (ib < 0) {
                ib = Integer.MAX_VALUE;
            }
            if (ia != ib) {
                return ia < ib ? -1 : 1;
            }
            return Integer.compare(a.getCategoryId(), b.getCategoryId());
        });
    }

    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    /** The category that the gift panels open on (256: the stock category). */
    public synchronized void setMode(int mode) {
        this.mode = mode;
        int index = getCategoryIndexById(mode);
        if (index >= 0) {
            currentIndex = index;
        }
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized void setIcon(int iconId, String url) {
        icons.put(iconId, url);
    }

    public synchronized void setNewStockGift(boolean newStockGift) {
        this.newStockGift = newStockGift;
    }

    // ---- gifts

    public synchronized long getVersion() {
        return version;
    }

    public synchronized HashMap<Integer, Gift> getGifts() {
        return gifts;
    }

    public synchronized boolean hasGiftData() {
        return !gifts.isEmpty();
    }

    public synchronized boolean isEmpty() {
        return gifts.isEmpty() && categories.isEmpty();
    }

    public synchronized Gift getGift(long giftId) {
        return gifts.get((int) giftId);
    }

    public Gift getGiftById(long giftId) {
        return getGift(giftId);
    }

    public Gift findGiftById(long giftId) {
        return getGift(giftId);
    }

    public Gift findGift(long giftId) {
        return getGift(giftId);
    }

    /** The gift's name, or "" for an id that the list lacks. */
    public String getGiftName(long giftId) {
        Gift gift = getGift(giftId);
        return gift == null || gift.getName() == null ? "" : gift.getName();
    }

    /** The gift's icon, or null for an id that the list lacks. */
    public String getGiftIconUrl(long giftId) {
        Gift gift = getGift(giftId);
        return gift == null ? null : gift.getIcon();
    }

    public String getThumbUrl(long giftId) {
        return getGiftIconUrl(giftId);
    }

    public synchronized boolean hasIcon(int iconId) {
        return icons.containsKey(iconId);
    }

    public synchronized String getIconUrl(int iconId) {
        return icons.get(iconId);
    }

    /** The file name ending of a gift's animation in the gift cache. */
    public String getResDir() {
        return ".svga";
    }

    /** The file name ending of a gift's music in the gift cache. */
    public String getMusicDir() {
        return ".mp3";
    }

    // ---- categories

    public synchronized ArrayList<GiftCategory> getCategories() {
        return categories;
    }

    public ArrayList<GiftCategory> getCatalogs() {
        return getCategories();
    }

    /** The category at index, or null out of range. */
    public synchronized GiftCategory getCategoryAt(int index) {
        if (index < 0 || index >= categories.size()) {
            return null;
        }
        currentIndex = index;
        return categories.get(index);
    }

    public GiftCategory getCategory(int index) {
        return getCategoryAt(index);
    }

    public GiftCategory getCatalog(int index) {
        return getCategoryAt(index);
    }

    /** The category last asked for by index. */
    public synchronized GiftCategory getCurrentCategory() {
        return currentIndex < categories.size() ? categories.get(currentIndex) : null;
    }

    public synchronized GiftCategory findCategoryById(int categoryId) {
        int index = getCategoryIndexById(categoryId);
        return index < 0 ? null : categories.get(index);
    }

    private int getCategoryIndexById(int categoryId) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getCategoryId() == categoryId) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the first category that holds the gift, or -1. */
    public synchronized int getCategoryIndex(int giftId) {
        for (int i = 0; i < categories.size(); i++) {
            if (indexOf(categories.get(i), giftId) >= 0) {
                return i;
            }
        }
        return -1;
    }

    public int getGiftIndex(int giftId) {
        return getCategoryIndex(giftId);
    }

    public synchronized GiftCategory getStockCategory() {
        return findCategoryById(STOCK_CATEGORY_ID);
    }

    public synchronized int getStockCategoryIndex() {
        return getCategoryIndexById(STOCK_CATEGORY_ID);
    }

    /** The gift's place in the stock category, or -1. */
    public synchronized int getStockGiftPosition(int giftId) {
        GiftCategory stock = getStockCategory();
        return stock == null ? -1 : indexOf(stock, giftId);
    }

    private static int indexOf(GiftCategory category, int giftId) {
        List<Gift> list = category.getGifts();
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == giftId) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the stock category holds a gift the user has not seen yet. */
    public synchronized boolean hasNewStockGift() {
        return newStockGift && getStockCategory() != null;
    }

    public boolean hasRedDot() {
        return hasNewStockGift();
    }

    // ---- clearing

    /** Back to the first category, the list kept. */
    public synchronized void reset() {
        currentIndex = 0;
        mode = 0;
        newStockGift = false;
    }

    /** Drops the list, so the next room loads it again. */
    public synchronized void clear() {
        gifts.clear();
        categories.clear();
        version = 0;
        loading = false;
        reset();
    }

    public synchronized void release() {
        clear();
        icons.clear();
    }
}
