/*
 * Parses a star ranking response into ShareInfo2 entries in the public rankList. When TagCode is
 * 0, it reads userGiftRankingList as an array and copies gift name, total, ranking, needMore and
 * the Android icon URL from each non-null element. An entry is kept only if its ranking is within
 * the cap chosen by rankType. Entries are appended, so repeated calls add to earlier results. The
 * parsed TagCode is returned, or -1 when TagCode is absent or the outer parse fails.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.ShareInfo2;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播间 明星榜
 *
 */
public class RoomStarParser extends ResponseParser {
    public ArrayList<ShareInfo2> rankList = new ArrayList<ShareInfo2>();
    /**
     * Selects the ranking cap: 2 keeps ranks up to 100, and any other value keeps ranks up to 20.
     */
    private int rankType;

    public RoomStarParser(int rankType) {
        this.rankType = rankType;
    }

    @Override
    public long parse(String jsonStr) {
        Logger.logDebug("RoomStarParser", "jsonStr->" + jsonStr);
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode") == true) {
                String tag = json.getString("TagCode");
                long tagCode = -1;
                if (null != tag) {
                    tagCode = Long.parseLong(tag);
                }
                if (tagCode == 0) {
                    String rankListStr = this.readString("userGiftRankingList");
                    if (rankListStr != null) {
                        ShareInfo2 starInfo;
                        try {
                            JSONArray array = new JSONArray(rankListStr);
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                // JSON null elements are skipped; comparing against the text null
                                // catches the JSONObject.NULL marker that get returns for them.
                                if (array.get(i) != null && !array.get(i).toString().equals("null")) {
                                    JSONObject rankobject = (JSONObject) (array.get(i));
                                    starInfo = new ShareInfo2();

                                    if (rankobject.has("userId")) {
                                        rankobject.getLong("userId");
                                    }
                                    if (rankobject.has("giftId")) {
                                        rankobject.getInt("giftId");
                                    }
                                    if (rankobject.has("giftName")) {
                                        starInfo.giftName = rankobject.getString("giftName");
                                    }
                                    if (rankobject.has("giftLevel")) {
                                        rankobject.getInt("giftLevel");
                                    }
                                    if (rankobject.has("total")) {
                                        starInfo.total = rankobject.getInt("total");
                                    }
                                    if (rankobject.has("ranking")) {
                                        starInfo.ranking = rankobject.getInt("ranking");
                                    }
                                    if (rankobject.has("needMore")) {
                                        starInfo.needMore = rankobject.getInt("needMore");
                                    }
                                    if (rankobject.has("androidIcon")) {
                                        starInfo.iconUrl = rankobject.getString("androidIcon");
                                    }
                                    // Example: with rankType 2, a ranking of 57 is kept, while
                                    // with rankType 1 the same entry is dropped because 57 exceeds
                                    // 20.
                                    if (rankType == 2){
                                        if (starInfo.ranking <= 100) rankList.add(starInfo);
                                    }else {
                                        if (starInfo.ranking <= 20) rankList.add(starInfo);
                                    }
                                }
                            }

                        } catch (Exception e) {
							// An element that is not an object or has a non-numeric value stops
							// the loop; entries already added stay and tagCode is still returned.
							e.printStackTrace();
						}
                    }
                }
                return tagCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
