/*
 * Turns a news-detail response into a RoomInfo, storing post data in its fields. parse reads three
 * path prefixes from the top level and checks TagCode, and only on code 0 does it pass the same
 * object to parseDetail. parseDetail fills either one media banner or a picture list, then the
 * comments and the post's own fields. Relative paths are joined onto a prefix through resolveUrl.
 */
package com.galmeto.kkcommon.sns.parser;

import com.galmeto.kkcommon.struct.BannerItem;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.MediaItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class NewsDetailParser extends ResponseParser{

	/**
	 * Set only after a zero TagCode, so it keeps its earlier value when parse returns early or
	 * fails.
	 */
	public RoomInfo detail;

	/**
	 * Joins a path onto a prefix unless the path already starts with it, so with prefix "img/"
	 * both "a.jpg" and "img/a.jpg" give "img/a.jpg". A null or empty prefix returns the path
	 * unchanged, and a null path with a non-empty prefix throws.
	 */
	public static String resolveUrl(String pathPrefix, String path){
		if(null==pathPrefix || pathPrefix.length()==0)
			return path;
		if(!path.startsWith(pathPrefix))
			return pathPrefix + path;
		return path;
	}
	/**
	 * Any exception is printed and the partly filled RoomInfo is still returned, never null. The
	 * banner branch keeps its chosen prefixes in roomName and cryptKey, and the URL lines read
	 * them back from there.
	 */
	public static RoomInfo parseDetail(JSONObject json, String mediaPathPrefix, String pathPrefix, String videoPathPrefix) {
		RoomInfo detail = new RoomInfo();
        try{
            if(json.has("mediaSource")){
                detail.banner = new BannerItem();
            	JSONObject mediaSource = NBSJSONObjectInstrumentation.init(json.optString("mediaSource"));
                // A missing size falls back to 400, and the next two lines also turn an explicit 0
                // into 400. For example, mediaWidth 0 with no mediaHeight gives 400 for both.
                int w = mediaSource.optInt("mediaWidth", 400);
                int h = mediaSource.optInt("mediaHeight", 400);
                // Width is stored in banner.count and height in banner.position.
                detail.banner.count = 0==w?400:w;
                detail.banner.position = 0==h?400:h;
            	detail.banner.status = mediaSource.optInt("mediaFrom");
                // Status 2 uses the video prefix for both the media URL and the image sizes. Any
                // other value uses mediaPathPrefix for mediaUrl and pathPrefix for the images.
                if(detail.banner.status == 2){
                	//视频
                	detail.roomName = videoPathPrefix;
                	detail.cryptKey = videoPathPrefix;
                }
                else{
                	//图片
                	detail.roomName = mediaPathPrefix;
                	detail.cryptKey = pathPrefix;
                }   
                //imgIcon
                if(mediaSource.has("imageUrl"))
                	detail.banner.icon = resolveUrl(detail.cryptKey, mediaSource.optString("imageUrl"));
                //url(128)
                if(mediaSource.has("imageUrl_128"))
                	detail.banner.url = resolveUrl(detail.cryptKey, mediaSource.optString("imageUrl_128"));
                //imageUrl(272)
                if(mediaSource.has("imageUrl_272"))
                	detail.banner.imageUrl = resolveUrl(detail.cryptKey, mediaSource.optString("imageUrl_272"));
                //actionUrl(400)
                if(mediaSource.has("imageUrl_400"))
                	detail.banner.actionUrl = resolveUrl(detail.cryptKey, mediaSource.optString("imageUrl_400"));
                //label(720)
                if(mediaSource.has("imageUrl_720"))
                	detail.banner.label = resolveUrl(detail.cryptKey, mediaSource.optString("imageUrl_720"));
                //tag(1280)
                if(mediaSource.has("imageUrl_1280"))
                	detail.banner.tag = resolveUrl(detail.cryptKey, mediaSource.optString("imageUrl_1280"));
                //title
                if(mediaSource.has("mediaUrl"))
                	detail.banner.title = resolveUrl(detail.roomName, mediaSource.optString("mediaUrl"));                
                detail.banner.kind = mediaSource.optInt("mediaDur");
                // roomType 3 marks a mediaSource detail and the picArray branch sets 1. A response
                // with neither key leaves roomType at its default.
                detail.roomType = 3;
            }
            else if(json.has("picArray")){
            	// Every picture size is resolved with pathPrefix, so the other two prefixes go
            	// unused on this path.
            	detail.cryptKey = pathPrefix;
            	detail.mediaList = new ArrayList<MediaItem>();
            	JSONArray picArray = NBSJSONArrayInstrumentation.init(json.optString("picArray"));
            	for(int i=0;i<picArray.length();++i){
            		// An element that is not an object throws here, and the outer catch returns
            		// with only the pictures parsed so far.
            		JSONObject jsonObj = (JSONObject)picArray.get(i);
            		MediaItem mediaItem = new MediaItem();
            		// A size is copied only when its key is present. The sizes land in name, code,
            		// desc, pic, color, text, remark and unit, in that order.
            		if(jsonObj.has("imageUrl_128"))
            			mediaItem.name = resolveUrl(detail.cryptKey, jsonObj.optString("imageUrl_128"));
            		if(jsonObj.has("imageUrl_272"))
            			mediaItem.code = resolveUrl(detail.cryptKey, jsonObj.optString("imageUrl_272"));
            		if(jsonObj.has("imageUrl_400"))
            			mediaItem.desc = resolveUrl(detail.cryptKey, jsonObj.optString("imageUrl_400"));
            		if(jsonObj.has("imageUrl_720"))
            			mediaItem.pic = resolveUrl(detail.cryptKey, jsonObj.optString("imageUrl_720"));
            		if(jsonObj.has("imageUrl_1280"))
            			mediaItem.color = resolveUrl(detail.cryptKey, jsonObj.optString("imageUrl_1280"));
            		if(jsonObj.has("imageUrl_400w"))
            			mediaItem.text = resolveUrl(detail.cryptKey, jsonObj.optString("imageUrl_400w"));
            		if(jsonObj.has("imageUrl_1080w"))
            			mediaItem.remark = resolveUrl(detail.cryptKey, jsonObj.optString("imageUrl_1080w"));
            		if(jsonObj.has("imageUrl_original"))
            			mediaItem.unit = resolveUrl(detail.cryptKey,jsonObj.optString("imageUrl_original"));
            		if(jsonObj.has("width"))
            			mediaItem.width=jsonObj.optInt("width");
            		if(jsonObj.has("height"))
            			mediaItem.height=jsonObj.optInt("height");
            		detail.mediaList.add(mediaItem);
            	}
            	detail.roomType = 1;
            }
            // Comments are read whether or not either media branch ran, and they are stored as
            // ChatItems in detail.tags.
            if(json.has("commentList")){
            	detail.tags =  new ArrayList<ChatItem>();
                JSONArray seatsArray = NBSJSONArrayInstrumentation.init(json.optString("commentList"));
                for(int i=0;i<seatsArray.length();++i){
                	JSONObject jsonObject = (JSONObject)seatsArray.get(i);
                	ChatItem chatItem = new ChatItem();
                	// commentId goes to userId, userId to roomId, newsId to time, content to name,
                	// praiseNum to type and isPraise to status.
                	chatItem.userId = jsonObject.optLong("commentId");
                	chatItem.roomId = jsonObject.optLong("userId");
                	chatItem.time = jsonObject.optLong("newsId");
                	chatItem.name = jsonObject.optString("content");
                	chatItem.type =  jsonObject.optInt("praiseNum");
                	chatItem.status =  jsonObject.optInt("isPraise");
                	detail.tags.add(chatItem);
                }
            }  
            // optInt and optLong give 0, and optString an empty string, when a key is missing.
            detail.level = json.optInt("city");
            detail.flag = json.optInt("newsPraiseCount");
            detail.fansCount = json.optInt("commentCount");
            // followed is true only when isPraise is exactly 1.
            detail.followed = json.optInt("isPraise")==1;
            // getLong throws when userId is missing or not a number, so every field after this
            // keeps its default. publishedTime below works the same way for the fields that follow
            // it.
            detail.roomId = json.getLong("userId");
            detail.title = json.optString("nickname");
            json.optInt("gender");
            detail.sort = json.optInt("actorLevel");
            detail.minLevel = json.optInt("richLevel");
            detail.mode = json.optInt("isLive");
            detail.ownerId = json.optLong("newsId");
            detail.description = json.optString("content");
            detail.intro = json.optString("topic");
            detail.startTime = json.optLong("topicId");
            detail.endTime = json.getLong("publishedTime");
            detail.priority = json.optInt("newsType");
            detail.cover = json.optString("introduce");
            json.optInt("siteAdmin");
            // The 128 portrait is preferred over the 256 one, and both use pathPrefix. With
            // neither key, notice stays unset.
            if(json.has("portrait_path_128"))
            	detail.notice = resolveUrl(pathPrefix, json.optString("portrait_path_128"));
            else if(json.has("portrait_path_256"))
                detail.notice = resolveUrl(pathPrefix, json.optString("portrait_path_256"));
            detail.viewerCount = json.optInt("isFollowed");
            detail.onlineState = json.optInt("actorTag");
            detail.maxSeats = json.optInt("roomSource");
            detail.seatMode = json.optInt("screenType");
            detail.seatCount = json.optInt("state");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
		return detail;
	}
	
	@Override
	public long parse(String jsonString) {
        long ret = -1;
        try {
        	json = NBSJSONObjectInstrumentation.init(jsonString);
        	// A missing prefix stays empty, which makes resolveUrl return paths unchanged.
        	String mediaPathPrefix="";
        	if(json.has("mediaPathPrefix"))
        		mediaPathPrefix = json.optString("mediaPathPrefix");
        	String pathPrefix="";
        	if(json.has("pathPrefix"))
        		pathPrefix = json.optString("pathPrefix");
        	String videoPathPrefix="";
        	if(json.has("videoPathPrefix"))
        		videoPathPrefix = json.optString("videoPathPrefix");
        	
            if (json.has("TagCode")) {
                String retString = json.optString("TagCode");
                if (retString != null) {
                    // A TagCode that is not a number throws here, and the catch turns the result
                    // into 103.
                    ret = Long.parseLong(retString);
                }
                // A non-zero code returns at once and leaves detail as it was.
                if (ret != 0)
                {
                    return ret;
                }
                // parseDetail catches its own exceptions, so 103 only comes from building the
                // object or reading TagCode. Without a TagCode key, the result stays -1.
                this.detail = parseDetail(json,mediaPathPrefix,pathPrefix,videoPathPrefix);
            }
        }
        catch (Exception e) {
            // parse failure
            ret = 103;
            e.printStackTrace();
        }
        return ret;
	}

}
