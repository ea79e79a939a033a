/*
 * Parses the result of grabbing a red packet into a single PriorityItem, created with the parser
 * and returned by getRobResult. parse copies the packet id, the sender and receiver ids and
 * nicknames, and a portrait URL built from sPortrait. It also copies the sender's rich level,
 * special prop codes, the gift fields and the grab time. clear releases the source JSON.
 */
package com.galmeto.meshow.room.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.PriorityItem;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class RedPacketRobParser extends BaseParser {

	private PriorityItem robResult;

	public RedPacketRobParser(JSONObject json) {
		super(json);
		robResult = new PriorityItem();
	}

	/**
	 * @return the rob result
	 */
	public PriorityItem getRobResult() {
		return robResult;
	}

	public void parse() {
		Logger.logDebug("RedPacketParser",
				"RedPacket RobResult Parser = " + (json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString()));
		try {
			if (getString("redPaperId") != null)
				robResult.name = getString("redPaperId");
			robResult.senderId = getLong("sUserId");
			if (getString("sNickname") != null)
				robResult.senderNick = getString("sNickname");
			robResult.receiverId = getLong("dUserId");
			if (getString("dNickname") != null)
				robResult.receiverNick = getString("dNickname");
			// The portrait URL is a fixed host prefix, then the sPortrait path, then a fixed size
			// suffix.
			if (getString("sPortrait") != null)
				robResult.portrait = "http://img.media.example" +  getString("sPortrait") + "!128";
			robResult.richLevel = getInt("sRichLevel");
			if (getString("sPropList") != null) {
				String propList = getString("sPropList");
				// An empty sPropList string logs a warning and leaves propList unset.
				if (!TextUtils.isEmpty(propList)) {
					JSONArray sPropList = NBSJSONArrayInstrumentation.init(propList);
					robResult.propList = AppUtil.findSpecialCode(sPropList);
				} else {
					Logger.logWarning("RedPacketParser", "no propList value");
				}
			}
			robResult.giftCount = getInt("giftCount");
			robResult.giftId = getInt("giftId");
			if(getString("giftName") != null)
			robResult.giftName = getString("giftName");
			if(getString("unit") != null)
			robResult.unit = getString("unit");
			// redTime is set only when getRedTime reads as a non-null string, and the value is
			// then read again as a long.
			if(getString("getRedTime") != null)
			robResult.redTime = getLong("getRedTime");
		} catch (Exception e) {
			// Any failure stops the remaining assignments, and fields set earlier stay on
			// robResult.
			e.printStackTrace();
		}
	}

	public void clear() {
		json = null;
	}
}
