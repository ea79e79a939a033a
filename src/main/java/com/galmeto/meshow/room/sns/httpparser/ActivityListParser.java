/*
 * Turns a JSON response into RoomMedia entries, one per element of its "activities" array, but
 * only when "TagCode" is present and equals 0. parse returns the status code, and callers read the
 * entries from activityList afterwards.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.struct.RoomMedia;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityListParser extends ResponseParser {

    /**
     * Stays null until parse meets a non-empty activities array, so a missing key or an empty
     * array leaves it null rather than an empty list.
     */
    public ArrayList<RoomMedia> activityList;

    public ActivityListParser() {

    }

    @Override
    public long parse(String jsonStr) {
        // Stays -1 when TagCode is absent or not numeric; a nonzero code is returned before any
        // list is built.
        long tagCode = -1;
        try {
            json = new JSONObject(jsonStr);

            if (json.has("TagCode")) {
                String tmpStr = json.getString("TagCode");
                if (tmpStr != null) {
                    tagCode = Long.parseLong(tmpStr);
                }
                if (tagCode != 0) {
                    return tagCode;
                }

                if (json.has("activities")) {
                    String activitiesStr = json.optString("activities");
                    // The array is rebuilt from its string form; a value that is not a JSON array
                    // throws here and the outer catch returns 0 with activityList still null.
                    JSONArray activitiesJsonArr = new JSONArray(activitiesStr);
                    if (activitiesJsonArr.length() > 0) {
                        activityList = new ArrayList<RoomMedia>(); 
                        for (int i = 0; i < activitiesJsonArr.length(); i++) {
                            // The cast throws when an element is not an object, ending the loop in
                            // the outer catch: entries already added stay and the method still
                            // returns 0.
                            JSONObject activityJO = (JSONObject) activitiesJsonArr.get(i);
                            RoomMedia activity = new RoomMedia();
                            activity.picUrl = activityJO.optString("picUrl");
                            activity.url = activityJO.optString("pageUrl");
                            activity.landingUrl = activityJO.optString("linkTo");

                            // Missing "display" or "action" keys give 0 through optInt, as missing
                            // URL keys give empty strings through optString.
                            activity.status = activityJO.optInt("display");
                            activity.type = activityJO.optInt("action");
                            
                            activityList.add(activity);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagCode;
    }

}
