/*
 * Parses a redirect socket message and, only when it yields a non-empty url, submits the parser
 * itself as redirect info in a task of type -65535. The message counts as handled either way.
 */
package com.galmeto.kkcommon.room.socket;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.message.MessageHandler;
import com.galmeto.kkcommon.sns.parser2.RedirectParser;
import com.galmeto.kkcommon.sns.parser.CallMessage;

import org.json.JSONObject;

public class RoomRedirectHandler implements MessageHandler {


    @Override
    public boolean handle(int code, final JSONObject json) {
        RedirectParser redirectParser = new RedirectParser(json);
        redirectParser.parse();
        if (!TextUtils.isEmpty(redirectParser.getUrl())) {
            RequestTask requestTask = new RequestTask() {
                @Override
                public CallMessage createMessage() {
                    CallMessage callMessage = new CallMessage();
                    callMessage.setRedirectInfo(redirectParser);
                    // The flag records whether the message arrived with code 10010326; any other
                    // code that reaches this handler gives false.
                    callMessage.setFlag(code == 10010326);
                    return callMessage;
                }

                @Override
                public int getTaskType() {
                    return -65535;
                }
            };
            CallbackManager.getInstance().submitRequest(requestTask);
        }
        // Returns true even when the url was empty and nothing was submitted.
        return true;
    }
}
