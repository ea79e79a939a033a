/*
 * Writes each outgoing message string to the SocketClient at background thread priority. When the
 * socket throws WebsocketNotConnectedException, the message is not retried. Instead the listener,
 * if set, receives onCodeEvent with 101 and the tag read back from the message's own JSON.
 */
package com.galmeto.kkcommon.sns.message;

import android.content.Context;
import android.os.Process;

import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 发送消息,未连接时通过监听者回报错误.
 */
@NBSInstrumented
public class OutMessageThread extends MessageThread {
    private SocketClient socket;
    private MessageListener listener;

    public OutMessageThread(Context context, MessageListener l, SocketClient s) {
        this.tag = "MessageOutThread";
        this.socket = s;
        this.listener = l;
    }

    @Override
    protected void doTask(String msg) {
        Logger.logDebug(tag, "doTask->" + msg);
        // A null message or a missing socket returns silently, without notifying the listener.
        if (msg == null || socket == null) {
            return;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            socket.send(msg);
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
            if (listener != null) {
                JSONObject errJson = null;
                try {
                    errJson = NBSJSONObjectInstrumentation.init(msg);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // 101 goes in the funid slot and the message's tag in the errno slot, the reverse
                // of how InMessageThread fills onCodeEvent.
                listener.onCodeEvent(101, BaseParser.getMsgTag(errJson));
            }
        }
    }
}
