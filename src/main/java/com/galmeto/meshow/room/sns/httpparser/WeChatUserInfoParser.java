/*
 * Reads a user-profile response. When openid is present, a new MessageWithText is filled with
 * openid, nickname, a normalised sex, headimgurl, unionid and access_token. Otherwise the integer
 * errcode is returned. A JSONException gives 103, and loginInfo is only replaced on success.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.MessageWithText;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;

@NBSInstrumented
public class WeChatUserInfoParser extends ResponseParser {

    public MessageWithText loginInfo;

    @Override
    public long parse(String text) {
        Logger.logVerbose("WeChatUserInfoParser","=======> WeChatUserInfoParser response received");
        // Starts at 0 because success is detected by the presence of openid, not by a result code.
        long tag = 0;
        try {
            json = NBSJSONObjectInstrumentation.init(text);
            if (json.has("openid")) {

                loginInfo = new MessageWithText();
                loginInfo.openId = readString("openid");
                loginInfo.nickname = readString("nickname");
                int sexValue = readInt("sex");
                // Only sex value 1 is stored as 1; any other value is stored as 0. For example, 2 becomes 0.
                loginInfo.sex = (sexValue == 1 ? 1 : 0);
                loginInfo.headImgUrl = readString("headimgurl");

                loginInfo.unionId = readString("unionid");
                loginInfo.accessToken = readString("access_token");
                // The access token is stored in both accessToken and token.
                loginInfo.token = readString("access_token");
            } else {
                // A response that has neither openid nor errcode throws here and ends up as 103.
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
