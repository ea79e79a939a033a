/*
 * Parses a response's device array into DeviceInfo objects with uid, name and model. The JSON key
 * names live in public fields, so callers can change them before calling parse. A nonzero TagCode
 * returns early. Unlike the status-gated parsers, the list is still read when TagCode is missing,
 * and the result is then -1. The returned code is also kept in the tagCode field.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceListParser extends ResponseParser {

    private static String TAG = "f";

    /**
     * Reset to -1 at the start of each parse and left at -1 when TagCode is absent, even if
     * devices were parsed.
     */
    public long tagCode;
    /**
     * Only appended to, never cleared, so repeated parses on one instance collect devices from
     * every response.
     */
    public ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    public String deviceListKey = "deviceList";
    public String deviceUIdKey = "deviceUId";
    public String deviceNameKey = "deviceName";
    public String deviceModelKey = "deviceModel";

    @Override
    public long parse(String jsonStr) {
        tagCode = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String tmpStr = json.getString("TagCode");
                if (tmpStr != null)
                    tagCode = Long.parseLong(tmpStr);
                if (tagCode != 0)
                    return tagCode;
            }

            // Uses deviceListKey as it stands at call time; an absent or empty value skips the
            // loop and leaves the list unchanged.
            String pString = readString(deviceListKey);
            if (!TextUtils.isEmpty(pString)) {
                JSONArray deviceListJO = new JSONArray(pString);

                for (int i = 0; i < deviceListJO.length(); i++) {
                    // A non-object element makes the cast throw, and the outer catch ends the loop
                    // with earlier devices kept.
                    JSONObject deviceJo = (JSONObject) deviceListJO.get(i);
                    DeviceInfo device = new DeviceInfo();
                    // Each field is set only when its key is present, so a device missing a key
                    // keeps DeviceInfo's default for it.
                    if (deviceJo.has(deviceUIdKey)) {
                        device.uid = deviceJo.getString(deviceUIdKey);
                    }

                    if (deviceJo.has(deviceNameKey)) {
                        device.name = deviceJo.getString(deviceNameKey);
                    }

                    if (deviceJo.has(deviceModelKey)) {
                        device.model = deviceJo.getString(deviceModelKey);
                    }

                    deviceList.add(device);

                    // Logs the whole list after each add, so the output grows with every element.
                    Logger.logVerbose(TAG, "" + deviceList);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tagCode;
    }
}
