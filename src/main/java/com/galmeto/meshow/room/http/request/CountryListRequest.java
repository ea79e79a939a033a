/*
 * Fetches the country list for the region picker. getUrl sends only getRequestId's value, since
 * the request takes no parameters. createResult hands each answer to a new CountryListParser,
 * which keeps the countries only when the server reports success.
 */
package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.meshow.struct.CountryItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The countries of the region picker, each with its calling code ("code"), its name and its number
 * of talents ("talentCount"), in "countryList".
 */
public class CountryListRequest extends HttpTask<CountryListRequest.CountryListParser> {

    public CountryListRequest(Context context, Callback2<CountryListParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId());
    }

    @Override
    public int getRequestId() {
        return 10007010;
    }

    @Override
    public CountryListParser createResult() {
        return new CountryListParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    /** The answer: TagCode and the countries, empty when there are none. */
    public static class CountryListParser extends ResponseParser {
        public ArrayList<CountryItem> countries = new ArrayList<>();

        @Override
        public long parse(String jsonStr) {
            try {
                json = new JSONObject(jsonStr);
                // A missing TagCode reads as -1. A non-numeric one makes parseLong throw, and the
                // catch below returns -1.
                long tag = Long.parseLong(json.optString("TagCode", "-1"));
                // optString gives an empty string when countryList is absent, so the emptiness
                // check skips Gson instead of parsing nothing.
                String list = json.optString("countryList");
                if (tag == 0 && !list.isEmpty()) {
                    List<CountryItem> items = GsonUtils.fromJsonWithType(list, new TypeToken<List<CountryItem>>() {
                    }.getType());
                    // The helper's result is checked for null, so countries stays empty rather
                    // than failing.
                    if (items != null) {
                        // This appends rather than replaces. The list holds only one answer
                        // because createResult makes a new parser for each answer.
                        countries.addAll(items);
                    }
                }
                return tag;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }
}
