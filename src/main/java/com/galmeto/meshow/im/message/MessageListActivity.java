/*
 * Uses a ConversationListView built over this window's decor view as the whole screen and forwards
 * the activity's lifecycle to it. Conversations are reloaded on every resume, results of started
 * screens are handed on, and the view is destroyed before the activity itself.
 */
package com.galmeto.meshow.im.message;

import android.content.Intent;
import android.os.Bundle;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.meshow.im.ConversationListView;
import com.galmeto.meshow.im.ImChatPopup;

/**
 * The private messages screen that a message notification opens: the conversation list, whose
 * chats open over this screen.
 */
public class MessageListActivity extends BaseActivity {

    private ConversationListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ConversationListView(this, getWindow().getDecorView(), null, new ImChatPopup.PopConfig());
        setContentView(listView.getRootView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made in a chat opened over this screen.
        listView.reloadConversations();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        listView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        listView.destroy();
        super.onDestroy();
    }
}
