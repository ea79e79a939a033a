/*
 * Shows the user's IM conversations inside a popup and opens chats from them. reloadConversations
 * refreshes the header, then asks ChatManager for conversations. refreshConversations sorts each
 * conversation into an adapter row by its category and posts the list to the main-looper handler,
 * where prepareList removes stranger rows and the current user's row, adds one stranger aggregate
 * row and sorts. Clicking a row or the header calls openChat, which hides the list after 200 ms
 * and shows an ImDetailPopup in popupMenu. onChatClosed dismisses that popup, reloads the list and
 * shows it again; destroy undoes the event-bus registration made in the constructor.
 */
package com.galmeto.meshow.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.bangim.app.common.view.ChatStateListener;
import com.galmeto.bangim.app.common.view.OptionsPopup;
import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.bangim.core.user.ChatManager;
import com.galmeto.bangim.frame.model.ConversationBase;
import com.galmeto.bangim.frame.model.ConversationBean;
import com.galmeto.bangim.frame.model.ConversationCategory;
import com.galmeto.bangim.frame.model.MessageConverter;
import com.galmeto.bangim.frame.model.MessageListAllBean;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.room.chat.listener.ChatListener;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.meshow.im.conversation.ConversationItem;
import com.galmeto.meshow.im.conversation.ConversationListAdapter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.galmeto.meshow.room.poplayout.PopupWindowController;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationListView {

    private LinearLayout rootView;
    private ImageView rightButton;
    /**
     * Hosts the chat window built by openChat; onChatClosed dismisses it and isPopupShowing
     * reports its state.
     */
    private PopupLayer popupMenu;
    private RecyclerView recyclerView;
    private ConversationListAdapter adapter;

    private Context context;
    private View anchorView;

    /**
     * Told through onClosed whenever onChatClosed runs, before the popup is dismissed.
     */
    private ChatStateListener chatStateListener;
    /**
     * Receives onChatStateChanged(true) from the callback given to each new ImDetailPopup.
     */
    private ChatStateListener unreadListener;

    private ImDataObserver userInfoProvider;
    //主播信息
    private LiveRoomInfo currentUser;
    //显示在当前主播条目
    private View headerView;
    private ImageView avatarView;
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private TextView countView;
    /**
     * Badges for the header's unread count: smallBadge up to 9 and largeBadge above that. Both are
     * created once, when the header is first inflated.
     */
    private Drawable smallBadge;
    private Drawable largeBadge;

    /**
     * refreshConversations replaces this list rather than clearing it, so a list already posted to
     * the adapter is never changed by a later refresh.
     */
    private List<ConversationItem> items;
    /**
     * Refilled on every refresh with the stranger conversations. Only its first entry feeds the
     * single stranger aggregate row.
     */
    private List<MessageListAllBean> strangerMessages;

    private Handler handler;

    /**
     * When options.flag is true, initTitleBar leaves the title bar untouched.
     */
    private ImChatPopup.PopConfig options;
    /**
     * The chat popup that is currently open. onActivityResult, onPanelChanged and the event
     * handler forward to it, and a non-big close sets it back to null.
     */
    private ImDetailPopup chatWindow;
    /**
     * Profile fetched by loadTargetUser and handed to the settings popup. It stays null until the
     * request succeeds.
     */
    private RoomRank targetUser;

    /**
     * Registers on the event bus before building views and creates handler on the context's main
     * looper, so every Runnable posted to it runs on the UI thread.
     */
    public ConversationListView(Context context, View anchorView, ImDataObserver.ImObserverListener listener, ImChatPopup.PopConfig options) {
        this.popupMenu = new PopupWindowController(anchorView);
        popupMenu.setReportPage(null, "190", context);
        popupMenu.setPopGravity(48);
        this.context = context;
        this.anchorView = anchorView;
        this.options = options;
        EventBusHelper.register(this);
        initViews();
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Builds the rows on the calling thread and applies them to the adapter only through handler.
     */
    private void refreshConversations(List<ConversationBean> conversations) {
        // Returns early once destroy has set adapter to null, so a late ChatManager callback does
        // nothing.
        if (items == null || adapter == null) return;
        items = new ArrayList<>();
        // Cleared so that the stranger aggregate reflects only this batch.
        NullSafe.ifPresent(strangerMessages, List::clear);
        final List<ConversationItem> newItems = items;
        // Covers both the error and the empty callbacks of reloadConversations, which pass null.
        // The adapter is emptied.
        if (conversations == null || conversations.isEmpty()) {
            handler.post(() -> adapter.setNewData(newItems));
            return;
        }
        ConversationCategory.CategoryType category;
        ConversationBean baseConversation;
        for (int i = 0; i < conversations.size(); i++) {
            category = conversations.get(i).getCategory();
            int count;
            // Each category gets a count: Topping 0, Friends 1, Stranger 2, Group 4, any other
            // category 1. The count becomes the second argument of the item.
            switch (category) {
                // 置顶会话
                case Topping:
                    count = 0;
                    break;
                // 好友会话
                case Friends:
                    count = 1;
                    break;
                // 陌生人会话
                case Stranger:
                    count = 2;
                    break;
                // 群
                case Group:
                    count = 4;
                    break;
                // 其他普通会话
                default:
                    count = 1;
                    break;
            }
            baseConversation = conversations.get(i);

            // Row types are 2 for Topping and Friends, 3 for Stranger and 4 for Group. Other
            // categories get a count but no row. For example, Friends, Stranger and one other
            // category give two rows (types 2 and 3) and one strangerMessages entry.
            if (category == ConversationCategory.CategoryType.Topping || category == ConversationCategory.CategoryType.Friends) {

                items.add(new ConversationItem(baseConversation, count, 2));

            } else if (category == ConversationCategory.CategoryType.Stranger) {
                strangerMessages.add(new MessageListAllBean(baseConversation, count));
                items.add(new ConversationItem(baseConversation, count, 3));

            } else if (category == ConversationCategory.CategoryType.Group) {
                items.add(new ConversationItem(baseConversation, count, 4));
            }
        }
        // prepareList runs here, on the main looper, so it reads currentUser and strangerMessages
        // as they are when the Runnable executes, not when it was posted.
        handler.post(() -> {
            BaseQuickAdapter adapter = this.adapter;
            List<ConversationItem> items = newItems;
            prepareList(items);
            adapter.setNewData(items);
        });
    }

    // 显示头部当前主播会话的最后一条消息
    private void showLastMessage(ConversationBean messageBean) {
        // Shows nothing unless the header has been inflated and both the bean and currentUser
        // exist.
        if (headerView != null && messageBean != null && currentUser != null) {
            if (!AppUtil.isActivityAlive(context)) return;
            AvatarImageLoader.loadGenderAvatar(context, currentUser.getGender(), 0, currentUser.getPortraitUrl(), avatarView);
            titleView.setText(currentUser.getNickName());
            contentView.setText(messageBean.getSummary());
            contentView.setTextColor(messageBean.getSummaryColor());
            // Examples: 0 unread hides the badge; 5 shows "5" on the small badge; 42 shows "42" on
            // the large one; 150 shows "99+" on the large one.
            int unreadNum = messageBean.getUnreadNum();
            countView.setVisibility(unreadNum == 0 ? View.GONE : View.VISIBLE);
            countView.setBackground(unreadNum > 9 ? largeBadge : smallBadge);
            countView.setText(unreadNum > 99 ? "99+" : String.valueOf(unreadNum));
        }
    }

    // 删除会话弹框
    private void confirmRemove(long userId, final int position) {
        // Asks for confirmation. On confirm, ChatManager deletes the C2C conversation, and its
        // callback removes the row at the position captured at long-click time.
        if (!AppUtil.isActivityAlive(context)) return;
        AppUtil.createMaterialDialog(context, null,
                context.getString(R.string.kk_remove_from_list_sure),
                context.getString(R.string.kk_Confirm_), ((dialog, which) -> {
                    ChatManager.getInstance().deleteConversation(context, BadgeDrawables.toUserIdentifier(userId), () -> {
                        if (handler != null) {
                            handler.post(() -> {
                                // Skips the removal when the adapter has been destroyed or no row
                                // is left at that index.
                                if (adapter != null && adapter.getItem(position) != null) {
                                    adapter.remove(position);
                                }
                            });
                        }
                    });
                }),
                context.getString(R.string.kk_Cancel_), ((dialog, which) -> dialog.dismiss()), true, false).show();
    }

    // 刷新头部
    private void refreshHeader() {
        // Skips the header when there is no current user, when the current user is the logged-in
        // user, or after destroy.
        if (currentUser == null || currentUser.getUserId() == CommonSetting.getInstance().getUserId() || adapter == null) return;
        // The header is inflated and added to the adapter only once. Later calls only refresh its
        // content.
        if (headerView == null) {
            headerView = LayoutInflater.from(context).inflate(R.layout.kk_item_room_msssage_list_custom, null);
            if (headerView == null) return;
            smallBadge = BadgeDrawables.getBadgeBackground(true);
            largeBadge = BadgeDrawables.getBadgeBackground(false);
            adapter.addHeaderView(headerView);
            avatarView = headerView.findViewById(R.id.kk_item_msg_list_custom_avatar);
            titleView = headerView.findViewById(R.id.kk_item_msg_list_custom_title);
            contentView = headerView.findViewById(R.id.kk_item_msg_list_custom_content);
            timeView = headerView.findViewById(R.id.kk_item_msg_list_custom_time);
            countView = headerView.findViewById(R.id.kk_item_msg_list_custom_count);
            View layout = headerView.findViewById(R.id.kk_item_msg_list_custom_layout);
            layout.setBackgroundColor(ResourceUtil.getColor(R.color.kk_fffeec));
            contentView.setTextColor(ResourceUtil.getColor(R.color.kk_ffffff));
            // Clicking the header opens a C2C chat with currentUser, the same as clicking a
            // regular row.
            headerView.setOnClickListener(v -> {
                openChat(currentUser.getUserId(), new ImChatPopup.PopOptions(), TIMConversationType.C2C);
                EventReporter.trackWithValue("192", "19202", BadgeDrawables.toUserIdentifier(currentUser.getUserId()));
            });
        }
        // Reads the local C2C conversation with currentUser to find its last message.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C,
                BadgeDrawables.toUserIdentifier(currentUser.getUserId()));
        if (conversation != null) {
            TIMMessage message = conversation.getLastMsg();
            // With no message yet, a placeholder bean whose summary is a fixed prompt string is
            // shown instead.
            if (message == null) {
                ConversationBean defth = new ConversationBean(TIMManager.getInstance().getConversation(TIMConversationType.C2C,
                        BadgeDrawables.toUserIdentifier(currentUser.getUserId()))) {
                    @Override
                    public CharSequence getSummary() {
                        return ResourceUtil.getString(R.string.kk_room_chat_to_actor);
                    }
                };
                defth.setPeer(BadgeDrawables.toUserIdentifier(currentUser.getUserId()));
                showLastMessage(defth);
            } else {
                ConversationBean last = new ConversationBean(message.getConversation());
                last.setLastMessage(MessageConverter.convert(message));
                // The SDK's unread count is narrowed to int for the bean.
                last.setUnreadNum((int) conversation.getUnreadMessageNum());
                showLastMessage(last);
            }
        }
    }

    // 置顶 > 非置顶，同为置顶视为相等，同为非置顶则按时间倒序
    private static int compareConversations(ConversationItem o1, ConversationItem o2) {
        if (o1.conversation == null || o2.conversation == null) {
            return 0;
        }
        if (o1.conversation.isTop() && o2.conversation.isTop()) {
            return 0;
        }
        if (o1.conversation.isTop() && !o2.conversation.isTop()) {
            return -1;
        }
        if (!o1.conversation.isTop() && o2.conversation.isTop()) {
            return 1;
        }
        if (o1.conversation.getTimestamp() == o2.conversation.getTimestamp()) {
            return 0;
        }
        return o1.conversation.getTimestamp() < o2.conversation.getTimestamp() ? 1 : -1;
    }

    /**
     * 移除陌生人条目和当前主播的会话，添加陌生人聚合条目，并排序
     */
    private List<ConversationItem> prepareList(List<ConversationItem> items) {
        Iterator<ConversationItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            ConversationItem item = iterator.next();
            // Null items and items without a conversation are kept untouched.
            if (item == null || item.conversation == null) continue;
            // With no anchor set, only stranger rows are removed.
            if (currentUser == null && item.getItemType() != 3) continue;
            // When currentUser is set, stranger rows are dropped, and so is the row whose peer
            // parses to currentUser's id, since the header already shows that conversation.
            if (item.getItemType() == 3
                    || currentUser.getUserId() == BadgeDrawables.parseUserId(item.conversation.getPeer())) {
                iterator.remove();
            }
        }

        if (strangerMessages != null && !strangerMessages.isEmpty()) {
            // Adds one aggregate row of type 3 built from the first stranger conversation, with
            // count 1. Sorting happens afterwards, so the aggregate is placed by its time and top
            // state.
            items.add(new ConversationItem(strangerMessages.get(0).conversation, 1, 3));
        }
        sortConversations(items);
        return items;
    }

    /**
     * The right button is wired for clicks but stays hidden, and the back button is hidden.
     */
    private void initTitleBar(View root) {
        if (options.flag) return;
        View bar = root.findViewById(R.id.title_bar);
        bar.setVisibility(View.VISIBLE);
        TextView titleText = bar.findViewById(R.id.kk_title_text);
        titleText.setTextColor(context.getResources().getColor(R.color.kk_535353));
        titleText.setText(R.string.kk_im_msg);
        bar.findViewById(R.id.back_btn).setVisibility(View.GONE);
        rightButton = bar.findViewById(R.id.right_bt);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instrumentation enter and exit calls wrap the handler. The handler calls an
                // empty method and reports two events.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onRightButtonClick();
                EventReporter.report(context,"190", "19009");
                EventReporter.report(context,"190", "19010");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void loadTargetUser(long userId) {
        // The profile arrives asynchronously. targetUser is cleared first, and only a successful
        // result sets it. The settings popup uses whatever value is present when it opens.
        targetUser = null;
        RequestDispatcher.getInstance().submit(new UserInfoRequest(context, userId, true, (result) -> {
            if (result.isSuccess()) {
                targetUser = result.profile;
            }
        }));
    }

    // 注册 Recyclerview 的 点击删除事件
    private void initViews() {
        // Inflates a fresh root on each call. The adapter, the lists and the listeners are created
        // only while recyclerView is still null.
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.kk_meshow_im, null);
        initTitleBar(rootView);

        if (recyclerView == null) {
            items = new ArrayList<>();
            strangerMessages = new ArrayList<>();
            recyclerView = rootView.findViewById(R.id.kk_room_im_rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            adapter = new ConversationListAdapter(null);
            // Lets the header row stay visible while the adapter shows its empty view.
            adapter.setHeaderAndEmpty(true);
            recyclerView.setAdapter(adapter);
            // 注册 Recyclerview 的 item 点击事件
            ResourceUtil.getDrawable(R.drawable.kk_base_im_send_fail);

            // The peer is parsed as a user id before the switch. Group rows parse it again as a
            // group id.
            adapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
                if (this.adapter.getData().isEmpty()) return;
                ConversationItem item = (ConversationItem) this.adapter.getItem(position);
                if (item == null || item.conversation == null) return;
                int type = item.getItemType();
                long userId = BadgeDrawables.parseUserId(item.conversation.getPeer());
                switch (type) {
                    // 通用
                    default:
                        openChat(userId, new ImChatPopup.PopOptions(), TIMConversationType.C2C);
                        EventReporter.trackWithValue("192", "19202", BadgeDrawables.toUserIdentifier(userId));
                        break;
                    // 聚合所有陌生人
                    case 3:
                        // Opens the stranger activity by class name, but only when a current user
                        // is set and differs from the logged-in user.
                        if (currentUser == null || currentUser.getUserId() == CommonSetting.getInstance().getUserId()) return;
                        AppUtil.startActivityByName(context, "com.galmeto.meshow.im.activity.IMStrangerActivity");
                        break;
                    case 4:
                        if (item.conversation != null) {
                            openChat(BadgeDrawables.parseGroupId(item.conversation.getPeer()), new ImChatPopup.PopOptions(), TIMConversationType.Group);
                        }
                        break;
                }
            });

            adapter.setOnItemLongClickListener((BaseQuickAdapter adapter, View view, int position) -> {
                if (this.adapter.getData().isEmpty()) return false;
                ConversationItem item = (ConversationItem) this.adapter.getItem(position);
                if (item == null) return false;
                ConversationBase base = item.conversation;
                int type = item.getItemType();
                // The stranger aggregate row cannot be deleted. The long click is reported as
                // consumed only when the delete dialog is offered.
                if (base == null || type == 3) return false;
                long userId = BadgeDrawables.parseUserId(base.getPeer());
                confirmRemove(userId, position);
                return true;
            });
        }
    }

    /**
     * Forwards activity results to the open chat window, if there is one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (chatWindow != null) {
            chatWindow.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passes panel selection and height to the open chat window.
     */
    public void onPanelChanged(boolean selected, int height) {
        if (chatWindow != null) {
            chatWindow.setSelected(selected, height);
        }
    }

    /**
     * The header refreshes synchronously. Every outcome of the conversation load goes through
     * refreshConversations, and both error and empty clear the list.
     */
    public void reloadConversations() {
        refreshHeader();
        ChatManager.getInstance().loadConversations(new ChatListener() {
            @Override
            public void onError(long error, String message) {
                refreshConversations(null);
            }

            @Override
            public void onSuccess(List<ConversationBean> list) {
                refreshConversations(list);
            }

            @Override
            public void isEmpty() {
                refreshConversations(null);
            }
        });
    }

    public void setChatStateListener(ChatStateListener chatStateListener) {
        this.chatStateListener = chatStateListener;
    }

    public void setUnreadListener(ChatStateListener unreadListener) {
        this.unreadListener = unreadListener;
    }

    /**
     * Does not refresh the view. The next reloadConversations uses the new user for the header and
     * for row filtering.
     */
    public void setCurrentUser(LiveRoomInfo currentUser) {
        this.currentUser = currentUser;
        if (userInfoProvider != null) {
            userInfoProvider.bind(currentUser);
        }
    }

    public void onVisible() {
    }

    /**
     * For C2C chats the profile request starts first. A new ImDetailPopup replaces chatWindow, is
     * wired to the listeners and is shown at the bottom in popupMenu. The list itself is hidden
     * 200 ms later.
     */
    public void openChat(long targetId, ImChatPopup.PopOptions chatOptions, TIMConversationType chatType) {
        if (chatType == TIMConversationType.C2C) {
            loadTargetUser(targetId);
        }
        // 延迟200毫秒隐藏列表
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootView != null) {
                    rootView.setVisibility(View.GONE);
                }
            }
        }, 200);

        // The session id comes from the user identifier for C2C chats and from the group
        // identifier otherwise.
        String sessionId = chatType == TIMConversationType.C2C ? BadgeDrawables.toUserIdentifier(targetId) : BadgeDrawables.toGroupIdentifier(targetId);
        chatWindow = new ImDetailPopup(sessionId, context, chatType, ()->{
            if (unreadListener != null) {
                unreadListener.onChatStateChanged(true);
            }
        });

        chatWindow.setChatType(chatOptions.pageType);
        chatWindow.setListener(new ChatStateListener() {
            @Override
            public void onChatStateChanged(boolean isBigShow) {
                onChatClosed(isBigShow);
            }
        });
        // 会话设置变化后刷新会话列表
        chatWindow.setPopupCallback(new OptionsPopup.OptionsListener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onBlackChanged(boolean isUnBlackUser) {
                reloadConversations();
            }

            @Override
            public void onAttentionChanged(boolean isUnAttentionUser) {
                reloadConversations();
            }
        });

        // Settings open in a second popup controller over anchorView. They receive targetUser as
        // it stands at that moment, which is null if the profile has not arrived. startChat is
        // called before the popup shows, and stopChat when the settings are hidden.
        chatWindow.setActionListener(new ImChatPanel.ImActionListener() {
            @Override
            public void onSettingClick() {
                // 设置
                PopupWindowController pop = new PopupWindowController(anchorView);
                pop.setReportPage(null, "191", context);

                OptionsPopup setting = new ImSettingPopup(context, BadgeDrawables.toUserIdentifier(targetId), targetUser);
                setting.setAllowSend(chatOptions.allowSend);
                chatWindow.startChat();
                setting.setActionListener(new OptionsPopup.ActionListener() {
                    @Override
                    public void onCloseClick() {
                        pop.dismiss();
                    }

                    @Override
                    public void onBlackChanged(boolean blackStatus) {
                        chatWindow.setNameCardVisible(blackStatus);
                    }

                    @Override
                    public void onSettingHidden() {
                        chatWindow.stopChat();
                    }

                    @Override
                    public void onReport(RoomRank t) {
                        // The report activity is looked up by class name. If that class is absent,
                        // the stack trace is printed and nothing opens.
                        try {
                            Intent reportIntent = new Intent(context, Class.forName("com.galmeto.meshow.userreport.UserReport"));
                            reportIntent.putExtra("com.galmeto.meshow.room.UserReport.reportTag", 4);
                            reportIntent.putExtra("com.galmeto.meshow.room.UserReport.toUserId", t.getUserId());
                            reportIntent.putExtra("com.galmeto.meshow.room.UserReport.toUserName", t.getNickName());
                            context.startActivity(reportIntent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onOpenRoom(Context context, RoomRank targetUser) {
                        // 跳转房间
                        AppUtil.openRoomFromInfo(context, targetUser, true, false);
                    }
                });
                pop.setContent(setting);
                pop.show(80);
            }

            @Override
            public void onGroupSettingClick() {
                AppUtil.openGroupSetting(context);
            }
        });

        popupMenu.setContent(chatWindow);
        popupMenu.show(Gravity.BOTTOM);
    }

    public void sortConversations(List<ConversationItem> copy) {
        if (copy == null) return;
        // Any exception thrown while sorting is printed, and the list keeps whatever order the
        // sort had reached.
        try {
            Collections.sort(copy, (ConversationItem o1, ConversationItem o2) -> compareConversations(o1, o2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always notifies the listener and dismisses the popup. A big-show close stops there, keeping
     * chatWindow and leaving the list hidden. Otherwise the list reloads, becomes visible on the
     * main looper and chatWindow is cleared.
     */
    public void onChatClosed(boolean isBigShow) {
        if (chatStateListener != null) {
            chatStateListener.onClosed(isBigShow);
        }
        popupMenu.dismiss();
        if (isBigShow) return;
        reloadConversations();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rootView != null) {
                    rootView.setVisibility(View.VISIBLE);
                }
            }
        });
        chatWindow = null;
    }

    /**
     * Nulling adapter makes refreshConversations, refreshHeader and the delete callback return
     * without effect. Removing all callbacks also cancels a pending delayed hide from openChat.
     */
    public void destroy() {
        EventBusHelper.unregister(this);
        NullSafe.ifPresent(adapter, (adapter) -> {
            adapter.setNewData(null);
            this.adapter = null;
        });
        NullSafe.ifPresent(handler, (handler) -> {
            handler.removeCallbacksAndMessages(null);
        });
    }

    public View getRootView() {
        return rootView;
    }

    private void onRightButtonClick() {
    }

    /**
     * Delivered on the main thread and ignored once the activity is gone. One event type reloads
     * the open chat's history, one reloads the list, and one closes the chat as a non-big close.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        if (!AppUtil.isActivityAlive(context)) return;
        switch (event.type) {
            case -65422:
                NullSafe.ifPresent(chatWindow, (panel -> {
                    chatWindow.loadMore();
                    chatWindow.refreshHistory();
                }));
                break;
            case -65451:
                reloadConversations();
                break;
            case -65431:
                onChatClosed(false);
                break;
        }
    }

    public boolean isPopupShowing() {
        return popupMenu.isShowing();
    }
}
