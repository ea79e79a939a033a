package com.galmeto.bangim.core.user;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.bangim.BangImApp;
import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.bangim.frame.model.ConversationBean;
import com.galmeto.bangim.frame.model.ConversationCategory;
import com.galmeto.bangim.frame.model.MessageConverter;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.okhttp.bean.GroupInfoBean;
import com.galmeto.kkcommon.okhttp.bean.TopPrivateSessionList;
import com.galmeto.kkcommon.room.chat.listener.ChatListener;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM session of the logged-in user: signs in to the IM SDK, lists and deletes conversations,
 * keeps the peers' profiles once loaded, and tells its listeners the count of unread messages.
 */
public class ChatManager {

    private static final String TAG = "ChatManager";
    private static final ChatManager INSTANCE = new ChatManager();

    public interface UserInfoListener {
        void onPeerUpdated(CachedUserInfo cachedUserInfo);
    }

    public interface ChatMessageListener {
        void onUnreadCountChanged(int unreadCount);
    }

    private final Map<String, CachedUserInfo> users = new ConcurrentHashMap<>();
    private final Map<String, List<UserInfoListener>> waiting = new ConcurrentHashMap<>();
    private final List<ChatMessageListener> listeners = new CopyOnWriteArrayList<>();
    /** The user ids of the server's stranger sessions (the Strangers screen's list), as last loaded. */
    private final Set<Long> strangers = ConcurrentHashMap.newKeySet();
    private Context context;

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Signs in with the IM account that the login stored, if any. The app's start begins with no
     * profile loaded or awaited.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        users.clear();
        waiting.clear();
        strangers.clear();
        update(CommonSetting.getInstance().getImInfo());
    }

    /**
     * Signs in to the IM SDK as the logged-in user, with imInfo as the signature, then asks for the
     * conversations to be loaded (event -65452, which the main screen answers). Nothing happens
     * without a user or an IM account.
     */
    public void update(String imInfo) {
        long userId = CommonSetting.getInstance().getUserId();
        if (userId <= 0 || TextUtils.isEmpty(imInfo)) return;
        TIMManager.getInstance().login(BadgeDrawables.toUserIdentifier(userId), imInfo, new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                Logger.logError(TAG, "im login failed " + code + " " + desc);
            }

            @Override
            public void onSuccess(String identifier) {
                Logger.logInfo(TAG, "im login " + identifier);
                EventBusHelper.postCustomEvent(new CustomEvent<>(-65452));
            }
        });
    }

    /**
     * The peer's profile if it is known. Else the load starts, the listener gets the profile once
     * it is loaded, and meanwhile the answer holds only the id (its display name the identifier).
     */
    public CachedUserInfo getUserInfo(String identifier, UserInfoListener listener) {
        CachedUserInfo info = identifier != null ? users.get(identifier) : null;
        if (info != null) return info;
        loadUserInfo(identifier, listener);
        return new CachedUserInfo(identifier, BadgeDrawables.parseUserId(identifier));
    }

    /** The peer's profile if it is loaded already, else null; nothing is loaded. */
    public CachedUserInfo getCachedUserInfo(String identifier) {
        return identifier != null ? users.get(identifier) : null;
    }

    /**
     * Loads the peer's profile from the server and hands it to the listener; a group's is its
     * name and picture from the group's info.
     */
    public void loadUserInfo(String identifier, UserInfoListener listener) {
        long userId = BadgeDrawables.parseUserId(identifier);
        long groupId = BadgeDrawables.parseGroupId(identifier);
        if (userId <= 0 && groupId <= 0) return;
        List<UserInfoListener> pending = waiting.get(identifier);
        if (pending != null) {
            if (listener != null) pending.add(listener);
            return;
        }
        pending = new CopyOnWriteArrayList<>();
        if (listener != null) pending.add(listener);
        waiting.put(identifier, pending);
        if (groupId > 0) {
            KkApiClient.getInstance().getGroupInfo(groupId, new ResponseCallback<GroupInfoBean>() {
                @Override
                public void onSuccess(GroupInfoBean body) {
                    List<UserInfoListener> told = waiting.remove(identifier);
                    if (body.groupInfo == null) return;
                    CachedUserInfo info = new CachedUserInfo(identifier, 0);
                    info.setNickName(body.groupInfo.name);
                    info.setAvatar(body.groupInfo.smallPortrait);
                    users.put(identifier, info);
                    for (UserInfoListener l : told) {
                        l.onPeerUpdated(info);
                    }
                }

                @Override
                public void onError(long errorId, String msg) {
                    waiting.remove(identifier);
                }
            });
            return;
        }
        Context ctx = context != null ? context : BangImApp.getInstance();
        RequestDispatcher.getInstance().submit(new UserInfoRequest(ctx, userId, true, result -> {
            List<UserInfoListener> told = waiting.remove(identifier);
            if (!result.isSuccess() || result.profile == null) return;
            CachedUserInfo info = new CachedUserInfo(identifier, userId);
            info.setNickName(result.profile.getNickName());
            info.setAvatar(result.profile.getPortraitUrl());
            info.setSex(result.profile.getSex());
            info.setLive(result.profile.isLive());
            users.put(identifier, info);
            if (told != null) {
                for (UserInfoListener l : told) {
                    l.onPeerUpdated(info);
                }
            }
        }));
    }

    /**
     * Loads the server's stranger sessions, then lists the conversations that hold messages (see
     * getConversations). isEmpty when there is none.
     */
    public void loadConversations(ChatListener listener) {
        KkApiClient.getInstance().getTopPrivateSessionList(new ResponseCallback<TopPrivateSessionList>() {
            @Override
            public void onSuccess(TopPrivateSessionList body) {
                strangers.clear();
                if (body.strangerSessionList != null) strangers.addAll(body.strangerSessionList);
                List<ConversationBean> list = getConversations();
                if (list.isEmpty()) {
                    listener.isEmpty();
                } else {
                    listener.onSuccess(list);
                }
            }

            @Override
            public void onError(long errorId, String msg) {
                listener.onError(errorId, msg);
            }
        });
    }

    /** Whether the server keeps a stranger session with the user, as last loaded. */
    public boolean isStranger(long userId) {
        return strangers.contains(userId);
    }

    /**
     * The conversations that hold messages: groups as Group, users with a stranger session as
     * Stranger, other users as Friends.
     */
    public List<ConversationBean> getConversations() {
        List<ConversationBean> list = new ArrayList<>();
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            TIMMessage last = conversation.getLastMsg();
            ConversationBean bean = new ConversationBean(conversation);
            if (conversation.getType() == TIMConversationType.Group) {
                bean.setCategoryType(ConversationCategory.CategoryType.Group);
            } else if (isStranger(BadgeDrawables.parseUserId(conversation.getPeer()))) {
                bean.setCategoryType(ConversationCategory.CategoryType.Stranger);
            } else {
                bean.setCategoryType(ConversationCategory.CategoryType.Friends);
            }
            bean.setLastMessage(MessageConverter.convert(last));
            bean.setUnreadNum((int) conversation.getUnreadMessageNum());
            list.add(bean);
        }
        return list;
    }

    /** Deletes the one-to-one conversation and its messages, then runs the callback. */
    public void deleteConversation(Context context, String identifier, Runnable callback) {
        TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, identifier);
        notifyUnreadChanged();
        if (callback != null) callback.run();
    }

    /** Deletes the group conversation and its messages, then runs the callback. */
    public void deleteGroupConversation(String groupIdentifier, Runnable callback) {
        TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, groupIdentifier);
        notifyUnreadChanged();
        if (callback != null) callback.run();
    }

    public void addListener(ChatMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ChatMessageListener listener) {
        listeners.remove(listener);
    }

    /** Counts the unread messages of every conversation and tells the listeners. */
    public int notifyUnreadChanged() {
        int total = 0;
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            total += (int) conversation.getUnreadMessageNum();
        }
        for (ChatMessageListener listener : listeners) {
            listener.onUnreadCountChanged(total);
        }
        return total;
    }
}
