/*
 * Reads a user's medal lists. For TagCode 0, wearMedalList and noWearMedalList are each read as
 * strings and passed to SnsJsonParser.parseMedalsWithFallback. The results go into wearMedals and
 * noWearMedals. Exceptions are printed, and the code parsed so far is returned.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.SnsJsonParser;
import com.galmeto.kkcommon.struct.UserMedal;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

@NBSInstrumented
public class MedalListParser extends ResponseParser {

    /**
     * Both lists are null until their key is present in a successful response, so callers must
     * check for null.
     */
    public ArrayList<UserMedal> wearMedals;
    public ArrayList<UserMedal> noWearMedals;

    @Override
    public long parse(String text) {
        long tag = -1;
        try {
            json = NBSJSONObjectInstrumentation.init(text);
            if (json.has("TagCode")) {
                String val = json.getString("TagCode");
                if (val != null) {
                    tag = Long.parseLong(val);
                }
                if (tag == 0) {
                    if (json.has("userId")) {
                        // The userId is read and discarded. A non-numeric value throws here,
                        // before either medal list is read, so both stay unset.
                        json.getLong("userId");
                    }
                    if (json.has("wearMedalList")) {
                        String medalsJson = json.getString("wearMedalList");
                        if (medalsJson != null) {
                            wearMedals = SnsJsonParser.parseMedalsWithFallback(medalsJson);
                        }
                    }
                    if (json.has("noWearMedalList")) {
                        String medalsJson = json.getString("noWearMedalList");
                        if (medalsJson != null) {
                            noWearMedals = SnsJsonParser.parseMedalsWithFallback(medalsJson);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }

}
