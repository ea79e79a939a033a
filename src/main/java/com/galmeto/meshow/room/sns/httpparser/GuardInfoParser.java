/*
 * Parses the guard purchase options response into RoomDetailInfo objects in the public guards
 * list. parse returns the TagCode value. When TagCode is 0, each object in guardInfos gets its id,
 * name, level, car fields and phone and web icon URLs. It also gets one SeatInfo per priceList
 * entry, holding period, extra days, original price and current price. A guard is appended only
 * when its price list has at least one entry, so guards without priceList or with an empty one are
 * dropped. clearGuards resets the list and the parsed JSON between uses.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.struct.RoomDetailInfo;
import com.galmeto.meshow.struct.SeatInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuardInfoParser extends ResponseParser {
    public List<RoomDetailInfo> guards = new ArrayList<RoomDetailInfo>();

    @Override
    public long parse(String response) {
        try {
            json = new JSONObject(response);
            if (json.has("TagCode") == true) {
                String tag = json.getString("TagCode");
                long tagCode = -1;
                if (null != tag) {
                    tagCode = Long.parseLong(tag);
                }
                if (tagCode == 0) {
                    json.has("pathPrefix");
                    if (json.has("guardInfos")) {
                        // getJSONArray requires guardInfos to be an actual array; a string or
                        // other value throws, and parse then returns -1.
                        JSONArray guardInfosString = json.getJSONArray("guardInfos");
                        for (int i = 0; i < guardInfosString.length(); i++) {
                            JSONObject guardInfos = (JSONObject) (guardInfosString.get(i));
                            if (guardInfos != null) {

                                    RoomDetailInfo detail = new RoomDetailInfo();
                                    detail.setGuardId(readInt(guardInfos,"guardId"));
                                    detail.setGuardName(readString(guardInfos,"guardName"));
                                    detail.setGuardLevel(readInt(guardInfos,"guardLevel"));
                                    detail.setGuardCarId(readInt(guardInfos,"guardCarId"));
                                    // Prefixing with an empty string turns the value into text, so
                                    // a null result would be stored as the string null.
                                    detail.setGuardCarUrl("" + readString(guardInfos,"guardCarUrl"));
                                    if(guardInfos.has("guardIcon")){
                                        // guardIcon is read as text and re-parsed as an object
                                        // holding separate phone and web icon URLs.
                                        JSONObject guardSize = new JSONObject(guardInfos.getString("guardIcon"));
                                        if(guardSize.has("phone")){
                                            detail.setPhoneIconUrl("" + guardSize.getString("phone"));
                                        }
                                        if(guardSize.has("web")){
                                            detail.setWebIconUrl("" + guardSize.getString("web"));
                                        }
                                    }

                                    if (guardInfos.has("priceList")) {
                                        ArrayList<SeatInfo> priceList = new ArrayList<SeatInfo>();
                                        JSONArray infos = guardInfos.getJSONArray("priceList");
                                        for (int j = 0; j < infos.length(); j++) {
                                            JSONObject obj = (JSONObject) (infos.get(j));
                                            if (obj != null) {
                                                SeatInfo seat = new SeatInfo();

                                                seat.setPeriod(readInt(obj,"period"));
                                                seat.setExtraDays(readInt(obj,"extraDays"));
                                                seat.setOrgPrice(readInt(obj,"orgPrice"));
                                                seat.setNowPrice(readInt(obj,"nowPrice"));

                                                priceList.add(seat);
                                            }
                                        }

                                        // Example: a guard whose priceList is [] builds an empty
                                        // list here and is never added to guards.
                                        if (!priceList.isEmpty()) {
                                            detail.setPriceList(priceList);
                                            guards.add(detail);
                                        }
                                    }
                            }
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
    /**
     * Empties the accumulated guard list and drops the inherited parsed JSON so the next parse
     * starts from nothing.
     */
    public void clearGuards() {
        if (guards != null) {
            guards.clear();
        }
        json = null;
    }
}
