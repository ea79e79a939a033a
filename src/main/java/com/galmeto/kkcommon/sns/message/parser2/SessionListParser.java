/*
 * Builds one SessionInfo for each object entry of the "list" array, copying signature, city,
 * level, nickname and avatar URL; getSessions returns the list once parse has run.
 */
package com.galmeto.kkcommon.sns.message.parser2;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.SessionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The session list of tag 10010375: one SessionInfo for each object in "list".
 */
public class SessionListParser extends BaseParser {

    private ArrayList<SessionInfo> sessions;

    public SessionListParser(JSONObject jo) {
        super(jo);
    }

    /**
     * Null when the message has no list.
     */
    public ArrayList<SessionInfo> getSessions() {
        return sessions;
    }

    public void parse() {
        JSONArray array = json.optJSONArray("list");
        // With no "list" array, sessions stays null rather than empty, so a missing list can be
        // told apart from an empty one.
        if (array == null) {
            return;
        }
        sessions = new ArrayList<SessionInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are skipped, so the result can be shorter than the
            // array: three entries, one of them a number, give two sessions.
            if (item == null) {
                continue;
            }
            SessionInfo info = new SessionInfo();
            info.setSignature(item.optString("signature"));
            info.setCity(item.optString("city"));
            info.setLevel(item.optInt("level"));
            info.setNickname(item.optString("nickname"));
            info.setAvatarUrl(item.optString("avatarUrl"));
            sessions.add(info);
        }
    }
}
