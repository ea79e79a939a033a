/*
 * Lists stranger conversations. The server supplies the ids of stranger sessions, the local IM SDK
 * supplies each one's last message and unread count, and the rows are shown newest first. Loading
 * runs on every onResume and whenever MessageEvent notifies this observer with a message, so the
 * list follows new traffic while the screen is alive. Tapping a row opens the chat and clears its
 * unread badge locally. A long press asks to remove the conversation, which is deleted on the
 * server first and only then from the adapter, StrangerManager and the SDK's local store.
 */
package com.galmeto.meshow.im.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.bangim.core.im.parser.GetPrivateSessionDeleteParser;
import com.galmeto.bangim.logic.im.data.StrangerManager;
import com.galmeto.bangim.logic.im.event.MessageEvent;
import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.bangim.frame.model.ChatMessage;
import com.galmeto.bangim.frame.model.ConversationBean;
import com.galmeto.bangim.frame.model.MessageConverter;
import com.galmeto.bangim.frame.model.ConversationCategory;
import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.okhttp.bean.TopPrivateSessionList;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.TryCatchLinearLayoutManager;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.im.adapter.SimpleConversationAdapter;
import com.galmeto.meshow.im.bean.IMConversationBean;
import com.galmeto.meshow.im.bean.IMConversationItem;
import com.galmeto.meshow.im.ImChatPopup;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@NBSInstrumented
public class IMStrangerActivity extends BaseActivity implements Observer {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AnimProgressBar loadingBar;
    private SimpleConversationAdapter adapter;

    /**
     * The backing list is handed to the adapter; showConversations clears and refills it in place
     * on each load.
     */
    private List<IMConversationItem> conversations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(IMStrangerActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_message_stranger);
        // Registered here and removed in onDestroy; in between, update can trigger reloads.
        MessageEvent.getInstance().addObserver(this);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageEvent.getInstance().deleteObserver(this);
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(IMStrangerActivity.class.getName());
        super.onResume();
        // Reloads on each resume, so returning from a chat refreshes unread counts and order.
        loadConversations();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    private void initView() {
        initTitleBar(getString(R.string.kk_message_stranger_title));
        conversations = new ArrayList<>();
        refreshLayout = findViewById(R.id.kk_msg_stranger_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        // The pull gesture is off; the refresh spinner is driven only from code, by retry and by
        // load results.
        refreshLayout.setEnabled(false);
        // Built in code, not from the layout, and set as the adapter's empty view, so it appears
        // only when there are no rows.
        loadingBar = new AnimProgressBar(this);
        recyclerView = findViewById(R.id.kk_msg_stranger_rv);
        recyclerView.setLayoutManager(new TryCatchLinearLayoutManager(this));
        adapter = new SimpleConversationAdapter(conversations);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(loadingBar);
        loadingBar.setRetryClickListener(v -> {
            refreshLayout.setRefreshing(true);
            loadingBar.showLoading();
            loadConversations();
        });
        refreshLayout.setOnRefreshListener(() -> loadConversations());
        adapter.setOnItemClickListener((adapter, view, position) -> {
            IMConversationItem item = this.adapter.getItem(position);
            if (item == null) {
                return;
            }
            IMConversationBean bean = item.getConversation();
            if (bean == null) {
                return;
            }
            MeshowIMDetailActivity.start(this, bean.identify, ImChatPopup.PageType.NEWS, false);
            // The unread count is cleared on the bean in place and the row is redrawn; the next
            // load replaces it with the SDK's count.
            bean.unReadNum = 0L;
            adapter.notifyItemChanged(position);
        });
        adapter.setOnItemLongClickListener((adapter, view, position) -> {
            IMConversationItem item = this.adapter.getItem(position);
            if (item == null) {
                return false;
            }
            IMConversationBean bean = item.getConversation();
            if (bean == null) {
                return false;
            }
            // The position is captured now; the row is looked up again by id after the server confirms the delete.
            // The long press is consumed, so the row's click does not open the chat behind the dialog.
            confirmRemoveConversation(bean.identify, position);
            return true;
        });
    }

    private void loadConversations() {
        KkApiClient.getInstance().getTopPrivateSessionList(new ResponseCallback<TopPrivateSessionList>() {
            @Override
            public void onError(long errCode, String msg) {
                // On error the existing rows stay and the empty view offers a retry.
                refreshLayout.setRefreshing(false);
                loadingBar.showRetry();
            }

            @Override
            public void onSuccess(TopPrivateSessionList bean) {
                List<ConversationCategory> list = new ArrayList<>();
                List<Long> strangerList = bean.strangerSessionList;
                if (strangerList != null && !strangerList.isEmpty()) {
                    // Each server id becomes a user identifier in the Stranger category; for
                    // example, three ids give three rows.
                    for (long id : strangerList) {
                        list.add(new ConversationCategory(BadgeDrawables.toUserIdentifier(id), ConversationCategory.CategoryType.Stranger));
                    }
                    LogUtil.log(TAG, "loadConversation strangerList size == " + bean.strangerSessionList.size());
                }
                // A null or empty id list leads to the empty state.
                if (list.isEmpty()) {
                    showEmptyState();
                    LogUtil.log(TAG, "loadConversation list isEmpty ");
                } else {
                    int size = list.size();
                    List<ConversationBean> result = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        ConversationCategory category = list.get(i);
                        // buildConversation reads local SDK data synchronously for each entry,
                        // inside the network callback.
                        result.add(buildConversation(category));
                    }
                    showConversations(result);
                }
            }
        });
    }

