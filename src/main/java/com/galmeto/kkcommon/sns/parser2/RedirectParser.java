package com.galmeto.kkcommon.sns.parser2;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A room's redirect to another stream: the new address and its address for each quality level.
 */
public class RedirectParser extends BaseParser {

    private String url;
    private Map<String, String> levelUrls;

    public RedirectParser(JSONObject jo) {
        super(jo);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Level name to address; empty when the message names no levels.
     */
    public Map<String, String> getLevelUrls() {
        return levelUrls;
    }

    public void parse() {
        url = readString("url");
        levelUrls = new HashMap<String, String>();
        JSONObject levels = json.optJSONObject("levelUrls");
        if (levels != null) {
            Iterator<String> keys = levels.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                levelUrls.put(key, levels.optString(key));
            }
        }
    }

    public void recycle() {
        clear();
        levelUrls = null;
    }
}
