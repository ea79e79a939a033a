package com.galmeto.meshow.im.group3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galmeto.bangim.core.user.ChatManager;
import com.galmeto.bangim.logic.im.data.StrangerManager;
import com.galmeto.bangim.frame.model.ConversationBean;
import com.galmeto.bangim.frame.model.ConversationCategory;
import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.IMAssistantBean;
import com.galmeto.kkcommon.okhttp.bean.UserMsgShowSituation;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.im.bean.IMConversationBean;
import com.galmeto.meshow.im.bean.IMConversationItem;
import com.galmeto.meshow.room.http.request.ImSettingRequest;
import com.galmeto.meshow.room.http.request.UserMessageListRequest;
import com.galmeto.meshow.room.sns.httpparser.ImSettingParser;
import com.galmeto.meshow.room.struct.UserMessageListBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds the message center list. System notice entries enabled for the user come first, followed
 * by stranger, group and friend conversations from ChatManager. Unread counts from cached and
 * server message lists are merged into the notice entries.
 */
public class ConversationListPresenter {
    private static final String TAG = "v0";
    private Context context;
    private List<UserMessageListBean.MessageListBean> unreadMessages;
    private List<IMConversationItem> conversations;
    private LoadingDialog loadingDialog;
    private ConversationListView view;

    public ConversationListPresenter(Context context) {
        this.context = context;
        conversations = new ArrayList<>();
        unreadMessages = new ArrayList<>();
        loadingDialog = AppUtil.createLoadingDialog(this.context, this.context.getString(R.string.kk_loading));
    }

    /**
     * Also clears the cached message JSON, so the next loadConversations merges only server
     * messages.
     */
    public void clearData() {
        CommonSetting.getInstance().saveImMsg(null);
        NullSafe.ifPresent(conversations, l -> conversations.clear());
        NullSafe.ifPresent(unreadMessages, l -> unreadMessages.clear());
    }

    public interface ConversationListView {
        void onConversationsShown(List<IMConversationItem> conversations);

        void onActionDone(int position);
    }

    /**
     * After detach the view is null and later results reach no view.
     */
    public void detach() {
        NullSafe.ifPresent(conversations, l -> conversations.clear());
        NullSafe.ifPresent(unreadMessages, l -> unreadMessages.clear());
        NullSafe.ifPresent(view, l -> view = null);
    }

