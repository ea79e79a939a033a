package com.galmeto.bangim.ui.im.cache;

import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.bangim.core.user.ChatManager;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The user ids of the strangers (those the server keeps a stranger session with) that the
 * logged-in user has one-to-one conversations with, read afresh from the conversations on each call.
 */
public class ConversationUserCache {

    private static final ConversationUserCache INSTANCE = new ConversationUserCache();

    private Set<Long> userIds = Collections.emptySet();

    public static ConversationUserCache getInstance() {
        return INSTANCE;
    }

    public synchronized Set<Long> getUserIds() {
        Set<Long> ids = new HashSet<>();
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            if (conversation.getType() != TIMConversationType.C2C) continue;
            long userId = BadgeDrawables.parseUserId(conversation.getPeer());
            if (userId > 0 && ChatManager.getInstance().isStranger(userId)) ids.add(userId);
        }
        userIds = Collections.unmodifiableSet(ids);
        return userIds;
    }
}
