/*
 * Supplies a ConversationListView as PopupContent for a PopupWindowController that is anchored at
 * the bottom of anchorView. Callers set the peer with setConversation or setUser, then call
 * prepare to create or reuse the list view and apply that peer, then show. hideAll dismisses the
 * window and destroys the list view, so prepare must run again before the next show. A chat close
 * flows from the list view's ChatStateListener to dismissing the window and then to
 * dismissCallback. config reaches the list view only when prepare constructs it, and options is
 * read by showC2C.
 */
package com.galmeto.meshow.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galmeto.bangim.app.common.view.ChatStateListener;
import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.PopupWindowController;
import com.tencent.imsdk.TIMConversationType;

public class ImChatPopup implements PopupContent, com.galmeto.meshow.im.ImDataObserver.ImObserverListener {
    protected Context context;
    protected View anchorView;
    protected ConversationListView chatPopup;
    protected ChatStateListener dismissCallback;

    public static class PopConfig {
        boolean flag = false;

        public PopConfig setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public PopConfig withIgnoredFlag(boolean flag) {
            return this;
        }

        boolean showTitle = true;
        boolean showBack = true;

        public PopConfig setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public PopConfig setShowBack(boolean showBack) {
            this.showBack = showBack;
            return this;
        }

    }

    public static class PopOptions {
        boolean allowSend = false;
        boolean allowInput = false;
        public PageType pageType = PageType.DEFAULT;

        boolean outsideTouchable = true;
        boolean focusable = false;

        public PopOptions setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public PopOptions setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopOptions setAllowInput(boolean allowInput) {
            this.allowInput = allowInput;
            return this;
        }

        public PopOptions setAllowSend(boolean allowSend) {
            this.allowSend = allowSend;
            return this;
        }
    }

    public enum PageType {
        NEWS, NAMECARD, DEFAULT;
    }

    /**
     * Both objects are created once per popup; getConfig and getOptions return these live
     * instances, so callers change them in place.
     */
    PopConfig config = new PopConfig();
    PopOptions options = new PopOptions();

    public ImChatPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    /**
     * Needs chatPopup to exist, so prepare must run first. When the chat closes, allowSend is set
     * and the window is not showing, the window is shown again unless the close came from web.
     */
    private void setupPopup(long targetUserId, PopOptions options, TIMConversationType conversationType) {
        chatPopup.openChat(targetUserId, options, conversationType);
        chatPopup.setChatStateListener(new ChatStateListener() {
            @Override
            public void onClosed(boolean fromWeb) {
                // Reads the field options rather than the parameter; showC2C passes that same
                // object.
                if (ImChatPopup.this.options.allowSend) {
                    if (popup == null || !popup.isShowing()) {
                        if (fromWeb) {
                            return;
                        } else {
                            show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Example: fallbackHeight 1920 at density 3 without a smart bar gives 1920 - 480 = 1440; with
     * a smart bar, fixedWidth is also taken off.
     */
    @Override
    public int getMaxPopHeight() {
        int navigationBarHeight = 0;
        if (AppUtil.hasSmartBar()) {
            navigationBarHeight = AppEnvironment.fixedWidth;
        }
        return AppEnvironment.fallbackHeight - (int) (160 * AppEnvironment.screenDensity) - navigationBarHeight;
    }

    @Override
    public Drawable getBackground() {
        return ResourceUtil.getDrawable(R.drawable.kk_bg_transparent);
    }

    private LiveRoomInfo roomInfo;

    public void clearConversation() {
        this.roomInfo = null;
        if (chatPopup != null) {
            chatPopup.setCurrentUser(null);
        }
    }

    /**
     * Creates the list view only once, but pushes the stored roomInfo, or null, on every call.
     */
    public ImChatPopup prepare() {
        if (chatPopup == null) {
            chatPopup = new ConversationListView(context, anchorView, this, config);
        }
        if (roomInfo != null) {
            chatPopup.setCurrentUser(roomInfo);
        } else {
            chatPopup.setCurrentUser(null);
        }
        return this;
    }

    /**
     * If the window is showing, dismissing it fires notifyDismiss through the listener that show
     * installs; otherwise notifyDismiss is called directly, so the callback runs on either path.
     * The list view is then destroyed and dropped.
     */
    public void hideAll() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else {
            notifyDismiss();
        }
        NullSafe.ifPresent(chatPopup, h -> chatPopup.destroy());
        chatPopup = null;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    public PopConfig getConfig() {
        return config;
    }

    public PopOptions getOptions() {
        return options;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    /**
     * Throws if prepare has not run or hideAll has cleared the list view.
     */
    @Override
    public View getView() {
        return chatPopup.getRootView();
    }

    @Override
    public boolean isTouchable() {
        return true;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * True when either the list view reports its own popup showing or the window is showing.
     */
    public boolean isShowing() {
        boolean r = false;
        if (chatPopup != null) {
            r |= chatPopup.isPopupShowing();
        }
        if (popup != null) {
            r |= popup.isShowing();
        }
        return r;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (chatPopup != null) {
            chatPopup.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void notifyDismiss() {
        if (dismissCallback != null) {
            dismissCallback.onClosed(false);
        }
    }

    @Override
    public void release() {
    }

    public void onKeyboardShown(boolean isShown, int height) {
        LogUtil.log("hsw", "IM keyboard shown-->" + isShown + ",height=" + height);
        if (chatPopup != null) {
            chatPopup.onPanelChanged(isShown, height);
        }
    }

    /**
     * Also sets the callback on an existing list view, but the next show replaces that listener
     * with its own.
     */
    public ImChatPopup setDismissCallback(ChatStateListener dismissCallback) {
        this.dismissCallback = dismissCallback;
        if (chatPopup != null) {
            chatPopup.setChatStateListener(dismissCallback);
        }
        return this;
    }

    private PopupWindowController popup;

    /**
     * A positive id builds a fresh LiveRoomInfo, while 0 or a negative id clears the conversation.
     * The list view sees the change only on the next prepare.
     */
    public void setConversation(long targetUserId, String targetName) {
        if (targetUserId > 0) {
            this.roomInfo = new LiveRoomInfo();
            this.roomInfo.setUserId(targetUserId);
            this.roomInfo.setNickName(targetName);
        } else {
            clearConversation();
        }
    }

    public void setUser(LiveRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    /**
     * The controller is created once and reused. Every call replaces the close listener, and
     * dismissing the window notifies dismissCallback once.
     */
    public void show() {
        if (popup == null) {
            popup = new PopupWindowController(anchorView);
            popup.setReportInfo(null, "192", context);
        }
        // Removing the dismiss listener before dismissing stops notifyDismiss from firing as well,
        // so dismissCallback gets the real fromWeb value exactly once.
        chatPopup.setChatStateListener(new ChatStateListener() {
            @Override
            public void onClosed(boolean fromWeb) {
                popup.setOnDismissListener(null);
                popup.dismiss();
                if (dismissCallback != null) {
                    dismissCallback.onClosed(fromWeb);
                }
            }
        });
        chatPopup.reloadConversations();
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                notifyDismiss();
            }
        });
        popup.show(this);
        popup.showAtGravity(Gravity.BOTTOM);
    }

    /**
     * Uses the shared options object, so changes made through getOptions apply here.
     */
    public void showC2C(long targetUserId) {
        setupPopup(targetUserId, options, TIMConversationType.C2C);
    }
}
