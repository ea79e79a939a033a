/*
 * Relays phone call-state changes to the callbacks registered under the "VideoLive" tag. On any
 * broadcast that is not an outgoing call, it registers its listener with the TelephonyManager for
 * call-state events. From then on, each change is wrapped in a RequestTask whose message is a
 * CallMessage holding the new state.
 */
package com.galmeto.kkcommon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.parser.CallMessage;

/**
 * Receive Phone state changes.
 */
public class PhoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // ignore outgoing calls
        if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The same listener field is passed on every such broadcast, so call-state changes
            // arrive at this one listener object.
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        }
    }

    final PhoneStateListener callStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(final int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // A new task is built for each change and captures the final state. The state reaches
            // the tagged receiver only through createMessage, which copies it into a fresh
            // CallMessage each time it is called.
            CallbackManager.getInstance().deliverByTag("VideoLive", new RequestTask() {

                @Override
                public int getTaskType() {
                    return -65514;
                }

                @Override
                public CallMessage createMessage() {
                    CallMessage ca = new CallMessage();
                    ca.setState(state);
                    return ca;
                }

            });

        }
    };
}
