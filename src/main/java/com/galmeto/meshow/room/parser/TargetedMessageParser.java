/*
 * Parses a message sent from one room member to another. The sender and receiver become new
 * RoomMember objects with id, nickname and special prop codes, and the text and interval are kept
 * for the getters. Each parse call replaces the previous sender and receiver.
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
public class TargetedMessageParser extends BaseParser {

	private String content;
	private RoomMember sender;
	private RoomMember receiver;
	private int interval;

	public TargetedMessageParser(JSONObject json) {
		super(json);
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return the sender
	 */
	public RoomMember getSender() {
		return sender;
	}

	/**
	 * @return the interval
	 */
	public int getInterval() {
        return interval;
    }

	/**
	 * @return the receiver
	 */
	public RoomMember getReceiver() {
        return receiver;
    }

	public void parse() {
		sender = new RoomMember();
		receiver = new RoomMember();
		sender.setUserId(getInt("sUserId"));
		sender.setNickname(getString("sNickname"));
		receiver.setUserId(getInt("dUserId"));
		receiver.setNickname(getString("dNickname"));
		content = getString("content");
		interval = getInt("interval");
		// sPropList fills the sender's prop codes and dPropList fills the receiver's; an absent or
		// empty string leaves that member's list unset.
		if (json.has("sPropList")) {
			String propList = getString("sPropList");
			if (!TextUtils.isEmpty(propList)) {
				JSONArray sArray = null;
				try {
					sArray = NBSJSONArrayInstrumentation.init(propList);
				} catch (JSONException e) {
					// A string that is not a valid JSON array leaves sArray null, and null is
					// still passed to findSpecialCode.
					e.printStackTrace();
				}
				sender.setPropList(AppUtil.findSpecialCode(sArray));
			}
		}
		if (json.has("dPropList")) {
            String propList = getString("dPropList");
            if (!TextUtils.isEmpty(propList)) {
                JSONArray sArray = null;
                try {
                    sArray = NBSJSONArrayInstrumentation.init(propList);
                } catch (JSONException e) {
                    // Handled the same way as for the sender: a parse failure passes null on to
                    // findSpecialCode.
                    e.printStackTrace();
                }
                receiver.setPropList(AppUtil.findSpecialCode(sArray));
            }
        }
	}

}
