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

    /**
     * The message to hand on. Subclasses build it under this name or one of the others below;
     * one that builds none hands on an empty message, which getResult gives its type.
     */
    public CallMessage createMessage() {
        return createParser();
    }

    public CallMessage createParser() {
        return buildCallMessage();
    }

    public CallMessage buildCallMessage() {
        return messageJob();
    }

    public CallMessage messageJob() {
        return buildMessage();
    }

    public CallMessage buildMessage() {
        return new CallMessage();
    }

    /**
     * The message type that the callbacks switch on. Subclasses give it under this name or one
     * of the others below; 0 when none is given.
     */
    public int getTaskType() {
        return getType();
    }

    public int getType() {
        return getRequestType();
    }

    public int getRequestType() {
        return getRequestCode();
    }

    public int getRequestCode() {
        return getMsgType();
    }

    public int getMsgType() {
        return messageId();
    }

    public int messageId() {
        return getRequestTag();
    }

    public int getRequestTag() {
        return getErrorCode();
    }

    public int getErrorCode() {
        return 0;
    }

    /** A local message: nothing is fetched. */
    public boolean isLocal() {
        return true;
    }

    /** Whether the message may be dropped before it is delivered; nothing drops it here. */
    public boolean isCancelable() {
        return false;
    }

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
        int type = getRequestId();
        if (result != null && type != 0) {
            result.setType(type);
        }
        return result;
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
