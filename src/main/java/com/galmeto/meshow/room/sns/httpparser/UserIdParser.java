/*
 * Parses a user-id response. It stores a positive userId and the city id in the LocalSettings
 * singleton, sets canInvite, and adds one EmptyStruct to identityList for each non-null entry of
 * identityList. Unlike the sibling parsers, it carries on when TagCode is absent; only a present,
 * non-zero TagCode stops early. The result is that TagCode, -1 when it is absent, or -1 on any
 * exception. clear empties the list and drops the parsed JSON.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.struct.EmptyStruct;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.LocalSettings;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class UserIdParser extends ResponseParser {
    public long userId;
    public boolean canInvite;

    public boolean isVisible = false;

    public ArrayList<EmptyStruct> identityList = new ArrayList<EmptyStruct>();

    @Override
    public long parse(String str) {
        long lTag = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(str);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                lTag = tagCode != null ? Long.parseLong(tagCode) : -1;

                if (lTag != 0)
                    return lTag;
            }

            if (json.has("userId")) {
                userId = readLong("userId");
                Logger.logDebug("TAG", "userId=" + userId);
                // A userId of 0 or less is kept in the field but not written to LocalSettings.
                if (userId > 0) {
                    LocalSettings.getInstance().setUserId(userId);
                }
            }

            int city=readInt("city");
            Logger.logDebug("UserIdParser", "setCityId "+city);
            // The city id is written whatever readInt returns, so every call that reaches this
            // line overwrites the stored city.
            LocalSettings.getInstance().setCityId(city);

            int flag = readInt("canInvite");
            // Only 1 means true; 0, 2 or any other value gives false.
            canInvite = flag == 1;

            String nickname = readString("nickname");

            if (json.has("identityList")) {

                JSONArray identity = json.getJSONArray("identityList");
                JSONObject identityJson;
                EmptyStruct __identity;

                for (int i = 0; i < identity.length(); i++) {
                    // The cast throws ClassCastException for a non-object entry, and the catch
                    // below turns that into -1, keeping the entries added so far.
                    identityJson = (JSONObject) identity.get(i);
                    if (identityJson != null) {
                        __identity = new EmptyStruct();
                        int identity_value = readInt(identityJson,"identity");
                        String identity_portrait = readString(identityJson,"portrait");
                        int identity_car_id = readInt(identityJson,"carId");
                        String identity_car_name = readString(identityJson,"carName");
                        int identity_car_lastday = readInt(identityJson,"carLastDay");
                        int identity_show_money = readInt(identityJson,"showMoney");
                        int identity_prop_id = readInt(identityJson,"propId");
                        int identity_prop_lastday = readInt(identityJson,"propLastDay");
                        String identity_title = readString(identityJson,"title");

                        identityList.add(__identity);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            lTag = -1;
        }
        return lTag;
    }

    /**
     * userId, canInvite and isVisible are left as they are.
     */
    public void clear(){
        if(identityList!=null){
            identityList.clear();
        }
        json = null;
    }

}
