/*
 * Parses a response's "userGuardList" into RoomEntry objects, each with a RoomDetailInfo built
 * from its "guardInfo". The setters of these room types hold guard data, and nested icon objects
 * contribute only their "phone" value. maxCount is read from the same response. The code is
 * returned only when TagCode is present and the whole parse completes. A missing TagCode or any
 * exception returns -1, even after some guards were added.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.struct.RoomDetailInfo;
import com.galmeto.meshow.struct.RoomEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGuardListParser extends ResponseParser {

    /**
     * Only appended to, so reusing an instance keeps guards from earlier responses.
     */
    public ArrayList<RoomEntry> guardList = new ArrayList<RoomEntry>();
    /**
     * Default 32, but replaced on every parse with a zero TagCode by whatever readInt yields,
     * including when the key is absent.
     */
    public int maxCount = 32;

    @Override
    public long parse(String jsonStr) {
        long tagCode = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tmpStr = json.getString("TagCode");
                if (tmpStr != null)
                    tagCode = Long.parseLong(tmpStr);
                if (tagCode != 0)
                    return tagCode;
                maxCount = readInt(json, "maxCount");
                if (json.has("userGuardList")) {
                    JSONArray guardListJson = json.getJSONArray("userGuardList");
                    for (int i = 0; i < guardListJson.length(); i++) {
                        // A non-object element makes the cast throw, and the method then returns
                        // -1 with earlier entries kept.
                        JSONObject guardJson = (JSONObject) guardListJson.get(i);
                        if (guardJson != null) {
                            RoomEntry roomEntry = new RoomEntry();
                            // userId goes to roomId, nickName to roomName, portrait_path_128 to
                            // roomCover, and gender to onlineCount.
                            roomEntry.setRoomId(readLong(guardJson, "userId"));
                            roomEntry.setRoomName(readString(guardJson, "nickName"));
                            roomEntry.setRoomCover(readString(guardJson, "portrait_path_128"));
                            roomEntry.setOnlineCount(readInt(guardJson, "gender"));

                            if (guardJson.has("guardInfo")) {//守护信息
                                // guardInfo is read as text and parsed into its own object;
                                // malformed text throws and the whole parse returns -1.
                                JSONObject guardInfoJson = new JSONObject(guardJson.getString("guardInfo"));
                                RoomDetailInfo roomDetailInfo = new RoomDetailInfo();
                                // guardId goes to roomType, guardName to title, guardLevel to
                                // onlineCount and guardLeftTime to startTime.
                                roomDetailInfo.setRoomType(readInt(guardInfoJson, "guardId"));
                                roomDetailInfo.setTitle(readString(guardInfoJson, "guardName"));
                                roomDetailInfo.setOnlineCount(readInt(guardInfoJson, "guardLevel"));
                                roomDetailInfo.setStartTime(readLong(guardInfoJson, "guardLeftTime"));//天后过期
                                if (guardInfoJson.has("guardIcon")) {//守护标签
                                    JSONObject guardIconJson = new JSONObject(guardInfoJson.getString("guardIcon"));
                                    // Each icon object gives only its "phone" value: guardIcon to
                                    // ownerName, guardCarUrl to legacyTag, guardYearIcon to
                                    // ownerAvatar and goldGuardIcon to notice.
                                    roomDetailInfo.setOwnerName(readString(guardIconJson, "phone"));
                                }
                                //荣誉座驾
                                roomDetailInfo.setLegacyCode(readInt(guardInfoJson, "guardCarId"));
                                if (guardInfoJson.has("guardCarUrl")) {//座驾资源
                                    JSONObject guardCarUrlJson = new JSONObject(guardInfoJson.getString("guardCarUrl"));
                                    roomDetailInfo.setLegacyTag(readString(guardCarUrlJson, "phone"));
                                }
                                // guardCarId goes to legacyCode just above, and guardExpireTime to
                                // legacyTime.
                                roomDetailInfo.setLegacyTime(readLong(guardInfoJson, "guardExpireTime"));

                                //黄金守护
                                if (guardInfoJson.has("guardYearIcon")) {//黄金守护年费标志
                                    JSONObject guardMarkJson = new JSONObject(guardInfoJson.getString("guardYearIcon"));
                                    roomDetailInfo.setOwnerAvatar(readString(guardMarkJson, "phone"));
                                }
                                // goldGuardLevel goes to status and goldGuardName to legacyName;
                                // absent keys get the read helpers' defaults.
                                roomDetailInfo.setStatus(readInt(guardInfoJson, "goldGuardLevel"));
                                roomDetailInfo.setLegacyName(readString(guardInfoJson, "goldGuardName"));
                                if (guardInfoJson.has("goldGuardIcon")) {//黄金守护标签
                                    JSONObject guardTagJson = new JSONObject(guardInfoJson.getString("goldGuardIcon"));
                                    roomDetailInfo.setNotice(readString(guardTagJson, "phone"));
                                }

                                // Attached only when guardInfo exists, so entries without it carry
                                // no detail object.
                                roomEntry.setRoomDetail(roomDetailInfo);
                            }

                            guardList.add(roomEntry);
                        }
                    }
                }
                // The only way parse returns the server code; by now it is always 0.
                return tagCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when TagCode is absent or any step above threw.
        return -1;
    }
}
