package com.galmeto.kkcommon.sns.message;

import org.json.JSONObject;

/**
 * Sees each socket message before InMessageThread dispatches it by tag.
 */
public interface MessageHandler {

    /**
     * Returns true when the message is consumed; it then reaches no other handler and no listener.
     */
    boolean handle(int code, JSONObject json);
}