    private void showConversations(List<ConversationBean> list) {
        if (list == null || list.isEmpty()) {
            showEmptyState();
            return;
        }
        conversations.clear();
        for (ConversationBean bean : list) {
            if (bean == null) {
                continue;
            }
            // The fixed values 1 and -1 are the same for every row, and lastMessageTime is the
            // bean's timestamp multiplied by 1000.
            conversations.add(new IMConversationItem(1, -1, new IMConversationBean(
                    bean.getPeer(), bean.isOnline(), bean.getSummary().toString(), bean.getTimestamp() * 1000L, bean.getUnreadNum(), false)));
        }
        try {
            if (!conversations.isEmpty()) {
                // Returns -1 when o1 is later, so the newest comes first: times 5000 and 9000 sort
                // to 9000, 5000. Equal times return 0 and keep their order, since Collections.sort
                // is stable.
                Collections.sort(conversations, (o1, o2) -> {
                    final long date1 = o1.getConversation().lastMessageTime;
                    final long date2 = o2.getConversation().lastMessageTime;
                    if (date1 == date2) {
                        return 0;
                    } else if (date1 < date2) {
                        return 1;
                    } else {
                        return -1;
                    }
                });
            }
        } catch (IllegalArgumentException e) {
            // The exception is only printed; the list is still published in whatever order it has.
            e.printStackTrace();
        }
        refreshLayout.setRefreshing(false);
        // The same list instance is handed to the adapter again after it is refilled.
        adapter.setNewData(conversations);
    }

    private void showEmptyState() {
        // Clears the adapter and shows the no-data image, skipping any view that is not yet
        // created.
        NullSafe.ifPresent(refreshLayout, v -> refreshLayout.setRefreshing(false));
        NullSafe.ifPresent(adapter, v -> adapter.setNewData(null));
        NullSafe.ifPresent(loadingBar, v -> loadingBar.showNoDataImage());
    }

