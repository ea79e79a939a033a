/*
 * Parses a room user event: a count, and the user as a RoomMember with id, nickname, special prop
 * codes and flags. It also reads an action switch and the room and followed-user ids. Results are
 * exposed through public fields and through getCount and getUser, all filled by one parse call.
 */
package com.galmeto.meshow.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.AppUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class RoomUserParser extends BaseParser {
	/**
	 * -1 = unset
	 */
	private int count = -1;

	public RoomMember user;
	
	public boolean actionOn;
	
	public long followedId;

	public long roomId;

	public RoomUserParser(JSONObject json) {
		super(json);
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @return the user
	 */
	public RoomMember getUser() {
		return user;
	}

	public void parse() {
		count = getInt("count");

		user = new RoomMember();
		user.setUserId(getLong("userId"));
		user.setNickname(getString("userNick"));
		
        if (json.has("sPropList")) {
            String propList = getString("sPropList");
            // An absent or empty sPropList leaves the member's prop list unset.
            if (!TextUtils.isEmpty(propList)) {
                JSONArray sArray = null;
                try {
					sArray = NBSJSONArrayInstrumentation.init(propList);
				} catch (JSONException e) {
					// If the string is not a valid JSON array, sArray stays null and is still
					// passed to findSpecialCode.
					e.printStackTrace();
				}
                user.setPropList(AppUtil.findSpecialCode(sArray));
            }
        }
		user.setLuckIndex(getInt("isRoomAdmin"));
        user.setMysType(getInt("mysType") == 1);
		// An action value of 1 sets actionOn to true; any other value leaves it false.
		actionOn = getInt("action") == 1;
		
		roomId = getLong("roomId");
		followedId = getLong("followedId");
		getString("followedNick");

	}

}
