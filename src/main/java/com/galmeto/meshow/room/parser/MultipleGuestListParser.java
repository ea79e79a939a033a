/*
 * Builds the guest seat list for a multi-guest room from a payload whose list field holds a JSON
 * array string. parse reads the free-mic flag and the avatar prefix once. For each array entry it
 * takes a RoomUserInfo from UserProfileParser.parseProfile, or a blank one, and adds the prefix to
 * its avatar. It then copies the seat and state numbers from the entry and adds the user to
 * guestList, which getGuestList returns.
 */
package com.galmeto.meshow.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomUserInfo;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MultipleGuestListParser extends BaseParser {
    /**
     * Keeps array order and is appended to on every parse call.
     */
    private ArrayList<RoomUserInfo> guestList = new ArrayList<RoomUserInfo>();

    public MultipleGuestListParser(JSONObject json) {
        super(json);
    }

    /**
     * @return the guest list
     */
    public ArrayList<RoomUserInfo> getGuestList() {
        return guestList;
    }

    public void parse() {
        String userListStr = getString("list");
        // Read once and copied into every guest's vipState.
        int freeMicMode = getInt("isFree");
        String prefix = json.optString("prefix");// 头像前缀
        if (userListStr != null) {
            try {
                JSONArray guestArray = NBSJSONArrayInstrumentation.init(userListStr);
                for (int i = 0; i < guestArray.length(); i++) {
                    // Each element must be a JSON object, as the cast requires.
                    JSONObject object = (JSONObject) guestArray.get(i);
                    JSONObject userProfileObj = object.optJSONObject("userProfile");
                    RoomUserInfo user = null;
                    if (userProfileObj != null) {
                        user = UserProfileParser.parseProfile(userProfileObj);
                    }
                    // A missing userProfile or a null parse result still yields a seat entry, so
                    // the list keeps one entry per array element.
                    if (user == null) {
                        user = new RoomUserInfo();
                    }
                    // An isLock of 1 mutes the seat; a missing key or any other value leaves it
                    // unmuted, because optInt falls back to 0.
                    if (object.optInt("isLock") == 1) {
                        user.isMuted = true;
                    } else {
                        user.isMuted = false;
                    }
                    // The prefix goes in front of the profile's avatar; for example, prefix "p/"
                    // and avatar "a.jpg" give "p/a.jpg".
                    if (!TextUtils.isEmpty(prefix)) {
                        user.setAvatar(prefix + user.getAvatar());
                    }
                    // position is the array position, while seatIndex comes from sortNo, so the two
                    // can differ.
                    user.position = i;
                    user.vipState = freeMicMode;
                    // optInt returns 0 for a missing key, so an entry with no sortNo lands on seat
                    // 0.
                    user.seatIndex = object.optInt("sortNo");
                    user.speakState = object.optInt("isSilence");
                    user.liveState = object.optInt("isBanSpeak");
                    user.lockState = object.optInt("isCloseCamera");
                    guestList.add(user);
                }
            } catch (JSONException e) {
                // A JSON error ends the loop, and the guests already added stay in the list.
                e.printStackTrace();
            }
        } else {
            // A null list string only logs a warning and leaves guestList empty.
            Logger.logWarning("MultipleGuestListParser", "userListStr=null");
        }

    }

}