    private void confirmRemoveConversation(final String uid, final int position) {
        // No dialog is shown once the activity is no longer alive.
        if (!AppUtil.isActivityAlive(this)) {
            return;
        }
        AppUtil.createMaterialDialog(this, null, getString(R.string.kk_remove_from_list_sure), getString(com.galmeto.bangim.R.string.kk_Confirm_), (dialog, which) -> {
            // The adapter is changed inside runOnUiThread, whatever thread the result arrives on.
            // The row is found again by uid before removal, since the list may have been reloaded.
            deleteConversation(uid, () -> runOnUiThread(() -> {
                int current = -1;
                // The scan stops at the first index where getItem returns null, which marks the
                // end of the rows.
                for (int i = 0; adapter.getItem(i) != null; i++) {
                    IMConversationBean b = adapter.getItem(i).getConversation();
                    if (b != null && uid.equals(b.identify)) {
                        current = i;
                        break;
                    }
                }
                if (current >= 0) {
                    adapter.remove(current);
                    // After the removal, an item count of 1 switches the empty view to the no-data
                    // image.
                    if (adapter.getItemCount() == 1) {
                        NullSafe.ifPresent(loadingBar, v -> loadingBar.showNoDataImage());
                    }
                }
            }));
        }, getString(R.string.kk_Cancel_), (dialog, which) -> dialog.dismiss(), true, false).show();
    }


    /**
     * 拉取会话内容
     *
     * @param identifier 会话分类
     * @return 会话
     */
    private ConversationBean buildConversation(ConversationCategory identifier) {
        final String id = identifier.id;
        ConversationCategory.CategoryType type = identifier.type;
        // Group maps to a group conversation and every other category maps to C2C; this screen
        // builds only Stranger entries, so they are C2C.
        TIMConversationType timConversationType = type == ConversationCategory.CategoryType.Group
                ? TIMConversationType.Group
                : TIMConversationType.C2C;
        TIMConversation chatConversation = TIMManager.getInstance().getConversation(timConversationType, id);
        // The unread count is stored once in general and once more under its category.
        long unReadNumber = chatConversation.getUnreadMessageNum();
        StrangerManager.getInstance().setUnreadCount(id, unReadNumber);
        if (type == ConversationCategory.CategoryType.Stranger) {
            StrangerManager.getInstance().setStrangerUnreadCount(id, unReadNumber);
        }
        if (type == ConversationCategory.CategoryType.Group) {
            StrangerManager.getInstance().setGroupUnreadCount(id, unReadNumber);
        }
        // 最后一条消息
        final TIMMessage timMessage = chatConversation.getLastMsg();
        final ConversationBean bean;
        // With a last message, the bean is built from that message's conversation and carries the
        // message and the unread count; without one, it has only the id and category.
        if (timMessage != null) {
            ChatMessage msg = MessageConverter.convert(timMessage);
            bean = new ConversationBean(timMessage.getConversation());
            bean.setCategoryType(type);
            bean.setLastMessage(msg);
            // The long unread count is narrowed to int.
            bean.setUnreadNum((int) unReadNumber);
        } else {
            bean = new ConversationBean(identifier.id);
            bean.setCategoryType(type);
        }
        return bean;
    }

    /**
     * 删除会话
     *
     * @param uid      用户标识
     * @param callback 回调
     */
    public void deleteConversation(final String uid, final Action callback) {
        // The uid string is converted back to a numeric user id for the request.
        GetPrivateSessionDeleteParser parser = new GetPrivateSessionDeleteParser(BadgeDrawables.toUserId(uid), result -> {
            if (result.isSuccess()) {
                if (callback != null) {
                    // The callback runs before the local removals. The callback and both removals
                    // happen only on success, and on failure nothing changes.
                    callback.invoke();
                }
                StrangerManager.getInstance().removeConversation(uid);
                TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, uid);
            }
        });
        RequestDispatcher.getInstance().submit(parser);
    }


    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other observable are ignored, as is a null message.
        if (!(observable instanceof MessageEvent)) {
            return;
        }
        TIMMessage message = (TIMMessage) data;
        if (message == null) {
            return;
        }
        // Any incoming message reloads the whole list rather than updating a single row.
        loadConversations();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, IMStrangerActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(IMStrangerActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(IMStrangerActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(IMStrangerActivity.class.getName());
        super.onStop();
    }
}
