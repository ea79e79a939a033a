/*
 * Parses a room medal response, keeping the room id and the medal list for getRoomId and
 * getMedals. Medals are parsed only when TagCode is 0 and medalList is present; until then
 * getMedals returns null.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SnsJsonParser;
import com.galmeto.kkcommon.struct.UserMedal;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 勋章
 */
public class RoomMedalParser extends ResponseParser {

    private long roomId = 0;
    private ArrayList<UserMedal> medals;

    @Override
    public long parse(String jsonStr) {
        // Declared before the try so the catch can return it. A failure after TagCode 0 is parsed,
        // such as a non-numeric roomId, returns 0 and leaves medals as they were, while an absent
        // TagCode returns -1.
        long tagCode = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode") == true) {

                String tag = json.getString("TagCode");
                if (null != tag) {
                    tagCode = Long.parseLong(tag);
                }
                if (tagCode == 0) {

                    if (json.has("roomId")) {
                        roomId = json.getLong("roomId");
                    }
                    if (json.has("medalList")) {
                        String medalString = json.getString("medalList");
                        if (medalString != null) {
                            medals = SnsJsonParser.parseMedalsWithFallback(medalString);
                        }
                    }
                }

                return tagCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagCode;
    }

    public long getRoomId() {
        return roomId;
    }

    public ArrayList<UserMedal> getMedals() {
        return medals;
    }
}
