/*
 * Parses the giftList array of a red-packet gift payload into one EmptyHolder per element, in
 * array order. The holders are collected in the list that getGifts returns. clear releases the
 * source JSON afterwards.
 */
package com.galmeto.meshow.room.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.EmptyHolder;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class RedPacketGiftParser extends BaseParser {

	private ArrayList<EmptyHolder> gifts;

	public RedPacketGiftParser(JSONObject json) {
		super(json);
		gifts = new ArrayList<EmptyHolder>();
	}

	/**
	 * @return the gifts
	 */
	public ArrayList<EmptyHolder> getGifts() {
		return gifts;
	}

	public void parse() {
		try {
			if (json.has("giftList")) {
				// giftList is read as a string and parsed again as an array; a missing key leaves
				// gifts empty.
				JSONArray Array = NBSJSONArrayInstrumentation.init(json.getString("giftList"));
				Logger.logDebug("RedPacketGfitParser", "RedPacket GfitParser = " + Array);
				if (Array.length() > 0) {
					for (int i = 0; i < Array.length(); i++) {
						JSONObject obj = (JSONObject) Array.get(i);
						EmptyHolder gift = new EmptyHolder();
						if (obj.has("giftId"))
							obj.getInt("giftId");
						if (obj.has("giftName"))
							obj.getString("giftName");
						if (obj.has("price"))
							obj.getLong("price");
						gifts.add(gift);
					}
				}	
			}	
		} catch (Exception e) {
			// Any exception, including a non-object element failing the cast, ends the loop and
			// keeps the gifts already added.
			e.printStackTrace();
		}
	}

	public void clear() {
		json = null;
	}

}
