/*
 * Handles a login response that also carries a recommended room list. For TagCode 0 it stores udpd
 * and isNew, then parses getRecommendedListResult as nested JSON whose roomList goes through
 * SnsJsonParser.parseRoomNodes. It reads canInvite and hands the loginResult string to a fresh
 * LoginParser2. When that inner parse returns 0, its user info and token are copied into this
 * object's fields and into the LocalSettings singleton. The returned code is the outer TagCode
 * only; the inner code just decides whether those login fields are filled.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SnsJsonParser;
import com.galmeto.kkcommon.struct.LoginBlackDesc;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.meshow.LocalSettings;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONObject;

@NBSInstrumented
public class LoginRoomListParser extends ResponseParser {

    public int canInvite;
    public String loginToken;
    public boolean loginFlag;
    /**
     * Starts as an empty RoomRank and is replaced only when the inner login parse returns 0.
     */
    public RoomRank userInfo = new RoomRank();
    public ArrayList<RoomNode> roomList = new ArrayList<RoomNode>();
    /**
     * Taken from the inner parser's lockDesc whatever the inner code is, so it can be set even on
     * a failed login.
     */
    public LoginBlackDesc blackDesc;
    public int newFlag;
    public String udpAddress;

    @Override
    public long parse(String text) {
        long tag = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(text);
            if (json.has("TagCode")) {
                String val = json.getString("TagCode");
                if (val != null) {
                    tag = Long.parseLong(val);
                }
                if (tag == 0) {
                    if(json.has("udpd")){
                        udpAddress = json.getString("udpd");
                    }

                    if(json.has("isNew")){
                        newFlag = json.getInt("isNew");
                    }

                    String result = readString("getRecommendedListResult");
                    if (!TextUtils.isEmpty(result)) {

                        JSONObject obj = NBSJSONObjectInstrumentation.init(result);
                        if (obj.has("roomList")) {
                            String roomListJSON = obj.getString("roomList");
                            if (roomListJSON != null) {
                                // Rooms are appended, so calling parse again on the same instance
                                // adds to the earlier rooms.
                                roomList.addAll(SnsJsonParser.parseRoomNodes(roomListJSON, null));
                            }
                        }
                    }
                    canInvite = readInt("canInvite");
                        String loginResultStr = readString("loginResult");
                        if (loginResultStr != null) {
                            LoginParser2 loginResult = new LoginParser2();
                            // loginTag is the inner response's own result code, separate from tag.
                            long loginTag = loginResult.parse(loginResultStr);
                            blackDesc = loginResult.lockDesc;

                            if (loginTag == 0) {
                                userInfo = loginResult.userInfoParser.userInfo;
                                // These writes change app-wide settings, not just this parser's
                                // fields. They happen only on inner success.
                                LocalSettings.getInstance().setUserInfo(loginResult.userInfoParser.userInfo);
                                LocalSettings.getInstance().setSignature(loginResult.token);
                                loginToken = loginResult.token;
                                loginFlag = loginResult.needPassword;
                            }
                            // release is called after userInfo, token and needPassword have been
                            // read from loginResult.
                            loginResult.release();
                        }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * After reset, roomList, userInfo, loginToken and json are all null, and roomList is emptied
     * before being dropped.
     */
    public void reset() {
        roomList.clear();
        loginToken = null;
        userInfo = null;
        roomList = null;
        json = null;
    }
}
