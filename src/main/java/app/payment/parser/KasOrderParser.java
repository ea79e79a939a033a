/*
 * Reads an order-status reply into kasOrderInfo, built from packageId and status, and returns the
 * reply's TagCode, or -1 when it has none.
 */
package app.payment.parser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.struct.KasOrderInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;

@NBSInstrumented
public class KasOrderParser extends ResponseParser {

    public KasOrderInfo kasOrderInfo;


    @Override
    public long parse(String strResult) {

        Logger.logDebug(KasOrderParser.class.getSimpleName(), "get kas orderinfo=" +strResult);

        // A reply that is not JSON is only logged; the reads below then run against the json field
        // as it already stood.
        try {
            json = NBSJSONObjectInstrumentation.init(strResult);
        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }

        long nTagCode = -1;
        String strErr = readString("TagCode");
        if(strErr != null){
            nTagCode = Long.parseLong(strErr);
        }
        int nPackageId = readInt("packageId");
        int nStatus = readInt("status");

        // kasOrderInfo is replaced on every call, whatever the code.
        kasOrderInfo = new KasOrderInfo(nPackageId,nStatus);

        return nTagCode;
    }
}
