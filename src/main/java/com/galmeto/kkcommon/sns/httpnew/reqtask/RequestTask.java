package com.galmeto.kkcommon.sns.httpnew.reqtask;

import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.CallMessage;

/**
 * A local message, not a request: no URL is fetched. CallbackManager hands the message built by
 * createMessage to the registered callbacks, on the main thread, with getTaskType as its type.
 */
public abstract class RequestTask extends HttpTask<CallMessage> {

    public RequestTask() {
        super();
    }

    public abstract CallMessage createMessage();

    public abstract int getTaskType();

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public int getRequestId() {
        return getTaskType();
    }

    @Override
    public CallMessage createResult() {
        return createMessage();
    }

    /**
     * The message keeps the code its sender gave it: there is no fetch whose result could
     * replace it.
     */
    @Override
    public CallMessage getResult() {
        if (result == null) {
            result = createResult();
        }
        if (result != null) {
            result.setType(getRequestId());
        }
        return result;
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
