/*
 * Reads a token response. When access_token is present, a new MessageWithText is filled from the
 * token, expires_in, openid, refresh_token, scope and unionid fields, and 0 is returned. Otherwise
 * the integer errcode is returned. A JSONException, including an error response lacking errcode,
 * gives 103.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.MessageWithText;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;

@NBSInstrumented
public class WeChatLoginParser extends ResponseParser {

    public MessageWithText loginInfo;

	@Override
	public long parse(String text) {
        Logger.logVerbose("WeChatLoginParser","===051818 WeChatLoginParser response received");
		// Starts at 0 because a success response carries no TagCode; success is detected by the
		// access_token key instead.
		long tag = 0;
		try {
			json = NBSJSONObjectInstrumentation.init(text);
			if (json.has("access_token")) {

				loginInfo = new MessageWithText();
				loginInfo.accessToken = readString("access_token");
				loginInfo.expiresIn = readInt("expires_in");
				loginInfo.openId = readString("openid");
				loginInfo.refreshToken = readString("refresh_token");
				loginInfo.scope = readString("scope");
				// The access token is stored in both accessToken and token.
				loginInfo.token = readString("access_token");

				loginInfo.unionId = readString("unionid");

                Logger.logVerbose("WeChatLoginParser","WeChatLoginParser entity.uid = "+loginInfo.openId);

                Logger.logVerbose("WeChatLoginParser", "unionId =" + loginInfo.unionId);
			} else {
				tag = json.getInt("errcode");
			}
		} catch (JSONException e) {
            tag = 103;
			e.printStackTrace();
		}
		return tag;
	}

	/**
	 * Does nothing, so loginInfo keeps the value from the last successful parse.
	 */
	public void reset() {
	}
}
