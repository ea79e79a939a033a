/*
 * A singleton message bus. Each listener registers and gets a random id, and dispatch queues an
 * AppMessage on a main-looper Handler that hands it to every registered listener. Two return codes
 * are handled inside dispatch and never reach listeners. The listener map is guarded by a single
 * lock, which is used for registering, unregistering and delivering. addListener, removeListener
 * and post are other names for register, unregister and dispatch.
 */
package com.galmeto.kkcommon.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.AppUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class EventManager {

    public interface Listener {
        public void onMessage(AppMessage msg);
    }

    /** A Listener under the name the main screen implements it. */
    public interface OnMsgListener extends Listener {
    }

    class ListenerRecord {
        String id;
        Listener listener;

        ListenerRecord(String id, Listener listener) {
            this.id = id;
            this.listener = listener;
        }

        public Listener getListener() {
            return listener;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Seeded with the current time in milliseconds when the singleton is created.
     */
    Random random = new Random(new Date().getTime());

    /**
     * The id is 32 random hex digits with a dash after the digits at index 7, 11, 15 and 19, in an
     * 8-4-4-4-12 layout of 36 characters. A draw of 11 becomes 'a' + 1 = 'b'.
     */
    private String generateId() {
        String strId = "";
        for (int i = 0; i < 32; i++) {
            char a = (char) random.nextInt(16);
            if (a < 10) {
                strId += (char) ('0' + a);
            } else {
                strId += (char) ('a' + a - 10);
            }
            if (i == 7 || i == 11 || i == 15 || i == 19) {
                strId += "-";
            }
        }
        return strId;
    }

    // message distribution thread, there is only one thread
    // for all the listeners; thus the listener can't do time
    // consuming job;
    private HashMap<String, Listener> listeners = null;

    private Object lock = new Object();
    private Handler handler;

    private EventManager() {
        listeners = new HashMap<String, Listener>();
        // Because the Handler runs on the main looper, onMessage runs on the main thread whatever
        // thread called dispatch.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg == null || lock == null || listeners == null) {
                    return;
                }
                // Only messages with what equal to 1 come from dispatch.
                if (msg.what != 1) {
                    return;
                }
                // Holding the lock through every callback stops other threads from changing the
                // map mid-delivery, but a slow listener also blocks register and unregister.
                synchronized (lock) {
                    if (listeners.isEmpty()) {
                        return;
                    }

                    // Listeners are called in HashMap iteration order, not registration order, and
                    // all of them receive the same AppMessage instance.
                    for (Map.Entry<String, Listener> entry : listeners.entrySet()) {
                        if (entry.getValue() != null)
                            entry.getValue().onMessage((AppMessage) msg.obj);
                    }
                }
            }
        };
    }

    public static EventManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        public static EventManager instance = new EventManager();
    }

    /**
     * register the listener and return its id
     */
    public String register(Listener listener) {
        synchronized (lock) {
            // Registering the same listener again, matched by equals, returns its existing id
            // instead of adding a second entry.
            if (listeners != null && listeners.containsValue(listener)) {
                for (String key : listeners.keySet()) {
                    if (listeners.get(key).equals(listener)) {
                        return key;
                    }
                }
            }
            String strId = generateId();
            // A new id is drawn until it is not already a key.
            while (listeners.containsKey(strId)) {
                strId = generateId();
            }
            ListenerRecord record = new ListenerRecord(strId, listener);
            listeners.put(record.getId(), record.getListener());
            return strId;
        }
    }

    /**
     * unregister the listener
     */
    public void unregister(String id) {
        synchronized (lock) {
            // A null or empty id is ignored, and an unknown id changes nothing.
            if (listeners == null || listeners.isEmpty() || TextUtils.isEmpty(id)) {
                return;
            }
            listeners.remove(id);
        }
    }

    /**
     *
     * @param msg
     * @return always 0
     */
    public int dispatch(AppMessage msg) {
        // These two return codes end dispatch early: 20001007 shows a toast and 30001007 calls
        // AppUtil.loginFromSession().
        if (msg.getReturnCode() == 20001007) {
            AppUtil.showToastResId(R.string.kk_interface_stop_use);
            return 0;
        }
        if (msg.getReturnCode() == 30001007) {
            AppUtil.loginFromSession();
            return 0;
        }
        synchronized (lock) {
            Message message = handler.obtainMessage(1);
            message.what = 1;
            message.obj = msg;
            // sendMessage only queues the message, so dispatch returns before any listener runs.
            if (handler != null) {
                handler.sendMessage(message);
            }
            return 0;
        }


    }

    /** register under the name the settings screen calls it. */
    public String addListener(Listener listener) {
        // removeListener and post below likewise forward to unregister and dispatch.
        return register(listener);
    }

    public void removeListener(String id) {
        unregister(id);
    }

    public int post(AppMessage msg) {
        return dispatch(msg);
    }
}
