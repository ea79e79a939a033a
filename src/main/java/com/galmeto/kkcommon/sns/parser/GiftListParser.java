/*
 * Turns the gift list response into GiftCategory objects. readCategory builds each category and
 * calls readGift for each of its gift objects, and the finished list and its version go to the
 * GiftManager singleton in one call. parse returns the TagCode, or -1 on any failure.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The gift list (GetGiftListReq): "TagCode", its "version", and "giftList", the categories
 * ("categoryId", "categoryName"), each with its "gifts"; those of the stock category are the
 * user's, each with its "giftCount". A list read whole goes to GiftManager;
 * one whose version GiftManager holds already ("giftList" absent) leaves it as it is. Either way
 * GiftManager is no longer loading.
 */
public class GiftListParser extends ResponseParser {

    private static final String TAG = "GiftListParser";

    public long version;
    public ArrayList<GiftCategory> categories;

    @Override
    public long parse(String jsonStr) {
        long ret = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            // A missing TagCode falls back to "-1" and gives -1; a non-numeric one throws and also
            // ends as -1 through the catch.
            ret = Long.parseLong(json.optString("TagCode", "-1"));
            if (ret == 0) {
                version = json.optLong("version");
                JSONArray list = json.optJSONArray("giftList");
                // Without "giftList", GiftManager is not called and categories stays null,
                // although version is still read from the response.
                if (list != null) {
                    categories = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        // getJSONObject throws on an entry that is not an object, which ends the
                        // whole parse with -1 before setGiftList, so GiftManager's list stays
                        // unchanged.
                        categories.add(readCategory(list.getJSONObject(i)));
                    }
                    GiftManager.getInstance().setGiftList(version, categories);
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, "parse", e);
            ret = -1;
        }
        // This sits outside the try, so the loading flag is cleared after success, after a
        // non-zero code and after an exception alike.
        GiftManager.getInstance().setLoading(false);
        return ret;
    }

    private static GiftCategory readCategory(JSONObject o) {
        GiftCategory category = new GiftCategory();
        category.setCategoryId(o.optInt("categoryId"));
        category.setCategoryName(o.optString("categoryName"));
        JSONArray gifts = o.optJSONArray("gifts");
        if (gifts != null) {
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject g = gifts.optJSONObject(i);
                if (g != null) {
                    // Only the category id decides whether a gift is made as a StockGift: it must
                    // equal GiftManager.STOCK_CATEGORY_ID.
                    category.addGift(readGift(g, category.getCategoryId() == GiftManager.STOCK_CATEGORY_ID));
                }
            }
        }
        return category;
    }

    private static Gift readGift(JSONObject o, boolean held) {
        Gift gift = held ? new StockGift() : new Gift();
        if (held) {
            ((StockGift) gift).setGiftCount(o.optLong("giftCount"));
        }
        gift.setId(o.optInt("giftId"));
        gift.setName(o.optString("giftName"));
        gift.setPrice(o.optLong("price"));
        // actorDivideRate falls back to 0 when the key is absent or not numeric.
        gift.setActorDivideRate(o.optDouble("actorDivideRate", 0));
        gift.setUnit(o.optString("unit"));
        gift.setIcon(o.optString("icon"));
        gift.setVersion(o.optLong("version"));
        gift.setGiftType(o.optInt("giftType"));
        // svgUrl, musicUrl and detail fall back to null, not an empty string, when their key is
        // absent.
        gift.setSvgUrl(o.optString("svgUrl", null));
        gift.setMusicUrl(o.optString("musicUrl", null));
        gift.setDetail(o.optString("detail", null));
        return gift;
    }
}
