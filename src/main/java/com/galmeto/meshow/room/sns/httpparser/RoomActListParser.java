/*
 * Parses a room activity list response into RoomStatus objects appended to the public activities
 * list. When TagCode is 0, parse stores the server's systemTime and derives timeOffset from the
 * device clock. It then takes each entry in roomActList and copies its actor profile, schedule,
 * level and count fields, decodes the nested validId object and merges the worn and unworn medal
 * lists. Followed ids are kept only when their own nested TagCode is 0. The return value is the
 * parsed TagCode, or -1 when TagCode is absent or any step throws; entries added before an
 * exception stay in activities.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SnsJsonParser;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.RoomStatus;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomActListParser extends ResponseParser {
    /**
     * Log tag field. Inside parse a local named tag holds the TagCode text, so the logging calls
     * there write this.tag explicitly.
     */
    private final String tag = RoomActListParser.class.getSimpleName();

    public ArrayList<RoomStatus> activities = new ArrayList<RoomStatus>();
    /**
     * Device clock minus server clock in milliseconds, or 0 when the two are within five seconds
     * of each other.
     */
    public long timeOffset = 0;
    public long systemTime;

    /**
     * Example: a device time of 1,000,012,000 ms and a server time of 1,000,000,000 ms give an
     * offset of 12,000. A 3,000 ms difference in either direction is below 5,000 and is zeroed.
     */
    private void updateTimeOffset(long systemTime){
        timeOffset =  Calendar.getInstance().getTimeInMillis() - systemTime;
        if(Math.abs(timeOffset) < 5 * 1000)
            timeOffset = 0;
    }

    @Override
    public long parse(String jsonStr) {
        // Here tag still means the field, because the local of the same name is declared later
        // inside the if block.
        Logger.logDebug(tag, "jsonStr->" + jsonStr);
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tag = json.getString("TagCode");
                long tagCode = -1;
                if (null != tag) {
                    tagCode = Long.parseLong(tag);
                }
                if (tagCode == 0) {
                    json.optLong("roomId");
                    // systemTime must be set before the loop, which uses it to compute each
                    // entry's remainingTime.
                    systemTime = json.optLong("systemTime");
                    updateTimeOffset(systemTime);
                    //房间状态
                    String roomActListStr = this.readString("roomActList");
                    if(!TextUtils.isEmpty(roomActListStr)){
                        // roomActList is read as text and re-parsed as an array; an empty value
                        // adds nothing.
                        JSONArray roomActListArray = new JSONArray(roomActListStr);
                        int count = roomActListArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject roomActObject = (JSONObject)(roomActListArray.get(i));
                            if(roomActObject != null){
                                RoomStatus roomStatus = new RoomStatus();
                                roomStatus.actorId= roomActObject.optLong("actorId");
                                roomStatus.liveTime = roomActObject.optLong("startTime");
                                roomStatus.roomEndTime = roomActObject.optLong("endTime");
                                roomStatus.setNickName(roomActObject.optString("nickname"));
                                roomStatus.liveState = roomActObject.optInt("status");
                                // Milliseconds from server time to the start time. For example, a
                                // start of 10,000 and a server time of 4,000 give 6,000; the value
                                // is negative once the start time has passed.
                                roomStatus.remainingTime = roomStatus.liveTime - systemTime;

                                roomStatus.actorLevel = roomActObject.optInt("actorLevel");
                                roomStatus.setUserId(roomActObject.optLong("userId"));
                                roomStatus.setNickName(roomActObject.optString("nickname"));
                                roomStatus.setIntroduce(roomActObject.optString("introduce"));
                                roomStatus.setActorTag(roomActObject.optInt("actorTag"));
                                roomStatus.setPortraitUrl(roomActObject.optString("portrait_path_128"));
                                roomStatus.setBigPortraitUrl(roomActObject.optString("portrait_path_1280"));
                                roomStatus.setRoomMode(roomActObject.optInt("roomMode"));
                                roomStatus.setSignature(roomActObject.optString("signature"));
                                roomStatus.setRoomSource(roomActObject.optInt("roomSource"));
                                roomStatus.setScreenType(roomActObject.optInt("screenType"));
                                roomStatus.setSignature(roomActObject.optString("signature"));

                                String strRoomTheme = roomActObject.optString("roomTheme");
                                roomStatus.setRoomTheme(strRoomTheme);

                                // gender arrives as text. A missing or non-numeric value makes
                                // parseInt throw, which is logged and leaves the gender as
                                // RoomStatus initialised it.
                                String gender = roomActObject.optString("gender");
                                try {
                                    roomStatus.setGender(Integer.parseInt(gender));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                // validId holds a nested object given as text; an absent key
                                // yields an empty string and skips this block.
                                String validIdsS = roomActObject.optString("validId");

                                if (!TextUtils.isEmpty(validIdsS) && roomActObject.has("validId")) {
                                    String validIdsString = roomActObject.optString("validId");
                                    if (!TextUtils.isEmpty(validIdsString)) {
                                        JSONObject validIdsJson = new JSONObject(validIdsString);
                                        if(validIdsJson.has("id")){
                                            roomStatus.setValidId(validIdsJson.optInt("id"));
                                        }
                                        if(validIdsJson.has("idType")){
                                            roomStatus.setValidIdType(validIdsJson.optInt("idType"));
                                        }
                                        if(validIdsJson.has("newIdType")){
                                            roomStatus.setNewValidIdType(validIdsJson.optInt("newIdType"));
                                        }
                                        if(validIdsJson.has("isLight")){
                                            roomStatus.setValidIdLight(validIdsJson.optInt("isLight"));
                                        }
                                        // backIcon and iconType go through the inherited helpers
                                        // whether or not the keys exist.
                                        roomStatus.setValidIdBackIcon(readString(validIdsJson,"backIcon"));
                                        roomStatus.setValidIdIconType(readInt(validIdsJson, "iconType"));
                                    }
                                }

                                roomStatus.actorLevel = roomActObject.optInt("actorLevel");
                                roomStatus.setRichLevel(roomActObject.optInt("richLevel"));
                                roomStatus.setMoney(roomActObject.optLong("money"));
                                roomStatus.setFansCount(roomActObject.optInt("fansCount"));
                                roomStatus.setFollowCount(roomActObject.optInt("followCount"));
                                roomStatus.setLiveVideoQuality(roomActObject.optInt("livevideoquality"));

                                //房间已经关注的ID
                                String followIdsString = roomActObject.optString("getUserFollowedIdsResult");
                                // getUserFollowedIdsResult is a nested response with its own
                                // TagCode. The followed ids string is stored only when that code
                                // parses to 0; a missing or other code is logged instead.
                                if (!TextUtils.isEmpty(followIdsString)) {
                                    Logger.logDebug(this.tag, "followIdsString->" + followIdsString);
                                    JSONObject followIdsJson = new JSONObject(followIdsString);
                                    if (followIdsJson.has("TagCode")) {
                                        String getIdsRcString = followIdsJson.optString("TagCode");
                                        // -1 stays when the nested code is not a number, which
                                        // leads to the warning branch.
                                        int getIdsRc = -1;
                                        try {
                                            getIdsRc = Integer.parseInt(getIdsRcString);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        if (getIdsRc == 0) {
                                            if (followIdsJson.has("followedIds")) {
                                                String followIdsStr = followIdsJson.optString("followedIds");
                                                Logger.logDebug(this.tag, "followIdsStr->" + followIdsStr);
                                                roomStatus.setFollowedIds(followIdsStr);
                                            }
                                        } else {
                                            Logger.logWarning(this.tag, "getIdsRcString->" + getIdsRcString);
                                        }
                                    } else {
                                        Logger.logWarning(this.tag, " no TagCode in " + followIdsJson.toString());
                                    }

                                }

                                {//add user and no wear list
                                    // Worn medals come from userMedal, and userMedalList is
                                    // appended to them, or used alone when userMedal is absent.
                                    // setMedals runs only when one of the two produced a list.
                                    ArrayList<UserMedal> userMedalList = null;
                                    if (roomActObject.has("userMedal")) {
                                        String userMedalStr = roomActObject.optString("userMedal");
                                        if (null != userMedalStr) {
                                            userMedalList = SnsJsonParser.parseUserMedals(userMedalStr);
                                        }
                                    }

                                    if (roomActObject.has("userMedalList")) {
                                        String userMedalListStr = roomActObject.optString("userMedalList");
                                        if(userMedalList == null){
                                            userMedalList = SnsJsonParser.parseUserMedals(userMedalListStr);
                                        }else{
                                            userMedalList.addAll(SnsJsonParser.parseUserMedals(userMedalListStr));
                                        }
                                    }

                                    if(userMedalList != null){
                                        roomStatus.setMedals(userMedalList);
                                    }

                                    // Unworn medals are parsed by parseMedalsWithFallback and
                                    // stored separately from the worn list.
                                    if (roomActObject.has("noWearMedalList")) {
                                        ArrayList<UserMedal> medals = null;
                                        String medalString = roomActObject.optString("noWearMedalList");
                                        if (medalString != null) {
                                            medals = SnsJsonParser.parseMedalsWithFallback(medalString);
                                        }

                                        if(medals != null){
                                            roomStatus.setNoWearMedals(medals);
                                        }
                                    }
                                }

                                // Each entry is appended even when some nested parts were skipped
                                // or left at their defaults.
                                activities.add(roomStatus);
                            }
                        }
                    }
                }
                // A non-zero TagCode is returned without touching activities, systemTime or
                // timeOffset, since all of them are updated only on 0.
                return tagCode;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }
}
