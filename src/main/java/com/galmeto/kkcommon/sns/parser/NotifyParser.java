/*
 * Copies a flat notification JSON object into one NotifyInfo, reading every key with the opt
 * getters so that missing keys give empty strings, 0 or false instead of throwing. parse always
 * returns 0. Only the initial JSON parse can throw, so invalid JSON leaves info as it was.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.struct.NotifyInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class NotifyParser extends ResponseParser {

	/**
	 * There is one NotifyInfo per parser, so calling parse again overwrites the fields of the same
	 * object.
	 */
	private NotifyInfo info = new NotifyInfo();

	@Override
	public long parse(String jsonStr) {
		try {
			JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonStr);
			info.notifyType = jsonObject.optString("type");
			info.gotoTarget = jsonObject.optString("goto");
			info.userId = jsonObject.optLong("id");
			info.msg = jsonObject.optString("msg");
			info.versionCode = jsonObject.optInt("versioncode");
			info.feature = jsonObject.optString("feature");
			info.url = jsonObject.optString("url");
            info.title = jsonObject.optString("title");
            info.description = jsonObject.optString("description");
            info.fromId = jsonObject.optLong("fromId");
            info.fromNick = jsonObject.optString("fromNick");
            // fromNick falls back to the nickname key when fromNick is absent or empty.
            if (info.fromNick == null || "".equals(info.fromNick)) {
                info.fromNick = jsonObject.optString("nickname");
            }
            info.portrait = jsonObject.optString("portrait");
            info.toUserId = jsonObject.optLong("to");
            info.roomMode = jsonObject.optInt("mode");
            info.roomSource = jsonObject.optInt("roomSource");
            // streamType comes from the screenType key.
            info.streamType = jsonObject.optInt("screenType");

            info.dynamicId = jsonObject.optLong("dynamicId");
            info.topicId = jsonObject.optLong("topicId");
            info.topicName = jsonObject.optString("topicName");
            info.actId = jsonObject.optString("actId");

            info.isNotification = jsonObject.optBoolean("isNotification", false);
            // The im fields come from the content, from, roomId, roomName, stamp and senderName
            // keys.
            info.imContent = jsonObject.optString("content");
            info.imFrom = jsonObject.optLong("from");
            info.imRoomId = jsonObject.optLong("roomId");
            info.imRoomName = jsonObject.optString("roomName");
            info.imStamp = jsonObject.optLong("stamp");
            info.imFromNick = jsonObject.optString("senderName");
            info.totalCoins = jsonObject.optLong("totalCoins");
            info.delaySeconds = jsonObject.optInt("delaySeconds");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public NotifyInfo getInfo() {
		return info;
	}

}
