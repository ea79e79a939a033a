package com.galmeto.bangim.app.model;

import com.galmeto.bangim.core.im.BadgeDrawables;

/**
 * A user as the IM module knows them: by the IM identifier of the user id.
 */
public class ImUser {

    private final String identify;

    private ImUser(long userId) {
        this.identify = BadgeDrawables.toUserIdentifier(userId);
    }

    public static ImUser create(long userId) {
        return new ImUser(userId);
    }

    public String getIdentify() {
        return identify;
    }
}
