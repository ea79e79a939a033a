/*
 * Builds BannerInfo objects from the response's "bannerList" and reads "templateType", both only
 * when TagCode is present and equals 0. Results stay in the public bannerList and templateType
 * fields for the caller. Banner parsing sits in its own try, so a bad element ends the loop but
 * parse still returns 0. Banners added before the failure stay in the list.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerListParser extends ResponseParser {

    private final String TAG = BannerListParser.class.getSimpleName();
    /**
     * Created in the constructor and appended to by every parse, so reusing one instance
     * accumulates banners across responses.
     */
    public ArrayList<BannerInfo> bannerList;
    public int templateType;

    public BannerListParser() {
        bannerList = new ArrayList<BannerInfo>();

    }

    @Override
    public long parse(String jsonStr) {
        long tagCode = -1;
        try {
            json = new JSONObject(jsonStr);

            if (json.has("TagCode")) {
                String tmpStr = json.getString("TagCode");
                if (tmpStr != null) {
                    tagCode = Long.parseLong(tmpStr);
                }
                if (tagCode != 0) {
                    return tagCode;
                }

                // Read before the banner array, so templateType is set even when bannerList is
                // missing or malformed.
                templateType = readInt("templateType");
                String bannerArr = readString("bannerList");
                // TextUtils.isEmpty is true for both null and "", and either case only logs a
                // warning and leaves the list as it was.
                if (!TextUtils.isEmpty(bannerArr)) {
                    try {
                        JSONArray bannerArrJSON = new JSONArray(bannerArr);
                        final int size = bannerArrJSON.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject bannerJson = bannerArrJSON.getJSONObject(i);
                            BannerInfo bannerInfo = new BannerInfo();
                            // Each field is copied only when its key exists, so missing keys keep
                            // BannerInfo's defaults; a non-numeric bannerId or linkOpenManner
                            // throws and ends the loop through the inner catch.
                            if (bannerJson.has("bannerId"))
                                bannerInfo.bannerId = bannerJson.getInt("bannerId");
                            if (bannerJson.has("androidBannerPath")) {
                                String picUrl = bannerJson.getString("androidBannerPath");
                                // The same URL goes into picUrl, picPath and imageUrl (which the
                                // banner views load), so readers of any of them get it.
                                bannerInfo.picUrl = picUrl;
                                bannerInfo.picPath = picUrl;
                                bannerInfo.imageUrl = picUrl;
                            }
                            if (bannerJson.has("linkOpenManner"))
                                bannerInfo.target = bannerJson.getInt("linkOpenManner");
                            // The link goes into both landingUrl and url, as the picture URL does
                            // above.
                            if (bannerJson.has("linkPath")) {
                                String landingUrl = bannerJson.getString("linkPath");
                                bannerInfo.landingUrl = landingUrl;
                                bannerInfo.url = landingUrl;
                            }
                            if (bannerJson.has("bannerTitle"))
                                bannerInfo.title = bannerJson.getString("bannerTitle");
                            bannerJson.optLong("roomId", 0);
                            // Added only after all of its fields are read, so an element that
                            // throws part-way is not added at all.
                            bannerList.add(bannerInfo);
                        }
                    } catch (Exception e) {
                        Logger.logWarning(TAG, "get activityList failed");
                        e.printStackTrace();
                    }
                } else {
                    Logger.logWarning(TAG, "TaskList null");
                }

                // The logged size counts every banner this instance holds, including any kept from
                // earlier parse calls.
                if (bannerList != null) {
                    Logger.logInfo(TAG, "get adList size=>" + bannerList.size());
                } else {
                    Logger.logWarning(TAG, "adList is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagCode;

    }
}
