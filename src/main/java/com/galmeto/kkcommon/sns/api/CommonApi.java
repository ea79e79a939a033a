package com.galmeto.kkcommon.sns.api;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.message.MessageBuilder;
import com.galmeto.kkcommon.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Addresses of the server requests that the room's popups load through the room.
 */
public class CommonApi {

    private static final String TAG = "CommonApi";

    /** The rank lists of the room (the actor rank is rankType 1; RankApi's, chosen). */
    private static final int RANK_LIST = 10003040;
    /** The rank of the room's users by what they gave. */
    private static final int RANK_ROOM = 2;

    /** The rank of the users of the current room. */
    public static String getRoomRankUrl() {
        JSONObject params = new JSONObject();
        try {
            params.put("FuncTag", RANK_LIST);
            params.put("platform", 2);
            params.put("rankType", RANK_ROOM);
            params.put("roomId", MessageBuilder.roomId());
            params.put("userId", CommonSetting.getInstance().getUserId());
        } catch (JSONException e) {
            Logger.logWarning(TAG, "room rank url: " + e.getMessage());
        }
        try {
            return ServerUrl.HTTP_SERVER.getUrl() + URLEncoder.encode(params.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return ServerUrl.HTTP_SERVER.getUrl() + params;
        }
    }
}
