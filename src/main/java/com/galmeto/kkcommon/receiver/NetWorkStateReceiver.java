/*
 * Turns each network-change broadcast into an app event. It reads the current network type through
 * AppUtil, logs it, and dispatches an AppMessage that carries the type as its state argument
 * through the EventManager singleton.
 */
package com.galmeto.kkcommon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = AppUtil.getNetworkType(context);
        Logger.logDebug("NetWorkStateReceiver", "state => " + state);
        AppMessage message = new AppMessage(-65467, 0L, state, null, null, null);
        EventManager.getInstance().dispatch(message);
    }
}
