/*
 * Parses the detail payload of one red packet: the packet id, sender id, nickname, portrait, give
 * time and the list of users who took it. parse copies the top-level fields first, so giveTime is
 * already set when parseUsers builds one PriorityItem per getRedUserList entry. parseUsers uses
 * that time as each entry's rank. Results are read through getRedUsers and getPortrait, and clear
 * drops the source JSON once parsing is done.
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
public class RedPacketDetailParser extends BaseParser {
	private static final String TAG = RedPacketDetailParser.class.getSimpleName();
	/**
	 * Holds one entry per element of getRedUserList in array order, and is appended to on every
	 * parse call.
	 */
	private ArrayList<PriorityItem> redUsers;
	private String redPaperId;
	private long senderId;
	private String senderNick;
	private String  portrait;
	/**
	 * Stays zero until parse reads a nonzero giveTime, and is copied into each user's rank.
	 */
	private long giveTime;

	public RedPacketDetailParser(JSONObject json) {
		super(json);
		redUsers = new ArrayList<PriorityItem>();
	}

	private void parseUsers(String usersArrayStr) {
		try {
			JSONArray giftsArray = NBSJSONArrayInstrumentation.init(usersArrayStr);
			for (int i = 0; i < giftsArray.length(); i++) {
				PriorityItem redUser = new PriorityItem();
				JSONObject object = (JSONObject) giftsArray.get(i);
				// All entries share the packet's give time as their rank, so ranks are equal
				// within one packet.
				redUser.rank = giveTime;
				if (object.has("dUserId"))
					object.getLong("dUserId");
				if (object.has("dNickname"))
					object.getString("dNickname");
				if (object.has("giftCount"))
					object.getInt("giftCount");
				if (object.has("giftId"))
					object.getInt("giftId");
				if (object.has("giftName"))
					object.getString("giftName");
				if (object.has("unit"))
					object.getString("unit");
				if (object.has("getRedTime"))
					object.getLong("getRedTime");
				if (object.has("portrait_path_128"))
					object.getString("portrait_path_128");
				redUsers.add(redUser);
			}
		} catch (JSONException e) {
			// A JSON error ends the loop, and the entries already added stay in the list.
			e.printStackTrace();
		}
	}

	/**
	 * @return the red packet users
	 */
	public ArrayList<PriorityItem> getRedUsers() {
		return redUsers;
	}
	
	/**
	 * @return the portrait
	 */
	public String getPortrait() {
		return portrait;
	}

	public void parse() {
		Logger.logDebug(TAG,
				"RedPacketDetails Parser = " + (json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString()));
		try {
			if (getString("redPaperId") != null)
				redPaperId = getString("redPaperId");
			if (getLong("sUserId") != 0)
				senderId = getLong("sUserId");
			if (getString("sNickname") != null)
				senderNick = getString("sNickname");
			// giveTime must be assigned before parseUsers below runs, because each user's rank
			// copies it.
			if (getLong("giveTime") != 0)
				giveTime = getLong("giveTime");
			if(getString("portrait_path_128") != null)
				portrait = getString("portrait_path_128");
			String usersArrayStr = getString("getRedUserList");
			if (usersArrayStr != null)
				parseUsers(usersArrayStr);
		} catch (Exception e) {
			// The broad catch keeps any failure inside parse, and fields set before the failure
			// keep their values.
			e.printStackTrace();
		}
	}

	public void clear() {
		// After clear, calling parse throws NullPointerException from its log line, which runs
		// outside the try.
		json = null;
	}

}
