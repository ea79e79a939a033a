/*
 * Base for the message threads: runTask passes each string to the subclass's doTask, and prepare
 * is an empty overridable hook.
 */
package com.galmeto.kkcommon.sns.message;

public abstract class MessageThread extends Thread {

    protected String tag = "MessageThread";

    protected MessageThread() {
        super();
    }


    protected void prepare() {
    }

    protected void runTask(String msg) {
        doTask(msg);
    }

    protected abstract void doTask(String msg);

}
