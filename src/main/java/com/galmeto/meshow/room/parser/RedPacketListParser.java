/*
 * Parses a room's list of red packets from the redList string into PriorityItem entries collected
 * for getRedUsers. parse logs the payload, then parseUsers decodes the array and creates one item
 * per element. Each item's rank comes from giveTime when that key is present. clear releases the
 * source JSON.
 */
package com.galmeto.meshow.room.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.PriorityItem;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class RedPacketListParser extends BaseParser {
	private static final String TAG = RedPacketListParser.class.getSimpleName();
	/**
	 * Appended to on each parse call, with one item per redList element in array order.
	 */
	private ArrayList<PriorityItem> redUsers;

	public RedPacketListParser(JSONObject json) {
		super(json);
		redUsers = new ArrayList<PriorityItem>();
	}

	private void parseUsers(String usersArrayStr) {
		try {
			JSONArray giftsArray = NBSJSONArrayInstrumentation.init(usersArrayStr);
			for (int i = 0; i < giftsArray.length(); i++) {
				PriorityItem redUser = new PriorityItem();
				JSONObject object = (JSONObject) giftsArray.get(i);
				if (object.has("redPaperId"))
					object.getString("redPaperId");
				if (object.has("sUserId"))
					object.getLong("sUserId");
				if (object.has("sNickname"))
					object.getString("sNickname");
				if (object.has("portrait_path_128"))
					object.getString("portrait_path_128");
				// An entry without giveTime keeps the rank that PriorityItem is created with.
				if (object.has("giveTime"))
					redUser.rank = object.getLong("giveTime");
				redUsers.add(redUser);
			}
		} catch (JSONException e) {
			// A JSON error, such as a non-numeric giveTime, ends the loop, and the items added
			// before it stay in the list.
			e.printStackTrace();
		}
	}

	/**
	 * @return the red packet users
	 */
	public ArrayList<PriorityItem> getRedUsers() {
		return redUsers;
	}

	public void parse() {
		// Runs before the try, so after clear has set json to null this line throws
		// NullPointerException.
		Logger.logDebug(TAG,
				"RedPacket Parser = " + (json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString()));
		try {
			String redListStr = getString("redList");
			if (redListStr != null)
				parseUsers(redListStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		json = null;
	}
}
