/*
 * Shows one IM conversation, either one-to-one (C2C) or group, as a chat detail view on top of
 * BaseImDetailView. onInitExtra binds the title bar and registers with EventBus and
 * ConversationManager. closeChat undoes both registrations. pageType is set by applyPageType,
 * which must run after onInitExtra because it touches the views bound there. Only the DEFAULT page
 * type resizes the root layout around the keyboard, shows the keyboard placeholder and opens the
 * soft keyboard. Unread totals from ConversationManager reach the nav text through onUnreadChanged
 * and updateTitle.
 */
package com.galmeto.meshow.im;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.app.common.view.BaseGroupPanel;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.im.manager.ConversationManager;
import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.request.ImSettingRequest;
import com.galmeto.meshow.room.sns.httpparser.ResultCodeParser;
import com.tencent.imsdk.TIMConversationType;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImChatPanel extends BaseImDetailView implements ConversationManager.ChatMessageListener {

    /**
     * Stays DEFAULT until applyPageType runs; keyboard handling, the gift layer and the title all
     * branch on it.
     */
    private ImChatPopup.PageType pageType = ImChatPopup.PageType.DEFAULT;

    /**
     * Receives right-button clicks from the title bar: onSettingClick for C2C, onGroupSettingClick
     * for every other type.
     */
    public interface ImActionListener {
        void onSettingClick();
        void onGroupSettingClick();
    }

    private TextView titleText;
    private TextView navText;
    private RelativeLayout keyboardLayout;

    private View titleBar;
    private View chatView;
    private View rootLayout;
    private View notFullView;

    private ImageView backButton;
    private ImageView rightButton;


    public ImChatPanel(Context context, String targetUserId, TIMConversationType type) {
        super(context, targetUserId, type);
    }

    /**
     * A null conversation type and C2C both get the room hint, and any other type gets the group
     * hint; onInitExtra puts the result on inputEdit, whereas getHintRes returns the room hint for
     * every type.
     */
    private int getEditHintRes() {
        if (conversationType == null) {
            return R.string.kk_room_edit_hint;
        } else if (conversationType == TIMConversationType.C2C) {
            return R.string.kk_room_edit_hint;
        } else {
            return R.string.kk_group_chat_edit_hint;
        }
    }

    @Override
    public int getHintRes() {
        return R.string.kk_room_edit_hint;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.kk_meshow_im_detail;
    }

    @Override
    protected BaseGroupPanel createAdapter() {
        return new GroupChatPanel(getContext());
    }

    /**
     * Runs for actions the base view restricts, and shows the dialog that asks the user to bind a
     * phone number.
     */
    @Override
    protected void onRestrictedAction() {
        AppUtil.showNeedBindPhoneDialog(context, R.string.kk_chat_check_phone_hint);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    /**
     * Destroys the base view first, then unregisters from EventBus. pendingCallback is nulled
     * after its call, so a second closeChat does not notify twice. The keyboard is hidden only
     * when a callback was pending.
     */
    public void closeChat(boolean fromWeb) {
        super.destroy();
        EventBusHelper.unregister(this);
        if (pendingCallback != null) {
            hideKeyboard();
            pendingCallback.onClosed(fromWeb);
            pendingCallback = null;
        }
        if (ConversationManager.getInstance() != null) {
            ConversationManager.getInstance().removeListener(this);
        }
    }

    /**
     * Hides only sendLayout and leaves the root view as it is; NullSafe skips the call when
     * sendLayout is null.
     */
    public void hideRootView() {
        NullSafe.ifPresent(sendLayout, v -> sendLayout.setVisibility(View.GONE));
    }

    public void hideRightButton() {
        NullSafe.ifPresent(rightButton, v -> rightButton.setVisibility(View.GONE));
    }

    /**
     * Last keyboard height in pixels; onInitExtra starts it at 185dp, and toggleGiftLayer reuses
     * it to size the gift panel.
     */
    int keyboardHeight = 0;

    /**
     * In DEFAULT, a shown keyboard with a positive height makes keyboardLayout a placeholder of
     * that height and shrinks rootLayout when needed. Example: fallbackHeight 1920, status bar 60,
     * keyboard 700 gives 1160; a root of 1200 becomes 1160, while a root of 1000 stays as it is.
     * Other page types only hide keyboardLayout and never reach the base class.
     */
    @Override
    public void onDelayedTouchEnd(boolean isShow, int height) {
        if (ImChatPopup.PageType.DEFAULT.equals(pageType)) {
            if (isShow) {
                if (height > 0) {
                    if (keyboardLayout != null) {
                        keyboardLayout.setVisibility(View.VISIBLE);
                        keyboardHeight = height;
                        LogUtil.log("hsw", "keyboard height=" + height + ",density =" + AppEnvironment.screenDensity);
                        // shrink the root view so it fits above the keyboard
                        if (AppEnvironment.fallbackHeight - AppUtil.getStatusBarHeightSafe(context) - height <= rootLayout.getHeight()) {
                            // The height is recomputed here with the same formula used in the
                            // check above, so the new height always equals the value that was
                            // tested.
                            ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
                            layoutParams.height = AppEnvironment.fallbackHeight - AppUtil.getStatusBarHeightSafe(context) - height;
                            rootLayout.setLayoutParams(layoutParams);
                        }
                        ViewGroup.LayoutParams layoutParamsKeyboard = keyboardLayout.getLayoutParams();
                        layoutParamsKeyboard.height = height;
                        keyboardLayout.setLayoutParams(layoutParamsKeyboard);
                    }
                }
                // Runs even when the height is 0 or keyboardLayout is null, so the title bar hides
                // whenever the keyboard is reported shown.
                titleBar.setVisibility(View.INVISIBLE);
                chatView.setBackgroundResource(R.drawable.kk_wechat_detail_pop_bg);
                scrollToBottom();
            } else {
                // While the gift button is selected, the gift panel occupies keyboardLayout, so a
                // hidden keyboard leaves the layout and the hidden title bar in place.
                if (!giftButton.isSelected()) {
                    keyboardLayout.setVisibility(View.GONE);
                    titleBar.setVisibility(View.VISIBLE);
                    chatView.setBackgroundResource(R.color.kk_wechat_background);
                    inputEdit.clearFocus();
                }
            }
            // Only DEFAULT passes the event on to the base class.
            super.onDelayedTouchEnd(isShow, height);
        } else {
            if (isShow) {
                keyboardLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onInitExtra() {
        // Pairs with the unregister in closeChat, and is what lets onMessageEvent receive events.
        EventBusHelper.register(this);

        // Gives the gift layer a height before any keyboard height has been reported.
        keyboardHeight = AppUtil.dpToPxWithContext(context, 185.0F);
        rootLayout = getRootView().findViewById(R.id.root_view);
        chatView = getRootView().findViewById(R.id.chat_view);
        notFullView = getRootView().findViewById(R.id.is_not_full);

        keyboardLayout = getRootView().findViewById(R.id.keyboard_layout);

        titleBar = getRootView().findViewById(R.id.title_bar);
        backButton = titleBar.findViewById(R.id.back_btn);
        rightButton = titleBar.findViewById(R.id.right_bt);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only group chats report this event before closing; the nav text below closes
                // without reporting anything.
                if (conversationType != null && conversationType == TIMConversationType.Group) {
                    EventReporter.reportEvent("group_chat_page", "98");
                }
                closeChat(false);
            }
        });
        titleBar.findViewById(R.id.nav_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeChat(false);
            }
        });


        titleText = titleBar.findViewById(R.id.kk_title_text);
        titleText.setText(peerInfo.getDisplayName());
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the click does nothing and nothing is reported. C2C routes
                // to onSettingClick, every other type to onGroupSettingClick.
                if (null != actionListener) {
                    if (conversationType == TIMConversationType.C2C) {
                        actionListener.onSettingClick();
                    } else {
                        actionListener.onGroupSettingClick();
                    }
                    EventReporter.reportClick(context, "190", "19002");
                }
            }
        });

        navText = titleBar.findViewById(R.id.nav_txt);

        // Pairs with removeListener in closeChat; the callback is onUnreadChanged.
        ConversationManager.getInstance().addListener(this);
        // App config decides whether the gift button shows.
        if (LocalSettings.getInstance().getAppConfig().isImGiftEnabled()) {
            giftButton.setVisibility(View.VISIBLE);
        } else {
            giftButton.setVisibility(View.GONE);
        }
        // Group chats hide the picture and camera buttons; applyPageType shows them again only for
        // non-group chats.
        if (conversationType == TIMConversationType.Group) {
            pictureButton.setVisibility(View.GONE);
            cameraButton.setVisibility(View.GONE);
        } else {
            pictureButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);
        }
        inputEdit.setHint(getEditHintRes());
    }

    /**
     * Sets the nav text by conversation type alone: Group gets the squad string, every other type
     * gets the message string, and a null type leaves the text unchanged.
     */
    public void updateTitle(final int unread) {
        if (conversationType == null) return;
        switch (conversationType) {
            case Group:
                navText.setText(R.string.kk_My_Squad);
                break;
            default:
                navText.setText(R.string.kk_im_msg);
                break;
        }
    }

    @Override
    protected void showKeyboard(InputMethodManager imm) {
        // Only DEFAULT opens the keyboard here, through a forced showSoftInput posted to the main
        // looper 500ms later; NEWS and NAMECARD never open it from this method.
        if (ImChatPopup.PageType.DEFAULT.equals(pageType)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                }
            }, 500);
        }
    }

    /**
     * Clears the unread count only when the message list is scrolled to the bottom.
     */
    public void dismissIfShown() {
        if (isAtBottom()) {
            setUnreadCount(0);
        }
    }

    public void closeChatPanel() {
        closeChat(false);
    }

    @Override
    public void onUnreadChanged(int unreadCount) {
        // Removes this conversation's own unread count from the total. Example: a total of 7 with
        // 2 here gives 5. NEWS adds newsUnreadCount on top of that, and NAMECARD blanks the nav
        // text.
        int otherUnreadCount = unreadCount - ConversationManager.getInstance().getUnreadCount(targetUserId);
        if (ImChatPopup.PageType.NEWS.equals(pageType)) {
            updateTitle(otherUnreadCount + ConversationManager.getInstance().newsUnreadCount);
        } else if (ImChatPopup.PageType.NAMECARD.equals(pageType)) {
            navText.setText("");
        } else {
            updateTitle(otherUnreadCount);
        }
    }

    /**
     * Called from the outside-tap handler that applyPageType installs in DEFAULT.
     */
    ImDismissListener dismissListener;

    public void setDismissListener(ImDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void applySettings(final int mode, final int level, final int disturbLevel) {
        // Level and disturb level are sent only when mode is 3, and 0 otherwise. On result code 0
        // the raw values are stored locally, so mode 1 with level 2 sends 0 but stores 2. Code
        // 55100002 shows a toast, and any other nonzero code gives no feedback.
        RequestDispatcher.getInstance().submit(new ImSettingRequest(context, mode, mode == 3 ? level : 0, mode == 3 ? disturbLevel : 0, new Callback2<ResultCodeParser>() {
            @Override
            public void onResult2(ResultCodeParser resultParser) {
                if (resultParser.getCode() == 0) {
                    LocalSettings.getInstance().setImMode(mode);
                    LocalSettings.getInstance().setImLevel(level);
                    LocalSettings.getInstance().setImDisturbLevel(disturbLevel);
                } else if (resultParser.getCode() == 55100002) {
                    AppUtil.showToastByResId(context, R.string.kk_im_setting_failed);
                }
            }
        }));
    }

    /**
     * NAMECARD and NEWS get a theme-colored title bar, a full-height root and a hidden outside
     * area; any other type gets grey styling. DEFAULT also gets the SDK check, the outside-tap
     * handler and the paste menu. Every path ends by refreshing the title from the total unread
     * count.
     */
    public void applyPageType(ImChatPopup.PageType pageType) {
        this.pageType = pageType;
        if (ImChatPopup.PageType.NAMECARD.equals(pageType) || ImChatPopup.PageType.NEWS.equals(pageType)) {
            if (conversationType != TIMConversationType.Group) {
                cameraButton.setVisibility(View.VISIBLE);
                pictureButton.setVisibility(View.VISIBLE);
            }
            titleBar.setBackgroundColor(context.getResources().getColor(R.color.kk_color_theme));
            navText.setText("");
            notFullView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rootLayout.setLayoutParams(layoutParams);
        } else {
            titleBar.setBackground(context.getResources().getDrawable(R.drawable.kk_game_with_circle_ffffff));
            titleText.setTextColor(context.getResources().getColor(R.color.kk_535353));
            navText.setTextColor(context.getResources().getColor(R.color.kk_535353));
            backButton.setImageDrawable(context.getResources().getDrawable(R.drawable.kk_title_back_grey));
            rightButton.setImageDrawable(context.getResources().getDrawable(R.drawable.kk_title_im_set_grey));
        }
        if (ImChatPopup.PageType.DEFAULT.equals(pageType)) {
            // In DEFAULT, the camera and picture buttons are hidden below API 21 even for C2C.
            if (AppUtil.getSdkVersion() < 21) {
                cameraButton.setVisibility(View.GONE);
                pictureButton.setVisibility(View.GONE);
            }
            notFullView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With the keyboard area shown, the first outside tap only collapses it
                    // through the keyboard-hidden path, and a second tap closes the chat.
                    if (keyboardLayout.isShown()) {
                        onDelayedTouchEnd(false, 0);
                    } else {
                        // Unlike closeChat, this path keeps pendingCallback and does not destroy
                        // the view or unregister anything.
                        if (pendingCallback != null) {
                            pendingCallback.onClosed(false);
                        }
                        if (dismissListener != null) {
                            dismissListener.onDismissed();
                        }
                        hideKeyboard();
                    }
                }
            });

            final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            inputEdit.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final PasteMenuDialog pasteMenuDialog = new PasteMenuDialog(context);
                    // The paste menu appears only when the clipboard holds text that is not blank
                    // after trimming. Returning false lets the default long-press handling run as
                    // well.
                    if (clipboard.getText() == null) return false;
                    if (!TextUtils.isEmpty(clipboard.getText().toString().trim())) {
                        pasteMenuDialog.showAt((View) inputEdit.getParent(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String inputString = clipboard.getText().toString().trim();
                                // With the caret at the end the text is appended. Otherwise the
                                // selection is replaced and the caret goes after the pasted text.
                                // Example: in "hello world" with 6..11 selected, pasting "you"
                                // gives "hello you" with the caret at 9.
                                if (inputEdit.getSelectionStart() == inputEdit.getText().length()) {
                                    inputEdit.append(inputString);
                                } else {
                                    int oldStartPosition = inputEdit.getSelectionStart();
                                    inputEdit.setText(inputEdit.getText().subSequence(0, oldStartPosition) + inputString
                                            + inputEdit.getText().subSequence(inputEdit.getSelectionEnd(), inputEdit.getText().length()));
                                    inputEdit.setSelection(oldStartPosition + inputString.length());
                                }
                                pasteMenuDialog.dismiss();
                            }
                        });
                    }
                    return false;
                }
            });
        }
        onUnreadChanged(ConversationManager.getInstance().getTotalUnreadCount());
    }

    @Override
    public void onEventIgnored() {
        // Does nothing unless the in-group flag is set. Otherwise the handler clears the flag,
        // shows the dissolved-squad alert on the current activity and posts custom event -65418.
        if (!CommonSetting.getInstance().isInImGroup()) return;
        NullSafe.ifPresent(handler, h -> h.post(() -> {
            CommonSetting.getInstance().setInImGroup(false);
            AppUtil.showAlertMessage(KKCommonApplication.getInstance().getCurrentActivity(), AppUtil.getResStringApp(com.galmeto.bangim.R.string.kk_Squad_is_dissolved));
            EventBusHelper.postCustomEvent(new CustomEvent<>(-65418));
        }));
    }

    public interface ImDismissListener {
        void onDismissed();
    }

    /**
     * Stays null until setActionListener is called; while null, right-button clicks do nothing and
     * are not reported.
     */
    private ImActionListener actionListener;

    public void setActionListener(ImActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Turning the gift layer on shows keyboardLayout and relabels the send button. In DEFAULT it
     * also replays onDelayedTouchEnd with the stored keyboardHeight, so the root shrinks as if the
     * keyboard were open. Turning it off restores the label and focuses the input; only
     * non-DEFAULT types hide keyboardLayout here.
     */
    @Override
    protected void toggleGiftLayer(boolean on) {
        super.toggleGiftLayer(on);
        if (on) {
            keyboardLayout.setVisibility(View.VISIBLE);
            ((TextView) sendButton).setText(R.string.kk_send_gift);
            if (ImChatPopup.PageType.DEFAULT.equals(pageType)) {
                onDelayedTouchEnd(true, keyboardHeight);
            }
        } else {
            ((TextView) sendButton).setText(R.string.kk_send);
            if (!ImChatPopup.PageType.DEFAULT.equals(pageType)) {
                keyboardLayout.setVisibility(View.GONE);
            }
            inputEdit.requestFocus();
        }
    }

    /**
     * Resolves the settings activity by class name and starts it for a result with request code
     * 11; context must be an Activity for the cast to succeed.
     */
    @Override
    public void openSettings() {
        Intent intent = null;
        try {
            intent = new Intent(context, Class.forName("com.galmeto.meshow.main.more.ImSettingActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        ((Activity) context).startActivityForResult(intent, 11);
    }

    /**
     * Runs on the main thread. Event -65422 hides the send layout and the right button; every
     * other event type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        switch (event.type) {
            case -65422:
                NullSafe.ifPresent(sendLayout, v -> sendLayout.setVisibility(View.GONE));
                NullSafe.ifPresent(rightButton, v -> rightButton.setVisibility(View.GONE));
                break;
            default:
        }
    }

    /**
     * The null check is needed because titleText is only assigned in onInitExtra.
     */
    @Override
    public void refreshAdapter() {
        super.refreshAdapter();
        if (titleText != null)
            titleText.setText(peerInfo.getDisplayName());
    }
}
