/*
 * Turns a response string into a list of EmoticonInfo. parse() reads the top-level object, takes
 * its "emoticonList" field as JSON text and hands that to parseEmoticons, which builds one entry
 * per array element. Entries are appended to the list made in the constructor, so calling parse()
 * twice on one instance gathers both results. parse() returns 0 once the top-level object parses,
 * and -1 for empty input or a JSONException at that level.
 */
package com.galmeto.kkcommon.sns.parser2;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.EmoticonInfo;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class EmoticonListParser extends ResponseParser {

    private List<com.galmeto.kkcommon.struct.EmoticonInfo> emoticons;
    private String emoticonListKey = "emoticonList";

    private String emoticonIdKey = "emoticonId";
    private String urlKey = "stEmoticonUrl";
    private String nameKey = "emoticonName";
    private String previewUrlKey = "previewUrl";
    private String platformKey = "platform";
    private String descKey = "desc";
    private String dtimeKey = "dtime";

    public EmoticonListParser() {
        emoticons = new ArrayList<>();
    }

    /**
     * Any exception, from bad array text or a bad element, ends the loop. The entries built so far
     * are still returned, so one broken element in the middle shortens the list rather than
     * failing the call.
     */
    private List<com.galmeto.kkcommon.struct.EmoticonInfo> parseEmoticons(String str) {

        List<com.galmeto.kkcommon.struct.EmoticonInfo> emoticonInfos = new ArrayList<>();
        try {
            JSONArray array = NBSJSONArrayInstrumentation.init(str);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                // Each element must be a JSON object; any other value throws ClassCastException,
                // which the catch below absorbs.
                JSONObject json = (JSONObject) array.get(i);
                com.galmeto.kkcommon.struct.EmoticonInfo emoticon = new EmoticonInfo();
                //解析表情id
                emoticon.emoticonId = readInt(json, emoticonIdKey);
                //解析表情url
                emoticon.url = readString(json, urlKey);
                //解析表情名称
                String emoticonName = readString(json, nameKey);
                //解析表情预览图
                emoticon.previewUrl = readString(json, previewUrlKey);
                //解析适用平台
                int platform = readInt(json, platformKey);
                //解析表情描述
                String desc = readString(json, descKey);
                //解析更新时间
                emoticon.dtime = readLong(json, dtimeKey);

                emoticonInfos.add(emoticon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emoticonInfos;
    }

    @Override
    public long parse(String jsonStr) {
        Logger.logVerbose("GetAnimationsListParser", "jsonStr:" + jsonStr);
        if (StringUtils.isEmpty(jsonStr)) {
            return -1;
        }
        long returnTag = -1;
        try {
            // Assigning the inherited json field is what lets readString(key) below read from this
            // response.
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            //解析表情列表
            String listStr = readString(emoticonListKey);
            if (listStr != null) {
                List<com.galmeto.kkcommon.struct.EmoticonInfo> t = parseEmoticons(listStr);
                if (t != null) {
                    emoticons.addAll(t);
                }
            }
            // 0 is returned even when the list key is absent or the array is empty.
            returnTag = 0L;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnTag;
    }

    public List<com.galmeto.kkcommon.struct.EmoticonInfo> getEmoticons() {
        return emoticons;
    }

}
