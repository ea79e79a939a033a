/*
 * Presents an ImChatPanel, built in the constructor for one conversation id and type, as
 * PopupContent that asks for the full window size, zero offsets and a transparent background. Most
 * public methods forward straight to a single panel call, so the host activity drives the panel
 * through this object. The activity sets the state listener before getView, forwards activity
 * results, pause and resume, and calls release when it is destroyed.
 */
package com.galmeto.meshow.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.galmeto.bangim.app.common.view.ChatStateListener;
import com.galmeto.bangim.app.common.view.OptionsPopup;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.tencent.imsdk.TIMConversationType;

public class ImDetailPopup implements PopupContent {

    protected ImChatPanel chatLayout;
    protected ChatStateListener listener;

    private Context context;

    /**
     * Builds the panel with auto-scroll on and the given dismiss listener; the second constructor
     * does the same without the listener.
     */
    public ImDetailPopup(String identify, Context context, TIMConversationType type, ImChatPanel.ImDismissListener dismissListener) {
        this.context = context;
        chatLayout = new ImChatPanel(context, identify, type);
        chatLayout.setDismissListener(dismissListener);
        chatLayout.setAutoScroll(true);
    }
    
    /**
     * new Handler() binds to the calling thread's Looper, so release must be called on a thread
     * that has one, such as the main thread; the close then runs on that thread after the caller
     * may already be gone.
     */
    @Override
    public void release() {
        // 延时100ms后关闭聊天面板
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chatLayout.closeChatPanel();
            }
        },100);
    }

    public void setPopupCallback(OptionsPopup.OptionsListener popupCallback) {}

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }
    
    /**
     * Clears the panel's messages; the activity's settings menu calls this for its clear-messages
     * action.
     */
    public void stopChat() {
        chatLayout.clearMessages();
    }

    /**
     * Only hides the keyboard; the activity calls it just before showing the settings menu.
     */
    public void startChat() {
        chatLayout.hideKeyboard();
    }

    public void refreshHistory() {
        NullSafe.ifPresent(chatLayout, pop -> pop.hideRootView());
    }

    public void loadMore() {
        NullSafe.ifPresent(chatLayout, pop -> pop.hideRightButton());
    }

    @Override
    public Drawable getBackground() {
        return ResourceUtil.getDrawable(R.drawable.kk_bg_transparent);
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public View getView() {
        // The listener is pushed to the panel on every call, so setListener must come before
        // getView for the panel to receive it; initViews in the activity keeps that order.
        chatLayout.setPendingCallback(listener);
        return chatLayout.getRootView();
    }

    @Override
    public boolean isTouchable() {
        return false;
    }

    @Override
    public int getMaxPopHeight() {
        return 0;
    }

    @Override
    public int getHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (chatLayout != null) {
            chatLayout.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void setSelected(boolean pressed, int pressedIndex) {
        if (chatLayout != null) {
            chatLayout.onDelayedTouchEnd(pressed, pressedIndex);
        }
    }



    public void refreshView() {
        // Dismisses whatever the panel has shown; the activity calls this on each resume.
        NullSafe.ifPresent(chatLayout, pop -> pop.dismissIfShown());
    }

    public void setChatType(ImChatPopup.PageType mode) {
        chatLayout.applyPageType(mode);
    }

    public void pauseChat() {
        // Reloads the panel's messages; the activity calls this from onPause.
        chatLayout.reloadMessages();
    }

    public void setListener(ChatStateListener listener) {
        this.listener = listener;
    }

    public void setActionListener(ImChatPanel.ImActionListener actionListener) {
        chatLayout.setActionListener(actionListener);
    }

    public void setNameCardVisible(boolean isVisible) {
        // The settings menu's show-name-card flag becomes a system tip on the panel.
        chatLayout.addSystemTip(isVisible);
    }

    public ImDetailPopup(String identify, Context context, TIMConversationType type) {
        this.context = context;
        chatLayout = new ImChatPanel(context, identify, type);
        chatLayout.setAutoScroll(true);
    }
}