    /**
     * Appends to the current list without clearing it. Friend entries have no contains check, so
     * callers clear the list first, as loadSysMsgSituation does.
     */
    public void reloadConversations() {
        updateConversations(ChatManager.getInstance().getConversations());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 16 with RESULT_OK is handled. data is then read directly, so the
        // result must carry an Intent. Missing extras default to 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 16) {
            final int type = data.getIntExtra("im_setting_type", 1);
            final int limitActorLevel = data.getIntExtra("im_setting_limit_actor_level", 1);
            final int limitRichLevel = data.getIntExtra("im_setting_limit_rich_level", 1);
            boolean settingChanged = type != LocalSettings.getInstance().getImSettingType() ||
                    limitActorLevel != LocalSettings.getInstance().getImLimitActorLevel() ||
                    limitRichLevel != LocalSettings.getInstance().getImLimitRichLevel();
            // A request is only sent when at least one of the three values differs from what is
            // stored.
            if (!settingChanged) {
                return; //没有改变设置
            }
            // 仅类型 3 时上传等级限制
            final int actorLevel = type == 3 ? limitActorLevel : 0;
            final int richLevel = type == 3 ? limitRichLevel : 0;
            RequestDispatcher.getInstance().submit(new ImSettingRequest(context, type, actorLevel, richLevel, (Callback2<ImSettingParser>) parser -> {
                if (parser.isSuccess()) {
                    // Values are stored only after the server accepts them. The chosen levels are
                    // stored even when 0 was uploaded. For example, type 1 with levels 5 and 8
                    // sends 0 and 0 but stores 5 and 8.
                    LocalSettings.getInstance().setImSettingType(type);
                    LocalSettings.getInstance().setImLimitActorLevel(limitActorLevel);
                    LocalSettings.getInstance().setImLimitRichLevel(limitRichLevel);
                } else {
                    AppUtil.showToastMessage(context.getString(R.string.kk_im_setting_failed));
                }
            }));
        }
    }

    /**
     * 获取系统消息展示情况
     */
    public void loadSysMsgSituation() {
        KkApiClient.getInstance().getUserMsgShowSituation(new ResponseCallback<UserMsgShowSituation>() {

            @Override
            public void onError(long code, String msg) {
                // On error the list is reset and loading continues with no notice entries.
                NullSafe.ifPresent(conversations, l -> conversations.clear());
                loadConversations();
            }

            @Override
            public void onSuccess(UserMsgShowSituation response) {
                NullSafe.ifPresent(conversations, l -> conversations.clear());
                // Each flag equal to 1 adds one fixed notice entry. The order of these adds is
                // their display order, ahead of the conversations added later. The second argument
                // is the id that markRead sends to the server.
                if (response.generalSysMsg == 1) {
                    conversations.add(new IMConversationItem(2, 10, new IMConversationBean()));
                }
                if (response.actorSysMsg == 1) {
                    conversations.add(new IMConversationItem(3, 11, new IMConversationBean()));
                }
                if (response.userSysMsg == 1) {
                    conversations.add(new IMConversationItem(4, 12, new IMConversationBean()));
                }
                if (response.recommendedMsg == 1) {
                    conversations.add(new IMConversationItem(5, 6, new IMConversationBean()));
                }
                if (response.commentNotice == 1) {
                    conversations.add(new IMConversationItem(6, 3, new IMConversationBean()));
                }
                if (response.praiseNotice == 1) {
                    conversations.add(new IMConversationItem(7, 9, new IMConversationBean()));
                }
                loadConversations();
            }
        });
    }


    /**
     * 读取缓存与服务端的消息列表，合并后刷新会话列表
     */
    private void loadConversations() {
        String s = CommonSetting.getInstance().getImMsg();
        // Cached messages are read first, and server messages are appended after them.
        unreadMessages.clear();
        if (!TextUtils.isEmpty(s)) {
            unreadMessages.addAll((Collection) GsonUtils.fromJsonWithType(s, new TypeToken<List<UserMessageListBean.MessageListBean>>(){}.getType()));
        }
        RequestDispatcher.getInstance().submit(new UserMessageListRequest(context, result -> {
            if (result.isSuccess()) {
                // Server messages are only added when they exist and notice entries are present.
                // Otherwise only cached messages are merged. In every case, including failure, the
                // conversations are reloaded afterwards.
                if (result.getData() == null || result.getData().messageList == null || result.getData().messageList.isEmpty() || conversations.isEmpty()) {
                    mergeUnread();
                } else if (unreadMessages.addAll(result.getData().messageList)) {
                    mergeUnread();
                }
                reloadConversations();
            } else {
                reloadConversations();
            }
        }, 10, 1, AppEnvironment.maxThreads));
    }

    /**
     * Replaces each matching notice entry with one carrying the title (or the message when the
     * title is empty), time and count. The counts are summed into StrangerManager, for example 2
     * and 3 give 5. Messages with no matching entry are neither shown nor counted. A later message
     * of the same type replaces the earlier one and its count is also added.
     */
    private void mergeUnread() {
        if (unreadMessages == null || unreadMessages.isEmpty()) return;
        long unreadCount = 0;
        for (UserMessageListBean.MessageListBean messageListBean : unreadMessages) {
            int index = conversations.indexOf(new IMConversationItem(messageListBean.msgType));
            if (index < 0) {
                continue;
            }
            IMConversationItem item = conversations.get(index);
            // Removing and then adding at the same index keeps the entry in its position.
            if (item == null || !conversations.remove(item)) continue;
            IMConversationBean bean = new IMConversationBean(null, false, TextUtils.isEmpty(messageListBean.title) ? messageListBean.message : messageListBean.title, messageListBean.msgtime, messageListBean.count, false);
            conversations.add(index, new IMConversationItem(item.getItemType(), item.getConversationId(), bean));
            unreadCount += messageListBean.count;
        }
        StrangerManager.getInstance().setUnreadCount(unreadCount);
    }

    /**
     * Stranger and group entries use only the first match found by indexOf, and are added only if
     * not already present. Every friend or topping conversation is appended. getLastMsgTime() is
     * multiplied by 1000, so 1700 becomes 1700000.
     */
    public void updateConversations(List<ConversationBean> my) {
        if (my != null && !my.isEmpty()) {
            ConversationBean ref = new ConversationBean(ConversationCategory.CategoryType.Stranger);
            int index = my.indexOf(ref);
            if (index >= 0) {
                ConversationBean strangerBean = my.get(index);
                if (strangerBean != null) {
                    Logger.logVerbose(TAG, "getIdentify == " + strangerBean.getPeer());
                    IMConversationBean bean = new IMConversationBean(strangerBean.getPeer(), strangerBean.isMuted(), strangerBean.getSummary().toString(), strangerBean.getTimestamp() * 1000L, strangerBean.getUnreadNum(), false);
                    IMConversationItem item = new IMConversationItem(1, -3, bean);
                    if (!conversations.contains(item)) {
                        conversations.add(item);
                    }
                }
            }

            ref = new ConversationBean(ConversationCategory.CategoryType.Group);
            index = my.indexOf(ref);
            if (index >= 0) {
                ConversationBean bean = my.get(index);
                if (bean != null) {
                    IMConversationBean groupConversation = new IMConversationBean(bean.getPeer(), bean.isMuted(), bean.getSummary().toString(), bean.getTimestamp() * 1000L, bean.getUnreadNum(), false);
                    IMConversationItem groupItem = new IMConversationItem(8, -2, groupConversation);
                    if (!conversations.contains(groupItem)) {
                        conversations.add(groupItem);
                    }
                }
            }

            for (ConversationBean conversationBean : my) {
                if (conversationBean.getCategory() != ConversationCategory.CategoryType.Friends && conversationBean.getCategory() != ConversationCategory.CategoryType.Topping) {
                    continue;
                }
                IMConversationBean friendBean = new IMConversationBean(conversationBean.getPeer(), conversationBean.isMuted(), conversationBean.getSummary().toString(), conversationBean.getTimestamp() * 1000L, conversationBean.getUnreadNum(), conversationBean.isTop());
                IMConversationItem friend = new IMConversationItem(0, -1, friendBean);
                conversations.add(friend);
            }
        }
        // The view is notified even when my is null or empty, with the current list.
        NullSafe.ifPresent(view, new Consumer<ConversationListView>() {
            @Override
            public void accept(ConversationListView consumer) {
                view.onConversationsShown(conversations);
            }
        });
    }

    /**
     * Type 0 deletes a friend conversation and type 8 deletes the group conversation. Both stop
     * with no callback when the identifier is empty. Type 1 does nothing. Any other type is a
     * notice entry and is marked read on the server.
     */
    public void onItemClick(IMConversationItem item, int position) {
        switch (item.getItemType()) {
            case 0:
                String identify = item.conversation.identify;
                if (TextUtils.isEmpty(identify)) return;
                ChatManager.getInstance().deleteConversation(context, identify, () -> {
                    if (view != null) {
                        view.onActionDone(position);
                    }
                });
                break;
            case 1:
                break;
            case 8:
                IMConversationBean conversation = item.conversation;
                if (TextUtils.isEmpty(conversation.identify)) return;
                ChatManager.getInstance().deleteGroupConversation(conversation.identify, () -> {
                    if (view != null) {
                        view.onActionDone(position);
                    }
                });
                break;
            default:
                markRead(item, position);
                break;
        }
    }

    private void markRead(IMConversationItem item, int position) {
        // The dialog is dismissed on both success and error. On error the view is not notified.
        NullSafe.ifPresent(loadingDialog, l -> loadingDialog.show());
        KkApiClient.getInstance().removeItem(item.getConversationId(), new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long l, String s) {
                NullSafe.ifPresent(loadingDialog, v -> loadingDialog.dismiss());
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                NullSafe.ifPresent(loadingDialog, v -> loadingDialog.dismiss());
//              clear count if exists
                IMConversationBean conversation = item.getConversation();
                if (conversation != null) {
                    // Only entries with unread messages lower the shared count. For example, a
                    // total of 5 minus an entry with 3 leaves 2. These entries also refetch the
                    // assistant list and post a custom event.
                    if (conversation.unReadNum > 0) {
                        loadAssistant(item.getConversationId());
                        long count = StrangerManager.getInstance().getUnreadCount();
                        StrangerManager.getInstance().setUnreadCount(count - conversation.unReadNum);
                        EventBusHelper.postCustomEvent(new CustomEvent<>(-65453));
                    }
                }
                // The view is notified on success whether or not anything was unread.
                if (view != null) {
                    view.onActionDone(position);
                }
            }
        });
    }

    /**
     * 请求助手消息列表，结果不做处理
     *
     * @param conversationId 会话id
     */
    private void loadAssistant(int conversationId) {
        // Only called after a successful mark-read of an entry that had unread messages.
        KkApiClient.getInstance().getIMAssistant(10, 1, conversationId, new ResponseCallback<IMAssistantBean>() {
            @Override
            public void onError(long l, String s) {
            }

            @Override
            public void onSuccess(IMAssistantBean assistantBean) {
            }
        });
    }

    public void setView(ConversationListView view) {
        this.view = view;
    }
}
