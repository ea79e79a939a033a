/*
 * Defines a paged HTTP task built with a Context. The constructor stores a start time, an end time
 * and a page number, and getUrl passes all three to ApiUrlBuilder.buildTimeRoomListUrl each time
 * it runs. The reply is read into a BeanParser typed for ChargeRecordListInfo.
 */
package app.payment.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.struct.ChargeRecordListInfo;

public class ChargeRecordRequest extends TypeOneHttpTask<BeanParser<ChargeRecordListInfo>> {

    /**
     * These three fields are package-private and are read only when getUrl runs, so the URL
     * carries whatever values they hold at that moment.
     */
    int pageNo;
    long startTime;
    long endTime;

    public ChargeRecordRequest(Context context, Callback2<BeanParser<ChargeRecordListInfo>> callback2, long startTime, long endTime, int pageNo) {
        super(context, callback2);
        this.startTime = startTime;
        this.endTime = endTime;
        this.pageNo = pageNo;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildTimeRoomListUrl(startTime, endTime, pageNo);
    }

    @Override
    public BeanParser<ChargeRecordListInfo> createResult() {
        // The empty braces make an anonymous subclass, which records ChargeRecordListInfo in the
        // generic superclass where reflection can read it.
        return new BeanParser<ChargeRecordListInfo>(){};
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }

    @Override
    public int getRequestId() {
        return 10005005;
    }
}
