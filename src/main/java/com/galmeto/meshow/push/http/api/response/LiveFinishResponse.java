package com.galmeto.meshow.push.http.api.response;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

import org.json.JSONObject;

/**
 * The answer to FinishDataRequest: the live's duration and the day's live duration in seconds,
 * and its audience, coin, share and gift counts. Returns the TagCode, -1 when the answer is not
 * JSON or has none.
 */
public class LiveFinishResponse extends ResponseParser {

    private long durationSeconds;
    private long dayDurationSeconds;
    private long audienceCount;
    private long xiubiCount;
    private long shareCount;
    private long giftCount;

    @Override
    public long parse(String jsonStr) {
        long rc = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                rc = Long.parseLong(json.getString("TagCode"));
            }
            if (rc == 0) {
                durationSeconds = readLong("liveTime");
                dayDurationSeconds = readLong("dayLiveTime");
                audienceCount = readLong("audienceCount");
                xiubiCount = readLong("xiubiCount");
                shareCount = readLong("shareCount");
                giftCount = readLong("giftCount");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rc;
    }

    public long getDurationSeconds() {
        return durationSeconds;
    }

    public long getDayDurationSeconds() {
        return dayDurationSeconds;
    }

    public long getAudienceCount() {
        return audienceCount;
    }

    public long getXiubiCount() {
        return xiubiCount;
    }

    public long getShareCount() {
        return shareCount;
    }

    public long getGiftCount() {
        return giftCount;
    }
}
