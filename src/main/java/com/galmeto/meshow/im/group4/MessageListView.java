/*
 * Drives the conversation list screen and themes its top bar. Conversations are shown sorted in a
 * pull-to-refresh list with an AnimProgressBar as the empty view. Refresh, retry, item click, long
 * click and the two top-bar buttons are forwarded to a MessageListener. The caller feeds results
 * back through setMessages and removes rows with removeItem, and can check isRefreshing before
 * starting another load.
 */
package com.galmeto.meshow.im.group4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.TryCatchLinearLayoutManager;
import com.galmeto.meshow.im.adapter.ConversationAdapter;
import com.galmeto.meshow.im.bean.IMConversationItem;
import com.galmeto.meshow.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListView {
    private Context context;
    private View rootView;
    private View statusBar;
    private View topBar;

    private RecyclerView recyclerView;
    private ConversationAdapter adapter;
    private AnimProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Package-visible so MessageFriendAction and MessageSettingAction can call it.
     */
    MessageListener listener;

    public MessageListView(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        new Handler(Looper.getMainLooper());
        initViews();
    }

    private void initViews() {
        statusBar = rootView.findViewById(R.id.kk_im_status_bar);
        topBar = rootView.findViewById(R.id.kk_frag_message_list_top);
        ThemeUtils.setHeaderLayout(topBar, statusBar, ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_white));
        refreshLayout = rootView.findViewById(R.id.kk_frag_message_refresh);
        refreshLayout.setColorSchemeColors(ThemeUtils.getThemeTabColor());
        refreshLayout.setOnRefreshListener(() -> NullSafe.ifPresent(listener, (lis) -> lis.onRefresh()));

        recyclerView = rootView.findViewById(R.id.kk_frag_message_rv);
        recyclerView.setLayoutManager(new TryCatchLinearLayoutManager(context));
        progressBar = new AnimProgressBar(context);
        // Starts with no data; rows arrive only through setMessages.
        adapter = new ConversationAdapter(null);
        adapter.setEmptyView(progressBar);
        recyclerView.setAdapter(adapter);
        // Retry hides the empty-view states and shows the pull spinner instead, so the load looks
        // like a normal refresh that setMessages will end.
        progressBar.setRetryClickListener(v -> {
            progressBar.hideAll();
            refreshLayout.setRefreshing(true);
            NullSafe.ifPresent(listener, (lis) -> lis.onRefresh());
        });

        // Listener callbacks receive this view's ConversationAdapter field, not the
        // BaseQuickAdapter parameter, so they get the concrete type.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                NullSafe.ifPresent(listener, (lis) -> lis.onItemClick(MessageListView.this.adapter, view, position));
            }
        });

        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                NullSafe.ifPresent(listener, (lis) -> lis.onItemLongClick(MessageListView.this.adapter, view, position));
                // The long press is consumed where it offers the delete dialog (every row but the
                // strangers'), so the row's click does not open the chat behind the dialog.
                IMConversationItem item = MessageListView.this.adapter.getItem(position);
                return item != null && item.getItemType() != 1;
            }
        });

        rootView.findViewById(R.id.kk_frag_message_list_friend).setOnClickListener(
                v -> {
                    NullSafe.ifPresent(listener, new MessageFriendAction(this));
                }
        );

        rootView.findViewById(R.id.kk_frag_message_list_setting).setOnClickListener(
                v -> {
                    NullSafe.ifPresent(listener, new MessageSettingAction(this));
                }
        );
    }

    /**
     * Returns false while the refresh layout has not been found.
     */
    public boolean isRefreshing() {
        return refreshLayout == null ? false : refreshLayout.isRefreshing();
    }

    /**
     * Removes the row at pos. When the adapter then reports a single remaining item, the no-data
     * image is shown.
     */
    public void removeItem(int pos) {
        NullSafe.ifPresent(adapter, (ignored) -> {
            adapter.remove(pos);
            if (adapter.getItemCount() == 1) {
                progressBar.showNoDataImage();
            }
        });
    }

    /**
     * Stops the spinner first. A non-empty list is sorted in place by its natural order, so the
     * caller's own list is reordered. A failed sort is logged and the list is shown unsorted. The
     * adapter gets a copy, or null for a null input, and the event with a fixed code is posted on
     * every call, empty or not.
     */
    public void setMessages(List<IMConversationItem> messageItems) {
        refreshLayout.setRefreshing(false);
        if (messageItems == null || messageItems.isEmpty()) {
            progressBar.showNoDataImage();
        } else {
            try {
                Collections.sort(messageItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ArrayList<IMConversationItem> newList = messageItems == null ? null : new ArrayList<>(messageItems);
        adapter.setNewData(newList);
        EventBusHelper.postCustomEvent(new CustomEvent<>(-65453));
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public interface MessageListener {
        void onFriendClick();

        void onSettingClick();

        void onRefresh();

        void onItemClick(ConversationAdapter adapter, View view, int p);

        void onItemLongClick(ConversationAdapter adapter, View view, int p);
    }
}
