package com.galmeto.meshow.im.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.galmeto.bangim.im.manager.ConversationManager;
import com.galmeto.future.R;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.im.ImChatPopup;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.im.activity.IMAssistantActivity;
import com.galmeto.meshow.im.activity.IMStrangerActivity;
import com.galmeto.meshow.im.adapter.ConversationAdapter;
import com.galmeto.meshow.im.bean.IMConversationItem;
import com.galmeto.meshow.im.group3.ConversationListPresenter;
import com.galmeto.meshow.im.group4.MessageListView;
import com.galmeto.meshow.main.friends.FriendsListActivity;
import com.galmeto.meshow.main.more.ImSettingActivity;
import com.galmeto.meshow.news.MessageNotification;
import com.galmeto.meshow.room.util.RoomTextUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The message tab: MessageListView shows the list that ConversationListPresenter builds. A row
 * opens its chat (type 0), the stranger list (1), its notice box (2, 5, 6, 7), its assistant (3,
 * 4) or the group chat (8); a long press asks, then deletes the chat or clears the box. The
 * friend button opens the friends to chat with, the setting button the private message settings,
 * whose answer (request 16) the presenter stores. The list is loaded again when the main screen
 * has loaded the conversations after a message arrived (event -65451).
 */
public class ConversationPresenter implements MessageListView.MessageListener, ConversationListPresenter.ConversationListView {

    private final View rootView;
    private final Context context;
    private final MessageListView listView;
    private final ConversationListPresenter listPresenter;

    public ConversationPresenter(View rootView, Context context) {
        this.rootView = rootView;
        this.context = context;
        listView = new MessageListView(context, rootView);
        listView.setListener(this);
        listPresenter = new ConversationListPresenter(context);
        listPresenter.setView(this);
        EventBusHelper.register(this);
    }

    /** Tells the unread listeners (the tab's badge) the current count. */
    public void requestUnreadRefresh() {
        NullSafe.ifPresent(ConversationManager.getInstance(), ConversationManager::notifyUnreadChanged);
    }

    public void onResume() {
        listPresenter.loadSysMsgSituation();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        listPresenter.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        EventBusHelper.unregister(this);
        listPresenter.detach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        if (event.type == -65451) {
            listPresenter.loadSysMsgSituation();
        }
    }

    @Override
    public void onConversationsShown(List<IMConversationItem> conversations) {
        listView.setMessages(conversations);
    }

    @Override
    public void onActionDone(int position) {
        listView.removeItem(position);
    }

    @Override
    public void onFriendClick() {
        Intent intent = new Intent(context, FriendsListActivity.class);
        intent.putExtra("action", 1);
        context.startActivity(intent);
    }

    @Override
    public void onSettingClick() {
        // Started from the tab's fragment, so that its answer comes back to onActivityResult.
        FragmentManager.findFragment(rootView).startActivityForResult(new Intent(context, ImSettingActivity.class), 16);
    }

    @Override
    public void onRefresh() {
        listPresenter.loadSysMsgSituation();
    }

    @Override
    public void onItemClick(ConversationAdapter adapter, View view, int p) {
        IMConversationItem item = adapter.getItem(p);
        if (item == null || item.getConversation() == null) return;
        switch (item.getItemType()) {
            case 0:
                MeshowIMDetailActivity.start(context, item.getConversation().identify, ImChatPopup.PageType.NEWS, false);
                break;
            case 1:
                context.startActivity(new Intent(context, IMStrangerActivity.class));
                break;
            case 3:
            case 4:
                Intent assistant = new Intent(context, IMAssistantActivity.class);
                assistant.putExtra("type", item.getConversationId());
                context.startActivity(assistant);
                break;
            case 8:
                RoomTextUtil.openGroupChat(context, item.getConversation().identify);
                break;
            default:
                Intent box = new Intent(context, MessageNotification.class);
                box.putExtra("msgType", item.getConversationId());
                context.startActivity(box);
                break;
        }
    }

    @Override
    public void onItemLongClick(ConversationAdapter adapter, View view, int p) {
        IMConversationItem item = adapter.getItem(p);
        // The stranger row stands for a list and is not removed.
        if (item == null || item.getItemType() == 1 || !AppUtil.isActivityAlive(context)) return;
        AppUtil.createMaterialDialog(context, null, context.getString(R.string.kk_remove_from_list_sure),
                context.getString(R.string.kk_Confirm_), (dialog, which) -> listPresenter.onItemClick(item, p),
                context.getString(R.string.kk_Cancel_), (dialog, which) -> dialog.dismiss(), true, false).show();
    }
}
