/*
 * Turns JSON text from server responses into lists of room, medal and photo records, and passes a
 * raw response stream to a caller-supplied ResponseParser. Each list method parses a JSON array
 * and builds one record per element in array order. Most fields are copied only when their key is
 * present, and a few get defaults or fallbacks. An exception normally stops the walk and returns
 * the records built before it; parseMedalsWithFallback instead skips the failing element and goes
 * on. Relative image paths in the room lists are made absolute through joinPathPrefix, and nested
 * values such as validId, bLevel, medal image URLs and videoShowInfo arrive as JSON text inside a
 * string field and are parsed a second time.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.struct.UserRoomInfo;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sns响应解析器
 */
@NBSInstrumented
public final class SnsJsonParser {

    /**
     * Reads the stream to its end one line at a time and joins the lines with their terminators
     * dropped, so a body whose two lines are { and "a":1} comes back as {"a":1}. For JSON this is
     * harmless, since raw newlines can only sit between tokens. Bytes are decoded with the
     * platform default charset, and any read error propagates to the caller.
     */
    private static String readAll(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuffer buf = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            buf.append(line);
        }
        return buf.toString();
    }


    /**
     * Log tag for every Logger.logDebug call in this class, including the full response body and
     * each record added to a list.
     */
    private static final String TAG = "HtmlParser";

    /**
     * 为路径前面添加域名
     */
    public static String joinPathPrefix(String pathPrefix, String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        } else {
            return pathPrefix + path;
        }
    }

    /**
     * 根据某个解析器处理某个协议的返回结果
     */
    public static long parseStreamResult(InputStream in, ResponseParser parser) {
        // There are three outcomes: -1 when the stream or the parser is null, 91 when nothing
        // usable was read, and otherwise whatever parser.parse returns for the whole body.
        if (null == in || null == parser) {
            return -1;
        }
        // s stays null if readAll throws, so a failed read falls through to the same 91 result as
        // an empty body instead of propagating.
        String s = null;
        try {
            s = readAll(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the whole body before it is checked; after a failed read the logged text is
        // json->null.
        Logger.logDebug(TAG, "json->" + (s));
        if (null == s || "".equals(s)) {
            return 91;
        }
        // The parser receives the joined body once, and its return value becomes this method's
        // result unchanged.
        return parser.parse(s);
    }

    /**
     * 获得用户的房间列表信息
     */
    public static ArrayList<UserRoomInfo> parseUserRooms(String json, String pathPrefix) {
        // Holds one UserRoomInfo per object element of the array, in array order.
        ArrayList<UserRoomInfo> Rooms = new ArrayList<UserRoomInfo>();
        try {
            // Turning a null prefix into the empty string keeps joinPathPrefix from producing URLs
            // that begin with the text null. With an empty prefix, relative paths are stored
            // exactly as sent.
            if (pathPrefix == null)
                pathPrefix = "";
            // Text that is not a JSON array throws here and is caught at the end, which returns an
            // empty list. The same catch ends the loop at the first element that throws, keeping
            // only the rooms added before it.
            JSONArray jsonArray = NBSJSONArrayInstrumentation.init(json);
            int l = jsonArray.length();
            for (int i = 0; i < l; ++i) {
                // A JSON null element parses to org.json's NULL sentinel, whose toString is null,
                // so the string comparison skips such elements.
                if (jsonArray.get(i) != null
                        && !jsonArray.get(i).toString().equals("null")) {
                    // Any other element that is not an object, such as a number or a string, fails
                    // this cast, and the whole remaining list is abandoned through the outer
                    // catch.
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    UserRoomInfo ur = new UserRoomInfo();
                    // userId is read before roomId because the roomId default below is whatever
                    // userId value the record holds at that point.
                    if (obj.has("userId"))
                        ur.userId = obj.getLong("userId");
                    // The userId fallback applies only when roomId is missing or not numeric. An
                    // explicit roomId of 0 stays 0, unlike in parseRoomNodes, where 0 is replaced
                    // by userId.
                    ur.roomId = obj.optLong("roomId", ur.userId);

                    // validId carries a JSON object encoded as a string, so it is parsed a second
                    // time. An empty string skips it, while text that cannot be parsed as an
                    // object throws and ends the list. The luck keys use getInt and throw on a
                    // non-number, except iconType, which falls back to 0.
                    if (obj.has("validId")) {
                        String validId = obj.getString("validId");
                        if (!TextUtils.isEmpty(validId)) {
                            JSONObject luckObject = NBSJSONObjectInstrumentation.init(validId);
                            if (luckObject.has("id"))
                                ur.luckId = luckObject.getInt("id");
                            if (luckObject.has("idType"))
                                ur.luckIdType = luckObject.getInt("idType");
                            if (luckObject.has("newIdType"))
                                ur.luckNewIdType = luckObject.getInt("newIdType");
                            if (luckObject.has("isLight"))
                                ur.luckIdIsLight = luckObject.getInt("isLight");
                            if (luckObject.has("backIcon"))
                                ur.backIcon = luckObject.getString("backIcon");
                            if (luckObject.has("iconType"))
                                ur.iconType = luckObject.optInt("iconType", 0);
                        }
                    }
                    if (obj.has("actorLevel"))
                        ur.actorLevel = obj.getInt("actorLevel");
                    // avatar prefers the 128 portrait and falls back to the 360 one. avatarBig
                    // prefers the unsized portrait_path and falls back to the 128 one, so when
                    // only portrait_path_128 is present both fields hold the same URL.
                    if (obj.has("portrait_path_128"))
                        ur.avatar = joinPathPrefix(pathPrefix, obj
                                .getString("portrait_path_128"));
                    else if (obj.has("portrait_path_360"))
                        ur.avatar = joinPathPrefix(pathPrefix, obj
                                .getString("portrait_path_360"));

                    if (obj.has("portrait_path")) {
                        ur.avatarBig = joinPathPrefix(pathPrefix, obj.getString("portrait_path"));
                    } else if (obj.has("portrait_path_128")) {
                        ur.avatarBig = joinPathPrefix(pathPrefix, obj.getString("portrait_path_128"));
                    }

                    if (obj.has("roomSource"))
                        ur.roomSource = obj.getInt("roomSource");
                    if (obj.has("onlineCount"))
                        ur.curMembers = obj.getInt("onlineCount");
                    if (obj.has("fansCount"))
                        ur.fansMembers = obj.getInt("fansCount");
                    // The big and small thumbnails each prefer the poster of that size and fall
                    // back to the portrait of the same size. If neither key is present, the field
                    // keeps its initial value.
                    if (obj.has("poster_path_1280"))
                        ur.roomThumb_big = joinPathPrefix(pathPrefix, obj
                                .getString("poster_path_1280"));
                    else if (obj.has("portrait_path_1280"))
                        ur.roomThumb_big = joinPathPrefix(pathPrefix, obj
                                .getString("portrait_path_1280"));
                    if (obj.has("poster_path_360"))
                        ur.roomThumb_small = joinPathPrefix(pathPrefix, obj
                                .getString("poster_path_360"));
                    else if (obj.has("portrait_path_360"))
                        ur.roomThumb_small = joinPathPrefix(pathPrefix, obj
                                .getString("portrait_path_360"));
                    if (obj.has("max"))
                        ur.maxMembers = obj.getInt("max");
                    if (obj.has("playtime"))
                        ur.playTime = obj.getLong("playtime");
                    if (obj.has("richLevel"))
                        ur.richLevel = obj.getInt("richLevel");
                    // nickname and city are trimmed of surrounding whitespace; signature,
                    // roomTheme and the other strings below are stored as sent.
                    if (obj.has("nickname"))
                        ur.roomName = obj.getString("nickname").trim();
                    if (obj.has("city"))
                        ur.cityName = obj.getString("city").trim();

                    // roomGender wins over gender. With neither key, sex is -1, and a gender value
                    // that is not numeric also yields -1.
                    if (obj.has("roomGender"))
                        ur.sex = obj.getInt("roomGender");
                    else
                        ur.sex = obj.optInt("gender", -1);

                    if (obj.has("contribution"))
                        ur.contribution = obj.getLong("contribution");
                    if (obj.has("livestarttime"))
                        ur.livestarttime = obj.getLong("livestarttime");
                    if (obj.has("liveendtime"))
                        ur.liveendtime = obj.getLong("liveendtime");
                    if (obj.has("signature"))
                        ur.signature = obj.getString("signature");
                    // actorTag is first derived from liveType: 1 when the key is present and 0
                    // when it is absent. The explicit actorTag key read further down overrides
                    // this, so this block must stay ahead of that one.
                    if (obj.has("liveType")) {
                        ur.playState = obj.getInt("liveType");
                        ur.actorTag = 1;
                    } else
                        ur.actorTag = 0;

                    if (obj.has("isRookie"))
                        ur.isNewBeauty = obj.getInt("isRookie");

                    if (obj.has("isWeekly"))
                        ur.isWeekStar = obj.getInt("isWeekly");

                    if (obj.has("sideLabelContent"))
                        ur.sideLabelContent = obj.getString("sideLabelContent");

                    if (obj.has("roomMode"))
                        ur.roomMode = obj.getInt("roomMode");

                    if (obj.has("icon"))
                        ur.roomIcon = obj.getInt("icon");

                    if (obj.has("amount"))
                        ur.amount = obj.getLong("amount");

                    if (obj.has("portrait_path_48"))
                        ur.avator48 = joinPathPrefix(pathPrefix, obj.getString("portrait_path_48"));

                    if (obj.has("roomTheme"))
                        ur.roomTheme = obj.getString("roomTheme");

                    // A missing or non-numeric screenType gives streamType 2.
                    ur.streamType = obj.optInt("screenType", 2); // 直播类型
                    // bLevel is level data sent as text. It is handed to a fresh UserLevelParser
                    // for each element, and parse must run before getLevelInfo is read.
                    if (obj.has("bLevel")) {
                        String levelStr = obj.getString("bLevel");
                        if (!TextUtils.isEmpty(levelStr)) {
                            UserLevelParser parser = new UserLevelParser();
                            parser.parse(levelStr);
                            ur.levelNode = parser.getLevelInfo();
                        }
                    }

                    // getBoolean throws on anything other than a boolean or the strings true and
                    // false, and that throw ends the list through the outer catch.
                    if (obj.has("isOpenGuardCar")) {
                        ur.isOpenGuardCar = obj.getBoolean("isOpenGuardCar");
                    }

                    // When the server sends actorTag, its value replaces the 0 or 1 derived from
                    // liveType above.
                    if (obj.has("actorTag")) {
                        ur.actorTag = obj.getInt("actorTag");
                    }

                    if (obj.has("giftCount")) {
                        ur.giftCount = obj.getLong("giftCount");
                    }

                    // This line is reached only when every read for the element succeeded; a throw
                    // anywhere above leaves out this element and all later ones.
                    Rooms.add(ur);
                }
            }
        } catch (Exception e) {
            // Errors are only printed, and the caller receives the list as built up to the failing
            // element.
            e.printStackTrace();
        }
        return Rooms;
    }

    /**
     * 解析多个勋章
     */
    public static ArrayList<UserMedal> parseUserMedals(String json) {
        // Returned empty right away for a null json; otherwise it holds one UserMedal per array
        // element, in order.
        ArrayList<UserMedal> photoList = new ArrayList<UserMedal>();

        if (json == null) {
            return photoList;
        }

        try {
            // There is no per-element catch and no null-element check here. A JSON null or
            // non-object element fails the cast and ends the loop, keeping only the medals added
            // before it.
            JSONArray jsonArray = NBSJSONArrayInstrumentation.init(json);
            int l = jsonArray.length();
            for (int i = 0; i < l; ++i) {

                JSONObject obj = (JSONObject) jsonArray.get(i);
                // Keys are applied in source order, so when both leftTime and medalExpireTime are
                // present the later one wins. obtainTime then becomes the expiry minus the current
                // clock in milliseconds: an expiry 60000 ms after now gives 60000, and an expiry
                // already past gives a negative value.
                UserMedal medal = new UserMedal();

                //勋章id
                if (obj.has("medalId"))
                    medal.setMedalId(obj.getLong("medalId"));

                //勋章名
                if (obj.has("medalTitle"))
                    medal.setName(obj.getString("medalTitle"));

                //勋章类型
                if (obj.has("medalType"))
                    medal.setType(obj.getInt("medalType"));

                // The familyId value is stored through setCount, so anything reading the medal's
                // count gets the family id.
                if (obj.has("familyId"))
                    medal.setCount(obj.getInt("familyId"));

                //勋章剩余时间
                if (obj.has("leftTime"))
                    medal.setObtainTime(obj.getLong("leftTime"));

                //勋章过期时间
                if (obj.has("medalExpireTime"))
                    medal.setObtainTime(obj.getLong("medalExpireTime") - System.currentTimeMillis());

                //勋章级别
                if (obj.has("medalLevel"))
                    medal.setExtraFlag(obj.getInt("medalLevel"));

                //勋章详情
                if (obj.has("medalDesc"))
                    medal.setExtraTip(obj.getString("medalDesc"));

                //是否置顶
                if (obj.has("isTop"))
                    medal.setExtraCount(obj.getInt("isTop"));

                //佩戴状态
                if (obj.has("bright")) {
                    // The same bright integer feeds both extraLevel and status, so code reading
                    // either field sees the wearing state.
                    medal.setExtraLevel(obj.getInt("bright"));
                    medal.setStatus(obj.getInt("bright"));
                }

                //勋章图片URL
                if (obj.has("medalMedalUrl")) {
                    // medalMedalUrl is a JSON object encoded as a string. Text that cannot be
                    // parsed throws and ends the whole list here, unlike the fallback variant,
                    // which keeps the raw string as the URL.
                    JSONObject medalUrlObject = NBSJSONObjectInstrumentation.init(obj.getString("medalMedalUrl"));
                    if (medalUrlObject.has("phone_small"))
                        medal.setImageUrl(medalUrlObject.getString("phone_small"));
                    if (medalUrlObject.has("phone_large"))
                        medal.setLargeImageUrl(medalUrlObject.getString("phone_large"));
                }


                // Logs each medal through its toString before adding it.
                Logger.logDebug(TAG, "add photo->" + medal);
                photoList.add(medal);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return photoList;
    }

    /**
     * 解析多个勋章,单个勋章解析失败时跳过
     */
    public static ArrayList<UserMedal> parseMedalsWithFallback(String json) {
        // Unlike parseUserMedals, there is no early return for a null json. Any failure to build
        // the array is caught by the outer handler and leaves the list empty.
        ArrayList<UserMedal> photoList = new ArrayList<UserMedal>();

        try {
            JSONArray jsonArray = NBSJSONArrayInstrumentation.init(json);
            int l = jsonArray.length();
            for (int i = 0; i < l; ++i) {
                // Each element has its own try, so a null, non-object or malformed element is
                // printed and skipped while later elements are still parsed. For example, elements
                // good, bad, good give two medals.
                try {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    // obtainTime is endTime minus the current clock in milliseconds. A medal
                    // ending 3600000 ms from now gets 3600000, and one that has already ended gets
                    // a negative value.
                    UserMedal medal = new UserMedal();

                    //勋章id
                    if (obj.has("medalId"))
                        medal.setMedalId(obj.getLong("medalId"));

                    //勋章名
                    if (obj.has("medalTitle"))
                        medal.setName(obj.getString("medalTitle"));

                    //勋章类型
                    if (obj.has("medalType"))
                        medal.setType(obj.getInt("medalType"));

                    //勋章过期时间
                    if (obj.has("endTime"))
                        medal.setObtainTime(obj.getLong("endTime") - System.currentTimeMillis());

                    //勋章详情
                    if (obj.has("medalDesc"))
                        medal.setExtraTip(obj.getString("medalDesc"));

                    // extraLevel is always 1 for medals from this method, whereas parseUserMedals
                    // takes it from bright.
                    medal.setExtraLevel(1);

                    //勋章图标
                    if (obj.has("medalIcon")) {
                        // Both URLs are first set to the raw medalIcon text, so a value that is
                        // already a plain URL is kept. The next block then tries to read the same
                        // text as a JSON object with phone_small and phone_large.
                        medal.setImageUrl(obj.getString("medalIcon"));
                        medal.setLargeImageUrl(obj.getString("medalIcon"));
                    }
                    // A successful parse overwrites only the keys it finds, so an icon object
                    // without phone_small leaves the raw JSON text as the small URL. A failed
                    // parse is caught here and sets both URLs back to the raw string, matching
                    // what the block above already did.
                    if (obj.has("medalIcon")) {
                        try {
                            JSONObject medalUrlObject = NBSJSONObjectInstrumentation.init(obj.getString("medalIcon"));
                            if (medalUrlObject.has("phone_small"))
                                medal.setImageUrl(medalUrlObject.getString("phone_small"));
                            if (medalUrlObject.has("phone_large"))
                                medal.setLargeImageUrl(medalUrlObject.getString("phone_large"));
                        } catch (Exception e) {
                            medal.setImageUrl(obj.getString("medalIcon"));
                            medal.setLargeImageUrl(obj.getString("medalIcon"));
                        }
                    }

                    // optInt yields 0 when medalRefId is missing or not numeric.
                    medal.setExtraCode(obj.optInt("medalRefId"));

                    //佩戴状态
                    if (obj.has("lightState"))
                        medal.setStatus(obj.getInt("lightState"));

                    // Logs each medal through its toString before adding it.
                    Logger.logDebug(TAG, "add photo->" + medal);
                    photoList.add(medal);
                } catch (Exception e) {
                    // Only this element is lost; the loop continues with the next index.
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Reached only when the array itself cannot be built, and the list is then returned
            // empty.
            e.printStackTrace();
        }

        return photoList;
    }

    /**
     * 解析多个照片
     */
    public static ArrayList<PhotoInfo> parsePhotos(String json) {
        // Holds one PhotoInfo per element. The 1280 path becomes photoUrl and the 128 path becomes
        // thumbUrl, both stored exactly as sent, with no prefix joining.
        ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();


        try {
            JSONArray jsonArray = NBSJSONArrayInstrumentation.init(json);
            int l = jsonArray.length();
            for (int i = 0; i < l; ++i) {

                // There is no null check or per-element catch, so a null, non-object or mistyped
                // element ends the loop and keeps only the photos added before it.
                JSONObject obj = (JSONObject) jsonArray.get(i);
                PhotoInfo pi = new PhotoInfo();

                if (obj.has("photoId"))
                    pi.photoId = obj.getInt("photoId");

                if (obj.has("photo_path_1280"))
                    pi.photoUrl = obj.getString("photo_path_1280");

                if (obj.has("photo_path_128"))
                    pi.thumbUrl = obj.getString("photo_path_128");

                Logger.logDebug(TAG, "add photo->" + pi);
                photoList.add(pi);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return photoList;
    }


    /**
     * 获取房间节点列表
     */
    public static ArrayList<RoomNode> parseRoomNodes(String json, String pathPrefix) {
        // Holds one RoomNode per object element in array order. JSON null elements are skipped,
        // and the first element that throws ends the list, keeping only the earlier rooms.
        ArrayList<RoomNode> Rooms = new ArrayList<RoomNode>();
        try {
            // A null prefix becomes empty so relative paths are stored as sent instead of gaining
            // a leading null.
            if (pathPrefix == null)
                pathPrefix = "";
            JSONArray jsonArray = NBSJSONArrayInstrumentation.init(json);
            int l = jsonArray.length();
            for (int i = 0; i < l; ++i) {
                if (jsonArray.get(i) != null
                        && !jsonArray.get(i).toString().equals("null")) {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    RoomNode ri = new RoomNode();
                    // roomId is 0 when missing or not numeric, and any 0, sent or defaulted, is
                    // replaced by userId when userId is present. For example, {roomId:0,
                    // userId:42} gives roomId 42, where parseUserRooms would keep 0.
                    ri.roomId = obj.optLong("roomId");
                    if (obj.has("userId")) {
                        ri.userId = obj.getLong("userId");
                        if (ri.roomId == 0) {
                            ri.roomId = ri.userId;
                        }
                    }

                    // Handled the same way as in parseUserRooms: the string is parsed again, an
                    // empty value is skipped, and unparseable text ends the list.
                    if (obj.has("validId")) {
                        String validId = obj.getString("validId");
                        if (!TextUtils.isEmpty(validId)) {
                            JSONObject luckObject = NBSJSONObjectInstrumentation.init(validId);
                            if (luckObject.has("id"))
                                ri.luckId = luckObject.getInt("id");
                            if (luckObject.has("idType"))
                                ri.luckIdType = luckObject.getInt("idType");
                            if (luckObject.has("newIdType"))
                                ri.luckNewIdType = luckObject.getInt("newIdType");
                            if (luckObject.has("isLight"))
                                ri.luckIdIsLight = luckObject.getInt("isLight");
                            if (luckObject.has("backIcon"))
                                ri.backIcon = luckObject.getString("backIcon");
                            if (luckObject.has("iconType"))
                                ri.iconType = luckObject.optInt("iconType", 0);
                        }
                    }
                    if (obj.has("actorLevel"))
                        ri.actorLevel = obj.getInt("actorLevel");

                    // avatar prefers the 128 portrait and avatarBig prefers the 256 one, each
                    // falling back to the other size. When only one size is present, both fields
                    // hold the same URL.
                    if (obj.has("portrait_path_128"))         //头像
                        ri.avatar = joinPathPrefix(pathPrefix, obj
                                .getString("portrait_path_128"));
                    else if (obj.has("portrait_path_256"))
                        ri.avatar = joinPathPrefix(pathPrefix, obj
                                .getString("portrait_path_256"));

                    if (obj.has("portrait_path_256"))         //头像
                        ri.avatarBig = joinPathPrefix(pathPrefix, obj
                                .getString("portrait_path_256"));
                    else if (obj.has("portrait_path_128"))
                        ri.avatarBig = joinPathPrefix(pathPrefix, obj
                                .getString("portrait_path_128"));


                    if (obj.has("roomSource"))         //房间来源
                        ri.roomSource = obj.getInt("roomSource");
                    if (obj.has("onlineCount"))     //观众人数
                        ri.curMembers = obj.getInt("onlineCount");
                    // The big thumbnail tries poster_path_1280, then portrait_path_1280, then
                    // portrait_path_756. The first key present wins, even when its value is an
                    // empty string.
                    if (obj.has("poster_path_1280"))  //大海报
                        ri.roomThumb_big = joinPathPrefix(pathPrefix, obj
                                .getString("poster_path_1280"));
                    else if (obj.has("portrait_path_1280"))
                        ri.roomThumb_big = joinPathPrefix(pathPrefix, obj.getString("portrait_path_1280"));
                    else if (obj.has("portrait_path_756"))
                        ri.roomThumb_big = joinPathPrefix(pathPrefix, obj.getString("portrait_path_756"));

                    // roomThumb_3x4 has no fallback and keeps its initial value when the key is
                    // absent.
                    if (obj.has("poster_path_300x400")) // 3x4海报
                        ri.roomThumb_3x4 = joinPathPrefix(pathPrefix, obj.getString("poster_path_300x400"));

                    // Every poster size (360, 256, 272) is checked before any portrait. So an
                    // object with portrait_path_360 and poster_path_272 gets the 272 poster.
                    if (obj.has("poster_path_360"))  //小海报
                        ri.roomThumb_small = joinPathPrefix(pathPrefix, obj
                                .getString("poster_path_360"));
                    else if (obj.has("poster_path_256"))
                        ri.roomThumb_small = joinPathPrefix(pathPrefix, obj
                                .getString("poster_path_256"));
                    else if (obj.has("poster_path_272"))
                        ri.roomThumb_small = joinPathPrefix(pathPrefix, obj
                                .getString("poster_path_272"));
                    else if (obj.has("portrait_path_360"))
                        ri.roomThumb_small = joinPathPrefix(pathPrefix, obj.getString("portrait_path_360"));
                    else if (obj.has("portrait_path_256"))
                        ri.roomThumb_small = joinPathPrefix(pathPrefix, obj.getString("portrait_path_256"));
                    else if (obj.has("portrait_path_272"))
                        ri.roomThumb_small = joinPathPrefix(pathPrefix, obj.getString("portrait_path_272"));

                    // The animated and still gif paths go through joinPathPrefix like the other
                    // images, so relative ones gain the prefix.
                    if (obj.has("gif")) {
                        ri.room_gif = joinPathPrefix(pathPrefix, obj.getString("gif"));
                    }

                    if (obj.has("gifFrame")) {
                        ri.room_gif_static = joinPathPrefix(pathPrefix, obj.getString("gifFrame"));
                    }

                    if (obj.has("max"))
                        ri.maxMembers = obj.getInt("max");
                    if (obj.has("playtime"))
                        ri.playTime = obj.getLong("playtime");
                    if (obj.has("richLevel"))
                        ri.richLevel = obj.getInt("richLevel");
                    if (obj.has("nickname"))
                        ri.roomName = obj.getString("nickname").trim();
                    if (obj.has("city"))
                        ri.cityName = obj.getString("city").trim();

                    // roomGender wins over gender, and sex is -1 when neither key is present or
                    // gender is not numeric.
                    if (obj.has("roomGender"))           //性别
                        ri.sex = obj.getInt("roomGender");
                    else
                        ri.sex = obj.optInt("gender", -1);

                    if (obj.has("cityId")) { //城市id
                        ri.cityId = obj.getInt("cityId");
                    }
                    if (obj.has("contribution"))         //热度(主播贡献值)
                        ri.contribution = obj.getLong("contribution");
                    if (obj.has("livestarttime"))        //直播开始时间
                        ri.livestarttime = obj.getLong("livestarttime");
                    if (obj.has("liveendtime"))     //直播结束时间
                        ri.liveendtime = obj.getLong("liveendtime");
                    if (obj.has("signature"))       //个性签名
                        ri.signature = obj.getString("signature");
                    // actorTag is 1 when liveType is present and 0 when it is absent, until the
                    // explicit actorTag key further down overrides it.
                    if (obj.has("liveType")) {      //直播状态
                        ri.playState = obj.getInt("liveType");
                        ri.actorTag = 1;
                    } else
                        ri.actorTag = 0;

                    if (obj.has("isRookie"))          //是否是新秀殿堂
                        ri.isNewBeauty = obj.getInt("isRookie");

                    if (obj.has("isWeekly"))          //是否是主播之星
                        ri.isWeekStar = obj.getInt("isWeekly");

                    if (obj.has("sideLabelContent"))     //边标文字
                        ri.sideLabelContent = obj.getString("sideLabelContent");

                    // optInt after the has check means a present but non-numeric sideLabelColor
                    // becomes 1. A missing key leaves the field's initial value instead.
                    if (obj.has("sideLabelColor")) {                  //边标标签背景色
                        ri.sideLabelColor = obj.optInt("sideLabelColor", 1);
                    }

                    if (obj.has("modeLabelPath")) {                  //直播模式标签
                        ri.modeLabelPath = obj.getString("modeLabelPath");
                    }

                    if (obj.has("sideLabelIcon"))          //边标图片
                        ri.sideLabelIcon = obj.getString("sideLabelIcon");

                    if (obj.has("secondSideLabelIcon"))          //边标图片
                        ri.secondStarSideLabelIcon = obj.getString("secondSideLabelIcon");

                    if (obj.has("weeklyIconUrl"))          //周星图标
                        ri.weeklyIconUrl = obj.getString("weeklyIconUrl");

                    if (obj.has("actorLabelUrl"))
                        ri.actorLabelUrl = obj.getString("actorLabelUrl");

                    if (obj.has("roomMode"))             //房间模式
                        ri.roomMode = obj.getInt("roomMode");

                    if (obj.has("icon"))                 //房间标签
                        ri.roomIcon = obj.getInt("icon");

                    if (obj.has("amount"))          //金额
                        ri.amount = obj.getLong("amount");

                    if (obj.has("portrait_path_48"))   //48x48头像
                        ri.avator48 = joinPathPrefix(pathPrefix, obj.getString("portrait_path_48"));

                    if (obj.has("roomTheme"))          //房间主题
                        ri.roomTheme = obj.getString("roomTheme");

                    // A missing or non-numeric screenType gives streamType 2.
                    ri.streamType = obj.optInt("screenType", 2); // 直播类型

                    // A fresh UserLevelParser is built for each non-empty bLevel string, and its
                    // result is read only after parse has run.
                    if (obj.has("bLevel")) {
                        String levelStr = obj.getString("bLevel");
                        if (!TextUtils.isEmpty(levelStr)) {
                            UserLevelParser parser = new UserLevelParser();
                            parser.parse(levelStr);
                            ri.levelNode = parser.getLevelInfo();
                        }
                    }
                    // getBoolean throws on values other than a boolean or the strings true and
                    // false, which ends the list.
                    if (obj.has("isOpenGuardCar")) {
                        ri.isOpenGuardCar = obj.getBoolean("isOpenGuardCar");
                    }
                    // Replaces the value derived from liveType whenever the server sends actorTag.
                    if (obj.has("actorTag")) {
                        ri.actorTag = obj.getInt("actorTag");
                    }

                    // isFollowed and isFriend are read as integers, and a non-numeric value
                    // throws.
                    if (obj.has("isFollowed")) {
                        ri.isFollowed = obj.getInt("isFollowed");
                    }

                    if (obj.has("isFriend")) {
                        ri.isFriend = obj.getInt("isFriend");
                    }

                    if (obj.has("roomTitle"))
                        ri.roomTitle = obj.getString("roomTitle"); //房间标题

                    if (obj.has("multiInteractRoomLabel")) {
                        ri.multiInteractRoomLabel = obj.getString("multiInteractRoomLabel");
                    }

                    //头像框
                    if (obj.has("largeAvatarBorder")) {
                        ri.largeAvatarBorder = obj.getString("largeAvatarBorder");
                    }

                    if (obj.has("smallAvatarBorder")) {
                        ri.smallAvatarBorder = obj.getString("smallAvatarBorder");
                    }

                    //榜单照片&类型
                    if (obj.has("rankImg")) {
                        ri.rankImg = obj.getString("rankImg"); //照片url
                    }
                    if (obj.has("rankImgType")) {

                        ri.rankImgType = obj.getInt("rankImgType"); //照片type
                    }

                    // rankType is consulted only when rankImgType is still 0 after the read above.
                    // For example, rankImgType 0 with rankType 3 gives 3, while rankImgType 2 with
                    // rankType 3 stays 2.
                    if (ri.rankImgType == 0 && obj.has("rankType")) {
                        ri.rankImgType = obj.getInt("rankType"); //照片type
                    }
                    if (obj.has("avatarBorderType")) {
                        ri.avatarBorderType = obj.getInt("avatarBorderType");
                    }
                    if (obj.has("gameRoomIcon")) {
                        ri.gameRoomIcon = obj.getString("gameRoomIcon");
                    }

                    // Logs each room through its toString before adding it.
                    Logger.logDebug(TAG, "roomlist add->" + ri);
                    Rooms.add(ri);
                }
            }
        } catch (Exception e) {
            // Errors are only printed; the list holds the rooms parsed before the failing element.
            e.printStackTrace();
        }

        return Rooms;
    }


    /**
     * 获取房间节点列表,并用config中的路径前缀解析videoShowInfo
     */
    public static ArrayList<RoomNode> parseRoomNodesWithVideo(String config, String json, String pathPrefix) {
        // Shares the parseRoomNodes logic for the common keys and adds videoShowInfo plus the
        // genie lamp and red packet side labels. It does not read avatar borders, rank images or
        // avatarBorderType. config is JSON text holding the prefixes used only for videoShowInfo.
        ArrayList<RoomNode> Rooms = new ArrayList<RoomNode>();
        try {
            if (pathPrefix == null)
                pathPrefix = "";
            JSONArray jsonArray = NBSJSONArrayInstrumentation.init(json);
            int l = jsonArray.length();
            for (int i = 0; i < l; ++i) {
                if (jsonArray.get(i) != null
                        && !jsonArray.get(i).toString().equals("null")) {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    RoomNode ri = new RoomNode();
                    // As in parseRoomNodes, a roomId of 0, sent or defaulted, is replaced by
                    // userId when userId is present.
                    ri.roomId = obj.optLong("roomId");
                    if (obj.has("userId")) {
                        ri.userId = obj.getLong("userId");
                        if (ri.roomId == 0) {
                            ri.roomId = ri.userId;
                        }
                    }

                    if (obj.has("validId")) {
                        String validId = obj.getString("validId");
                        if (!TextUtils.isEmpty(validId)) {
                            JSONObject luckObject = NBSJSONObjectInstrumentation.init(validId);
                            if (luckObject.has("id"))
                                ri.luckId = luckObject.getInt("id");
                            if (luckObject.has("idType"))
                                ri.luckIdType = luckObject.getInt("idType");
                            if (luckObject.has("newIdType"))
                                ri.luckNewIdType = luckObject.getInt("newIdType");
                            if (luckObject.has("isLight"))
                                ri.luckIdIsLight = luckObject.getInt("isLight");
                            if (luckObject.has("backIcon"))
                                ri.backIcon = luckObject.getString("backIcon");
                            if (luckObject.has("iconType"))
                                ri.iconType = luckObject.optInt("iconType", 0);
                        }
                    }
                    if (obj.has("actorLevel"))
                        ri.actorLevel = obj.getInt("actorLevel");

                    // avatar prefers the 128 portrait and avatarBig prefers the 256 one, each
                    // falling back to the other. These values are later copied into the
                    // videoShowInfo record.
                    if (obj.has("portrait_path_128"))         //头像
                        ri.avatar = joinPathPrefix(pathPrefix, obj
                                .getString("portrait_path_128"));
                    else if (obj.has("portrait_path_256"))
                        ri.avatar = joinPathPrefix(pathPrefix, obj
                                .getString("portrait_path_256"));

                    if (obj.has("portrait_path_256"))         //头像
                        ri.avatarBig = joinPathPrefix(pathPrefix, obj
                                .getString("portrait_path_256"));
                    else if (obj.has("portrait_path_128"))
                        ri.avatarBig = joinPathPrefix(pathPrefix, obj
                                .getString("portrait_path_128"));


                    if (obj.has("roomSource"))         //房间来源
                        ri.roomSource = obj.getInt("roomSource");
                    if (obj.has("onlineCount"))     //观众人数
                        ri.curMembers = obj.getInt("onlineCount");
                    if (obj.has("poster_path_1280"))  //大海报
                        ri.roomThumb_big = joinPathPrefix(pathPrefix, obj
                                .getString("poster_path_1280"));
                    else if (obj.has("portrait_path_1280"))
                        ri.roomThumb_big = joinPathPrefix(pathPrefix, obj.getString("portrait_path_1280"));
                    else if (obj.has("portrait_path_756"))
                        ri.roomThumb_big = joinPathPrefix(pathPrefix, obj.getString("portrait_path_756"));

                    if (obj.has("poster_path_300x400")) // 3x4海报
                        ri.roomThumb_3x4 = joinPathPrefix(pathPrefix, obj.getString("poster_path_300x400"));

                    if (obj.has("poster_path_360"))  //小海报
                        ri.roomThumb_small = joinPathPrefix(pathPrefix, obj
                                .getString("poster_path_360"));
                    else if (obj.has("poster_path_256"))
                        ri.roomThumb_small = joinPathPrefix(pathPrefix, obj
                                .getString("poster_path_256"));
                    else if (obj.has("poster_path_272"))
                        ri.roomThumb_small = joinPathPrefix(pathPrefix, obj
                                .getString("poster_path_272"));
                    else if (obj.has("portrait_path_360"))
                        ri.roomThumb_small = joinPathPrefix(pathPrefix, obj.getString("portrait_path_360"));
                    else if (obj.has("portrait_path_256"))
                        ri.roomThumb_small = joinPathPrefix(pathPrefix, obj.getString("portrait_path_256"));
                    else if (obj.has("portrait_path_272"))
                        ri.roomThumb_small = joinPathPrefix(pathPrefix, obj.getString("portrait_path_272"));

                    if (obj.has("gif")) {
                        ri.room_gif = joinPathPrefix(pathPrefix, obj.getString("gif"));
                    }

                    if (obj.has("gifFrame")) {
                        ri.room_gif_static = joinPathPrefix(pathPrefix, obj.getString("gifFrame"));
                    }

                    if (obj.has("max"))
                        ri.maxMembers = obj.getInt("max");
                    if (obj.has("playtime"))
                        ri.playTime = obj.getLong("playtime");
                    if (obj.has("richLevel"))
                        ri.richLevel = obj.getInt("richLevel");
                    if (obj.has("nickname"))
                        ri.roomName = obj.getString("nickname").trim();
                    if (obj.has("city"))
                        ri.cityName = obj.getString("city").trim();

                    // sex is computed here, before the videoShowInfo block that copies it into the
                    // nested record.
                    if (obj.has("roomGender"))           //性别
                        ri.sex = obj.getInt("roomGender");
                    else
                        ri.sex = obj.optInt("gender", -1);

                    if (obj.has("multiInteractRoomLabel")) {
                        ri.multiInteractRoomLabel = obj.getString("multiInteractRoomLabel");
                    }

                    if (obj.has("cityId")) { //城市id
                        ri.cityId = obj.getInt("cityId");
                    }
                    if (obj.has("contribution"))         //热度(主播贡献值)
                        ri.contribution = obj.getLong("contribution");
                    if (obj.has("livestarttime"))        //直播开始时间
                        ri.livestarttime = obj.getLong("livestarttime");
                    if (obj.has("liveendtime"))     //直播结束时间
                        ri.liveendtime = obj.getLong("liveendtime");
                    if (obj.has("signature"))       //个性签名
                        ri.signature = obj.getString("signature");
                    // actorTag is 1 when liveType is present and 0 when it is absent, unless the
                    // explicit actorTag key below overrides it.
                    if (obj.has("liveType")) {      //直播状态
                        ri.playState = obj.getInt("liveType");
                        ri.actorTag = 1;
                    } else
                        ri.actorTag = 0;

                    if (obj.has("isRookie"))          //是否是新秀殿堂
                        ri.isNewBeauty = obj.getInt("isRookie");

                    if (obj.has("isWeekly"))          //是否是主播之星
                        ri.isWeekStar = obj.getInt("isWeekly");

                    if (obj.has("sideLabelContent"))     //边标文字
                        ri.sideLabelContent = obj.getString("sideLabelContent");

                    if (obj.has("sideLabelColor")) {                  //边标标签背景色
                        ri.sideLabelColor = obj.optInt("sideLabelColor", 1);
                    }

                    if (obj.has("modeLabelPath")) {                  //直播模式标签
                        ri.modeLabelPath = obj.getString("modeLabelPath");
                    }

                    if (obj.has("sideLabelIcon"))          //边标图片
                        ri.sideLabelIcon = obj.getString("sideLabelIcon");

                    if (obj.has("secondSideLabelIcon"))          //边标图片
                        ri.secondStarSideLabelIcon = obj.getString("secondSideLabelIcon");

                    if (obj.has("weeklyIconUrl"))          //周星图标
                        ri.weeklyIconUrl = obj.getString("weeklyIconUrl");

                    if (obj.has("actorLabelUrl"))
                        ri.actorLabelUrl = obj.getString("actorLabelUrl");

                    if (obj.has("roomMode"))             //房间模式
                        ri.roomMode = obj.getInt("roomMode");

                    if (obj.has("icon"))                 //房间标签
                        ri.roomIcon = obj.getInt("icon");

                    if (obj.has("amount"))          //金额
                        ri.amount = obj.getLong("amount");

                    if (obj.has("portrait_path_48"))   //48x48头像
                        ri.avator48 = joinPathPrefix(pathPrefix, obj.getString("portrait_path_48"));

                    if (obj.has("roomTheme"))          //房间主题
                        ri.roomTheme = obj.getString("roomTheme");

                    // A missing or non-numeric screenType gives streamType 2.
                    ri.streamType = obj.optInt("screenType", 2); // 直播类型

                    if (obj.has("bLevel")) {
                        String levelStr = obj.getString("bLevel");
                        if (!TextUtils.isEmpty(levelStr)) {
                            UserLevelParser parser = new UserLevelParser();
                            parser.parse(levelStr);
                            ri.levelNode = parser.getLevelInfo();
                        }
                    }
                    if (obj.has("isOpenGuardCar")) {
                        ri.isOpenGuardCar = obj.getBoolean("isOpenGuardCar");
                    }
                    if (obj.has("actorTag")) {
                        ri.actorTag = obj.getInt("actorTag");
                    }

                    if (obj.has("isFollowed")) {
                        ri.isFollowed = obj.getInt("isFollowed");
                    }

                    if (obj.has("isFriend")) {
                        ri.isFriend = obj.getInt("isFriend");
                    }

                    //videoshow
                    if (obj.has("videoShowInfo")) {
                        // config is parsed again for every element that has videoShowInfo. A
                        // config that is not valid JSON throws here and ends the whole list, not
                        // just this room.
                        JSONObject configObject = NBSJSONObjectInstrumentation.init(config);
                        // Each prefix stays empty when config lacks its key.
                        String mediaPathPrefix = "";
                        String pathPrefix1 = "";
                        String videoPathPrefix = "";

                        if (configObject.has("mediaPathPrefix")) {
                            mediaPathPrefix = configObject.optString("mediaPathPrefix");
                        }

                        // The config's pathPrefix is kept in pathPrefix1, separate from the
                        // method's pathPrefix argument, which applies only to the room's own
                        // images.
                        if (configObject.has("pathPrefix")) {
                            pathPrefix1 = configObject.optString("pathPrefix");

                        }

                        if (configObject.has("videoPathPrefix")) {
                            videoPathPrefix = configObject.optString("videoPathPrefix");

                        }

                        String info = obj.getString("videoShowInfo");

                        // An empty videoShowInfo string leaves ri.videoShowInfo at its initial
                        // value.
                        if (!TextUtils.isEmpty(info)) {
                            // parseVideoShowInfo returns null when a JSONException occurs.
                            // videoShowInfo is then set to null, and the room is still added.
                            RoomInfo roomInfo = parseVideoShowInfo(info, mediaPathPrefix, pathPrefix1, videoPathPrefix);

                            if (roomInfo != null) {
                                // notice, title and category are overwritten with this room's
                                // avatar, trimmed nickname and sex. That only works because those
                                // fields were read earlier in the loop; moving this block above
                                // them would copy their initial values.
                                roomInfo.notice = ri.avatar;
                                roomInfo.title = ri.roomName;
                                roomInfo.category = ri.sex;
                            }

                            ri.videoShowInfo = roomInfo;
                        }
                    }

                    if (obj.has("roomTitle"))
                        ri.roomTitle = obj.getString("roomTitle"); //房间标题

                    //幸運神灯侧标开始时间
                    if (obj.has("genieLampSideLabelStartTime")) {
                        // Start and end times and icons for the genie lamp and red packet side
                        // labels are copied as sent, with no comparison to the current time in
                        // this method.
                        ri.genieLampStartTime = obj.getLong("genieLampSideLabelStartTime");
                    }
                    //幸運神灯侧标结束时间
                    if (obj.has("genieLampSideLabelEndTime")) {
                        ri.genieLampEndTime = obj.getLong("genieLampSideLabelEndTime");
                    }
                    //幸運神灯侧标icon
                    if (obj.has("genieLampSideLabelIcon")) {
                        ri.genieLampIcon = obj.getString("genieLampSideLabelIcon");
                    }

                    //紅包侧标开始时间
                    if (obj.has("redPacketSideLabelStartTime")) {
                        ri.redPacketStartTime = obj.getLong("redPacketSideLabelStartTime");
                    }
                    //紅包侧标结束时间
                    if (obj.has("redPacketSideLabelEndTime")) {
                        ri.redPacketEndTime = obj.getLong("redPacketSideLabelEndTime");
                    }
                    //紅包侧标icon
                    if (obj.has("redPacketSideLabelIcon")) {
                        ri.redPacketIcon = obj.getString("redPacketSideLabelIcon");
                    }

                    if (obj.has("gameRoomIcon")) {
                        ri.gameRoomIcon = obj.getString("gameRoomIcon");
                    }

                    // Logs each room through its toString before adding it.
                    Logger.logDebug(TAG, "roomlist add->" + ri);
                    Rooms.add(ri);
                }
            }
        } catch (Exception e) {
            // Errors are only printed; the list holds the rooms parsed before the failing element.
            e.printStackTrace();
        }

        return Rooms;
    }

    /**
     * Parses the videoShowInfo text into a JSONObject and passes it to
     * NewsDetailParser.parseDetail along with the three config prefixes, in order. Only a
     * JSONException is turned into null; any other exception reaches the outer catch in
     * parseRoomNodesWithVideo and ends that list.
     */
    private static RoomInfo parseVideoShowInfo(String videoShowInfo, String mediaPathPrefix, String pathPrefix, String videoPathPrefix) {

        try {
            JSONObject reader = NBSJSONObjectInstrumentation.init(videoShowInfo);
            return NewsDetailParser.parseDetail(reader, mediaPathPrefix, pathPrefix, videoPathPrefix);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
