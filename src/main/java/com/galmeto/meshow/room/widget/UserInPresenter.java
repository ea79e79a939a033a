package com.galmeto.meshow.room.widget;

import android.os.Handler;
import android.os.Looper;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.chat.UserInMessage;

/**
 * Feeds the room's entrance banner: entrances queue in a {@link UserInManager} and the next one
 * shows as soon as the banner is free (hidden, or cut short because others wait).
 */
public class UserInPresenter {

    private static final String TAG = "UserInPresenter";
    private static final long CHECK_INTERVAL = 300;

    private final UserInLayout layout;
    private final UserInManager manager = new UserInManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            if (!manager.hasPending()) {
                return;
            }
            if (!layout.isShowing()) {
                UserInMessage item = manager.poll();
                Logger.logDebug(TAG, "display " + item);
                layout.displayItem(item);
            }
            if (manager.hasPending()) {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    public UserInPresenter(UserInLayout layout) {
        this.layout = layout;
        layout.setManager(manager);
    }

    public void addItem(UserInMessage item) {
        manager.add(item);
        handler.removeCallbacks(showNext);
        showNext.run();
    }

    /** Drops the waiting entrances; the one on show stays. */
    public void clear() {
        handler.removeCallbacks(showNext);
        manager.clear();
    }

    public void release() {
        clear();
        layout.clearHandlerMessages();
    }
}
