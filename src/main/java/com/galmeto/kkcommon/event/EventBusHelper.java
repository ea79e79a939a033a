/*
 * Static shortcuts to the default greenrobot EventBus for posting, sticky posting and subscriber
 * registration. postCustomEvent is a plain post, so subscribers receive the CustomEvent by its
 * class.
 */
package com.galmeto.kkcommon.event;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    public static void postCustomEvent(CustomEvent event) {
        post(event);
    }

    /** Registers the subscriber once; a second call for it does nothing. */
    public static void register(Object o) {
        if (!EventBus.getDefault().isRegistered(o)) {
            EventBus.getDefault().register(o);
        }
    }

    /**
     * Unlike register, this has no isRegistered check.
     */
    public static void unregister(Object o) {
        EventBus.getDefault().unregister(o);
    }

}
