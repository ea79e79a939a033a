/*
 * Parses the "areaList" array of a response into UserInfo objects, with each UserInfo field
 * holding area data. areaId goes to userId, area to nickname, add to the legacy flag and total to
 * age. The list is filled only when TagCode is present and equals 0, and parse returns that code.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.struct.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaListParser extends ResponseParser {
    /**
     * Created once per instance and only appended to, so a second parse on the same parser adds to
     * the entries of the first.
     */
    public ArrayList<UserInfo> areaList = new ArrayList<UserInfo>();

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

                if (json.has("areaList")) {
                    // Throws when the value is not an array; the catch then returns 0 with
                    // whatever entries were added before the failure.
                    JSONArray areaListJsonObj = json.getJSONArray("areaList");
                    for (int i = 0; i < areaListJsonObj.length(); i++) {
                        JSONObject userJson = areaListJsonObj.getJSONObject(i);
                        UserInfo user = new UserInfo();
                        user.setUserId(readInt(userJson, "areaId"));
                        user.setNickname(readString(userJson, "area"));
                        user.setLegacyFlag(readInt(userJson, "add"));
                        user.setAge(readInt(userJson, "total"));
                        areaList.add(user);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagCode;
    }
}
