package com.galmeto.kkcommon.sns.httpnew.reqtask;

/**
 * A local message handed to the registered callbacks, as RequestTask is.
 */
public abstract class MessageTask extends RequestTask {
}
