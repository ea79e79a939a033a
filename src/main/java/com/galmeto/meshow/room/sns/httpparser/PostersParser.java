/*
 * Builds the poster list. On TagCode 0 with posterList present, the list string is read, parsed
 * again as an array, and each object becomes a SortableItem with reason as name, resId as id,
 * state as order, plus two image paths. Items whose state is 4 are inserted at the front. Only
 * JSONException is caught; it is logged, and the code parsed so far is returned.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.SortableItem;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PostersParser extends ResponseParser {

    public ArrayList<SortableItem> posters = new ArrayList<SortableItem>();
    /**
     * Stays -1 when the code is non-zero or the posterList string is empty, becomes 0 when the key
     * is absent, and otherwise holds the array length.
     */
    public int posterCount = -1;

    @Override
    public long parse(String text) {
        Logger.logDebug("PostersParser", "json--> " + text);
        long tag = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(text);
            if (json.has("TagCode")) {
                String val = json.getString("TagCode");
                if (val != null) {
                    tag = Long.parseLong(val);
                }
                if (tag == 0) {
                    if(json.has("posterList")){
                        String posterListJson = readString("posterList");

                        if (!TextUtils.isEmpty(posterListJson)) {
                            JSONArray posterArray = NBSJSONArrayInstrumentation.init(posterListJson);
                            // Set before the loop, so if a later element throws, posterCount still
                            // reports the full array length while posters holds fewer items.
                            posterCount = posterArray.length();
                            for (int i = 0; i < posterCount; i++) {
                                JSONObject item = posterArray.getJSONObject(i);
                                SortableItem entity = new SortableItem();
                                entity.name = item.optString("reason");
                                entity.id = item.optLong("resId");
                                entity.order = item.optInt("state");
                                // The 300x400 path is preferred, with a fallback to posterPath. If
                                // both are missing, optString gives "".
                                if (item.has("posterPath_300x400")) {
                                    entity.posterPath = item.optString("posterPath_300x400");
                                } else {
                                    entity.posterPath = item.optString("posterPath");
                                }

                                // These two reads are discarded; of the extra sizes only
                                // posterPath_128 is kept.
                                item.optString("posterPath");
                                item.optString("posterPath_256");
                                entity.posterPath128 = item.optString("posterPath_128");
                                // state 4 is put at the head of the list
                                if (entity.order == 4) {
                                    // Each state-4 item goes to index 0, so such items end up in
                                    // reverse arrival order. For example, states 1, 4a, 2, 4b give
                                    // 4b, 4a, 1, 2.
                                    posters.add(0, entity);
                                } else {
                                    posters.add(entity);
                                }
                            }
                        }
                    }else {
                        // A missing key, unlike an empty value, is recorded as zero posters and
                        // logged.
                        posterCount = 0;
                        Logger.logWarning("PostersParser", "no value userPosterList");
                    }

                }
            }
        } catch (JSONException je) {
            Logger.logWarning("PostersParser", "get posters failed");
            je.printStackTrace();
        }
        return tag;
    }
}
