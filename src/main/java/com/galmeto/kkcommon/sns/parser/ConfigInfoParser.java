/*
 * Parses a configuration section response into a SectionInfo whose value field holds a JSON array
 * of items. parse returns any non-zero TagCode unchanged. On a zero code it fills key, title,
 * cover and version from the top level and then calls parseItems. parseItems turns the array
 * stored in sectionInfo.title into ImageFile entries carrying resource id, url and version. The
 * return value is 0 on success and -1 when TagCode is missing or the JSON fails to parse.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.ContentKey;
import com.galmeto.kkcommon.struct.ImageFile;
import com.galmeto.kkcommon.struct.SectionInfo;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ConfigInfoParser extends ResponseParser {
    public SectionInfo sectionInfo;

    /**
     * The key names are instance fields, so the same strings serve both the top-level reads in
     * parse and the per-item reads in parseItems.
     */
    private String keyName = "key";
    private String valueName = "value";
    private String describeName = "describe";
    private String versionName = "version";
    private String idName = "id";
    private String nameName = "name";
    private String resourceName = "resource";
    private String minCoinName = "minCoin";
    private String maxCoinName = "maxCoin";
    private String lockedName = "locked";
    private String unlockName = "unlock";
    private String seatName = "seat";


    public ConfigInfoParser() {}

    @Override
    public long parse(String jsonStr) {
        Logger.logVerbose("GetConfigInfoByKeyParser", "jsonStr:" + jsonStr);
        long ret = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(jsonStr);
            if (json.has("TagCode")) {
                long tagCodeValue = -1;
                String value = json.getString("TagCode");
                if (value != null)
                    tagCodeValue = Long.parseLong(value);
                // A non-zero code returns at once, leaving any sectionInfo from an earlier parse
                // in place.
                if (tagCodeValue != 0)
                    return tagCodeValue;
                sectionInfo = new SectionInfo();
                sectionInfo.key = readString(keyName);
                // The "value" text is stored as the title, and parseItems later rereads it as the
                // items array.
                sectionInfo.title = readString(valueName);
                sectionInfo.cover = readString(describeName);
                sectionInfo.version = readLong(versionName);
                parseItems();
                ret = tagCodeValue;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * It is public and can be called again; it rebuilds items from the current title and returns
     * without change when sectionInfo is null or the title is empty.
     */
    public void parseItems() {
        if (sectionInfo == null || TextUtils.isEmpty(sectionInfo.title))
            return;

        // A fresh list replaces any previous items before parsing, so a failure partway leaves
        // only the items added before it.
        sectionInfo.items = new ArrayList<ContentKey>();
        try {
            JSONArray valueArr = NBSJSONArrayInstrumentation.init(sectionInfo.title);

            if(valueArr!= null) {
                // Each element must be an object. Otherwise getJSONObject throws JSONException,
                // which ends the loop with the items collected so far.
                for (int i = 0; i< valueArr.length(); i++) {
                    JSONObject valueObj = valueArr.getJSONObject(i);
                    if (valueObj == null)
                        continue;
                    ContentKey key = new ImageFile();
                    readString(keyName);
                    key.resourceId = valueObj.optLong(idName);
                    valueObj.optString(nameName);
                    key.url = valueObj.optString(resourceName);

                    // readString(keyName) reads the section key from the top-level response, not
                    // from the item, so this test comes out the same for every item.
                    if("friendRoomHat".equals(readString(keyName)) || "friendFrame".equals(readString(keyName))) {
                        if(!TextUtils.isEmpty(key.url)) {
                            JSONObject resObj = valueObj.optJSONObject(resourceName);
                            if(resObj != null) {
                                resObj.optString(lockedName);
                                resObj.optString(unlockName);
                                resObj.optString(seatName);
                            }
                        }
                    }
                    valueObj.optLong(minCoinName);
                    if(valueObj.optLong(maxCoinName) != -1)
                        valueObj.optLong(maxCoinName);
                    // Items missing id or version get 0 from optLong, and a missing resource gives
                    // an empty url.
                    key.version = valueObj.optLong(versionName);
                    sectionInfo.items.add(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
