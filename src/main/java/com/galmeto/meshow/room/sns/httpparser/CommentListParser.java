/*
 * Turns a comment-list response into ChatItem entries. parse checks TagCode, and only for 0 does
 * it read pathPrefix and pass each commentList element, together with that prefix, to the static
 * parseComment. Items are appended to comments, which parse never clears, so a reused instance
 * keeps earlier results. Any exception during parse replaces the code with 103.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.util.AppUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class CommentListParser extends ResponseParser {
    /**
     * Set by parse from the response's "pathPrefix" field and passed to parseComment for every
     * element of that response.
     */
    private String pathPrefix;
    public List<ChatItem> comments = new ArrayList<ChatItem>();

    /**
     * Maps fields by position rather than by name: newsId goes into time, "content" into name,
     * "nickName" into content, commentId into userId and userId into roomId. Missing keys give 0
     * or "" through the opt getters. If an exception is thrown partway, the fields after that
     * point keep their defaults and the partly filled item is still returned.
     */
    public static ChatItem parseComment(JSONObject messageObject, String pathPrefix) {
        ChatItem item = new ChatItem();
        try {
            item.time = messageObject.optLong("newsId");
            item.type = messageObject.optInt("praiseNum");
            item.status = messageObject.optInt("isPraise");
            item.userId = messageObject.optLong("commentId");
            item.name = messageObject.optString("content");
            item.content = messageObject.optString("nickName");
            String headerPath = messageObject.optString("portrait_path");
            // The portrait is prefixed only when portrait_path is not the literal text "null" and
            // pathPrefix is non-empty. Otherwise extra is set to "".
            if (!headerPath.equals("null") && !pathPrefix.equals("")) {
                item.extra = AppUtil.prefixIfMissing(pathPrefix, headerPath);
            } else {
                item.extra = "";
            }
            item.roomId = messageObject.optLong("userId");
            item.seq = messageObject.optLong("commentTime");
        }catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public long parse(String text) {
        long tag = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(text);
            if (json.has("TagCode")) {
                String val = json.optString("TagCode");
                if (val != null) {
                    tag = Long.parseLong(val);
                }
                // Only a code of 0 reads the prefix and the list. Any other code is returned as
                // parsed, with comments unchanged.
                if (tag == 0) {
                    pathPrefix = readString("pathPrefix");
                    JSONArray array = json.optJSONArray("commentList");
                    if (array != null) {
                        for (int index = 0; index < array.length(); ++index) {
                            JSONObject object = array.getJSONObject(index);
                            comments.add(parseComment(object, pathPrefix));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A non-numeric TagCode or a non-object array element lands here. Comments added
            // before the failure stay in the list.
            tag = 103;
        }
        return tag;
    }

}
