/*
 * Parses a message-box response into one of three public lists, chosen by the message type given
 * to the constructor. parse checks TagCode, and only when it is 0 reads the pathPrefix,
 * lastReadTime and startTime header fields and then the messageList array. Types 9 and 3 fill
 * personalMessages with RoomProfile items, 6 fills noticeMessages with UserProfile items and 10
 * fills systemMessages with UserBrief items; any other type leaves all three lists untouched. The
 * header fields are read before the array because the personal-message loops prepend pathPrefix to
 * portrait paths.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.RoomProfile;
import com.galmeto.meshow.room.struct.UserBrief;
import com.galmeto.meshow.room.struct.UserProfile;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class MessageBoxParser extends ResponseParser {

    /**
     * Set only when the response carries pathPrefix; otherwise it keeps what an earlier parse on
     * this instance stored.
     */
    public String pathPrefix;
    
    /**
     * At most one of these three lists is assigned per parse, and only when messageList is present
     * and non-empty; the others keep their earlier value, which is null on a new instance.
     */
    public ArrayList<RoomProfile> personalMessages;
    public ArrayList<UserProfile> noticeMessages;
    public ArrayList<UserBrief> systemMessages;
    
    /**
     * Both timestamps are copied only when present in a successful response; a new instance holds
     * 0 until then.
     */
    public long lastReadTime;
    public long startTime;

    /**
     * Fixed at construction and used to pick the switch branch in parse, so one instance parses
     * only one kind of message list.
     */
    private int messageType = -1;

    /**
     * The values 9, 3, 6 and 10 are the ones with a branch in parse; any other value makes a
     * successful parse fill no list.
     */
    public MessageBoxParser(final int messageType){
        this.messageType = messageType;
    }
    

    @Override
    public long parse(String jsonStr) {
        // The whole raw response is written to the debug log before parsing.
        Logger.logDebug("MessageBoxParser", "jsonStr->" + jsonStr);
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            if (json.has("TagCode")) {
                // A non-numeric TagCode makes parseLong throw; the catch below then makes parse
                // return -1.
                long tagCode = json.getString("TagCode") != null ? Long.parseLong(json.getString("TagCode")) : -1;
                if (tagCode == 0) {
                    if(json.has("total")){
                        json.optInt("total");
                    }
                    
                    if(json.has("pathPrefix")){
                        pathPrefix = json.optString("pathPrefix");
                    }
                    
                    if(json.has("lastReadTime")){
                        lastReadTime = json.optLong("lastReadTime");
                    }
                    
                    if(json.has("startTime")){
                        startTime = json.optLong("startTime");
                    }
                    
                    if (json.has("messageList")) {

                        JSONArray ja = json.optJSONArray("messageList");
                        // An empty messageList, or one that is not an array, skips the switch, so
                        // no list is created and the list fields stay as they were.
                        if (ja != null && ja.length() > 0) {
                            switch (messageType) {
                            case 9:
                                // A fresh list replaces any from an earlier parse, so results do
                                // not pile up across calls.
                                personalMessages = new ArrayList<RoomProfile>();
                                for (int i=0; i<ja.length(); i++) {
                                    // getJSONObject throws when an element is not an object; the
                                    // outer catch then returns -1, and the list keeps the items
                                    // added so far.
                                    JSONObject jo = ja.getJSONObject(i);
                                    if (null != jo) {
                                        RoomProfile up = new RoomProfile();
                                        if (jo.has("id")) {
                                            // Fields use the opt getters, so a non-numeric id or
                                            // msgtime becomes 0 instead of ending the whole parse.
                                            up.id = jo.optLong("id");
                                        }
                                        if (jo.has("msgtime")) {
                                            up.msgTime = jo.optLong("msgtime");
                                        }
                                        if (jo.has("isnew")) {
                                            up.isNew = jo.optInt("isnew");
                                        }
                                        if (jo.has("nickname")) {
                                            up.nickname = jo.optString("nickname");
                                        }
                                        if (jo.has("gender")) {
                                            jo.optInt("gender");
                                        }
                                        if (jo.has("portrait_path")) {
                                            // Example: pathPrefix "img/" and portrait_path
                                            // "u1.jpg" give "img/u1.jpg"; no separator is
                                            // inserted, so the prefix value alone decides how the
                                            // two parts join.
                                            up.portraitPath = this.pathPrefix + jo.optString("portrait_path");
                                        }
                                        if (jo.has("portrait_path_128")) {
                                            up.portraitPath128 = this.pathPrefix + jo.optString("portrait_path_128");
                                        }
                                        if (jo.has("userId")) {
                                            up.userId = jo.optLong("userId");
                                        }
                                        if (jo.has("target")) {
                                            jo.optLong("target");
                                        }
                                        if (jo.has("message")) {
                                            up.message = jo.optString("message");
                                        }
                                        
                                        // commentId is read only for type 9; the type 3 branch
                                        // below fills the other RoomProfile fields the same way
                                        // but never sets this one.
                                        if(jo.has("commentId")){
                                            up.commentId = jo.optLong("commentId");
                                        }
                                        
                                        if(jo.has("commentContent")){
                                            up.commentContent = jo.optString("commentContent");
                                        }
                                        
                                        if(jo.has("newsId")){
                                            up.newsId = jo.optLong("newsId");
                                        }
                                        // Items are added in array order, so the list keeps the
                                        // server's ordering.
                                        personalMessages.add(up);
                                    }
                                }
                                break;
                            case 3:
                                // Type 3 also writes personalMessages, so a caller cannot tell 3
                                // from 9 by which list is set and relies on the type it
                                // constructed with.
                                personalMessages = new ArrayList<RoomProfile>();
                                for (int i=0; i<ja.length(); i++) {
                                    JSONObject jo = ja.getJSONObject(i);
                                    if (null != jo) {
                                        RoomProfile up = new RoomProfile();
                                        if (jo.has("id")) {
                                            up.id = jo.optLong("id");
                                        }
                                        if (jo.has("msgtime")) {
                                            up.msgTime = jo.optLong("msgtime");
                                        }
                                        if (jo.has("isnew")) {
                                            up.isNew = jo.optInt("isnew");
                                        }
                                        if (jo.has("nickname")) {
                                            up.nickname = jo.optString("nickname");
                                        }
                                        if (jo.has("gender")) {
                                            jo.optInt("gender");
                                        }
                                        if (jo.has("portrait_path")) {
                                            up.portraitPath = this.pathPrefix + jo.optString("portrait_path");
                                        }
                                        if (jo.has("portrait_path_128")) {
                                            up.portraitPath128 = this.pathPrefix + jo.optString("portrait_path_128");
                                        }
                                        if (jo.has("userId")) {
                                            up.userId = jo.optLong("userId");
                                        }
                                        if (jo.has("target")) {
                                            jo.optLong("target");
                                        }
                                        if (jo.has("message")) {
                                            up.message = jo.optString("message");
                                        }
                                        
                                        if(jo.has("newsId")){
                                            up.newsId = jo.optLong("newsId");
                                        }
                                        
                                        if (jo.has("commentContent")) {
                                            up.commentContent = jo.optString("commentContent");
                                        }

                                        personalMessages.add(up);
                                    }
                                }
                                break;
                            case 6:
                                // Notice items keep the id, time, new flag, title, message,
                                // activity link and image.
                                noticeMessages = new ArrayList<UserProfile>();
                                
                                for (int i=0; i<ja.length(); i++) {
                                    JSONObject jo = ja.getJSONObject(i);
                                    if (null != jo) {
                                        UserProfile bp = new UserProfile();
                                        if (jo.has("id")) {
                                            bp.id = jo.optLong("id");
                                        }
                                        if (jo.has("msgtime")) {
                                            bp.msgTime = jo.optLong("msgtime");
                                        }
                                        if (jo.has("isnew")) {
                                            bp.isNew = jo.optInt("isnew");
                                        }
                                        if (jo.has("title")) {
                                            bp.title = jo.optString("title");
                                        }
                                        if (jo.has("message")) {
                                            bp.message= jo.optString("message");
                                        }
                                        if (jo.has("activityURL")) {
                                            bp.activityUrl = jo.optString("activityURL");
                                        }
                                        
                                        if (jo.has("topMobileURL")) {
                                            jo.optString("topMobileURL");
                                        }
                                        if (jo.has("img")) {
                                            bp.img = jo.optString("img");
                                        }
                                        
                                        if (jo.has("et")) {
                                            jo.optLong("et");
                                        }
                                        noticeMessages.add(bp);
                                    }
                                }
                                break;
                            case 10:
                                // System items keep the id, time, new flag, title, description,
                                // image, numeric type and url.
                                systemMessages = new ArrayList<UserBrief>();
                                for (int i=0; i<ja.length(); i++) {
                                    JSONObject jo = ja.getJSONObject(i);
                                    if (null != jo) {
                                        UserBrief ub = new UserBrief();
                                        if (jo.has("id")) {
                                            ub.id = jo.optLong("id");
                                        }
                                        if (jo.has("msgtime")) {
                                            ub.msgTime = jo.optLong("msgtime");
                                        }
                                        if (jo.has("isnew")) {
                                            ub.isNew = jo.optInt("isnew");
                                        }
                                        if (jo.has("title")) {
                                            ub.title = jo.optString("title");
                                        }
                                        if (jo.has("describe")) {
                                            ub.describe = jo.optString("describe");
                                        }
                                        if (jo.has("nickname")) {
                                            jo.optString("nickname");
                                        }
                                        if (jo.has("img")) {
                                            ub.img = jo.optString("img");
                                        }
                                        
                                        if (jo.has("type")) {
                                            ub.type = jo.optInt("type");
                                        }
                                        
                                        if(jo.has("url")){
                                            ub.url = jo.optString("url");
                                        }
                                        
                                        systemMessages.add(ub);
                                    }
                                }
                                break;
                            }
                            
                        }
                    }
                }
                // Returned both on success and for a non-zero status, so callers compare it
                // against 0; the lists are filled only on 0.
                return tagCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when TagCode is missing or any parsing step throws.
        return -1;
    }

}
