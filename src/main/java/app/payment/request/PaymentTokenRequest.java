/*
 * Defines an HTTP task that stores a token, a reference, a signature, a channel type and a
 * quantity. getUrl passes them to an ApiUrlBuilder call, and a new MoneyParser reads the reply. It
 * also overrides getIgnoredErrorCodes with a fixed list of codes.
 */
package app.payment.request;

import app.payment.parser.MoneyParser;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;

public class PaymentTokenRequest extends TypeOneHttpTask<MoneyParser> {

    String signature;
    String token;
    String reference;
    int channelType;
    int quantity;

    /**
     * getUrl sends the values as token, reference, signature, channelType, quantity. That differs
     * from the constructor, which takes channelType first.
     */
    public PaymentTokenRequest(Callback2<MoneyParser> callBack, int channelType, long userId, String token, String reference, String signature, int quantity) {
        super(callBack);
        this.channelType = channelType;
        this.token = token;
        this.reference = reference;
        this.signature = signature;
        this.quantity = quantity;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildPaypalConfirmUrl(token, reference, signature, channelType, quantity);
    }

    @Override
    public MoneyParser createResult() {
        return new MoneyParser();
    }

    /** An order not paid (5040104, 5040113) is the caller's own answer: it opens the pay-failed page. */
    @Override
    public long[] getIgnoredErrorCodes() {
        // A new array is built on each call, so a caller that changes the returned array cannot
        // alter the list for later calls. The value 0 is listed alongside the two codes.
        return new long[]{0L, 5040104L, 5040113L};
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    @Override
    public int getRequestId() {
        return 10005901;
    }
}
