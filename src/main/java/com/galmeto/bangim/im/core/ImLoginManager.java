package com.galmeto.bangim.im.core;

import com.galmeto.bangim.im.manager.ConversationManager;
import com.tencent.imsdk.TIMManager;

/**
 * Signs the logged-in user out of IM when the user logs out of the app.
 */
public class ImLoginManager {

    private static final ImLoginManager INSTANCE = new ImLoginManager();

    public static ImLoginManager getInstance() {
        return INSTANCE;
    }

    public void logout() {
        TIMManager.getInstance().logout();
        ConversationManager manager = ConversationManager.getInstance();
        if (manager != null) manager.notifyUnreadChanged();
    }
}
