package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

/**
 * Exchanges diamonds (kbi) of the logged-in user into coins, checked by the exchange password.
 * The answer carries TagCode and, on success, the new coin balance (money) and the kbi left.
 */
public class ExchangeRequest extends HttpTask<ExchangeRequest.ExchangeParser> {

    private long diamonds;
    private String password;

    public ExchangeRequest(Context context, long diamonds, String password, Callback2<ExchangeParser> callback) {
        super(context, callback);
        this.diamonds = diamonds;
        this.password = password;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "kbi", diamonds, "password", password);
    }

    @Override
    public int getRequestId() {
        return 10005070;
    }

    @Override
    public ExchangeParser createResult() {
        return new ExchangeParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    /**
     * Reads the balances after an exchange; they stay 0 when TagCode is not 0.
     */
    @NBSInstrumented
    public static class ExchangeParser extends ResponseParser {
        public long money;
        public long kbi;

        @Override
        public long parse(String text) {
            long tagCode = -1;
            try {
                json = NBSJSONObjectInstrumentation.init(text);
                if (json.has("TagCode")) {
                    tagCode = Long.parseLong(json.getString("TagCode"));
                }
                if (tagCode == 0) {
                    money = readLong("money");
                    kbi = readLong("kbi");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tagCode;
        }
    }
}
