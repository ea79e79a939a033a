/*
 * Hosts one chat conversation in an activity whose content view is an ImDetailPopup's panel.
 * Callers launch it through start or startWithType, which put the conversation id in the intent
 * but pass the page type and conversation type through static fields that the next onCreate or
 * onNewIntent reads. onCreate resolves the id from the intent extra or a deep-link userId,
 * requests the contact's profile for one-to-one chats, then builds the popup and wires its
 * settings menu. Lifecycle callbacks forward to the popup, and onNewIntent rebuilds the page when
 * a different id arrives.
 */
package com.galmeto.meshow.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.galmeto.bangim.app.common.view.ChatStateListener;
import com.galmeto.bangim.app.common.view.OptionsPopup;
import com.galmeto.bangim.app.model.ImUser;
import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.galmeto.meshow.room.poplayout.PopupWindowController;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.tencent.imsdk.TIMConversationType;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天详情页的主Activity，作为ImDetailPopup的父容器
 */
@NBSInstrumented
public class MeshowIMDetailActivity extends BaseActivity implements ChatStateListener {
    private final String logTag = MeshowIMDetailActivity.class.getSimpleName();
    private ImDetailPopup popup;
    private String identify;
    private RoomRank userInfo;
    /**
     * Static, so it holds the value from the last start call and is shared by every instance;
     * initViews reads it for the popup mode and the menu.
     */
    private static ImChatPopup.PageType sourceMode = ImChatPopup.PageType.DEFAULT;
    /**
     * Told onChatClosed(false) and cleared whenever any instance is destroyed.
     */
    private static ChatStateListener activityListener;
    private static TIMConversationType conversationType = TIMConversationType.C2C;
    /**
     * Handed to each settings menu and cleared in onDestroy so a destroyed page's callback is not
     * reused.
     */
    private static OptionsPopup.OptionsListener popupCallback;

    private void initViews() {
        // Must run after parseIdentify, since identify is passed into the panel here.
        popup = new ImDetailPopup(identify, this, conversationType);
        popup.setListener(this);
        popup.setChatType(sourceMode);
        popup.setActionListener(new ImChatPanel.ImActionListener() {
            @Override
            public void onSettingClick() {
                // The menu is shown through a controller built on the chat view; the menu's
                // onDismiss closes this same controller.
                final PopupWindowController controller = new PopupWindowController(popup.getView());
                controller.setPageInfo(null, "191", MeshowIMDetailActivity.this);
                final OptionsPopup menu = new ImSettingPopup(MeshowIMDetailActivity.this, identify, userInfo);
                menu.setOptionsListener(popupCallback);
                // The menu is marked as opened from another page whenever the activity was
                // launched with a page type other than DEFAULT.
                menu.setFromOtherPage(sourceMode != ImChatPopup.PageType.DEFAULT);
                popup.startChat();
                menu.setMenuCallback(new OptionsPopup.MenuCallback() {
                        @Override
                        public void onClearMessages() {
                            popup.stopChat();

                        }

                        @Override
                        public void onShowNameCard(boolean show) {
                            popup.setNameCardVisible(show);
                        }

                        @Override
                        public void onOpenUser(Context context, RoomRank userInfo) {
                            // From a NAMECARD page the activity only finishes; any other page type
                            // opens the user's room.
                            if (sourceMode == ImChatPopup.PageType.NAMECARD) {
                                finish();
                            } else {
                                AppUtil.openRoomFromInfo(context, userInfo, false, false);
                            }

                        }

                        @Override
                        public void onDismiss() {
                            controller.dismiss();
                        }

                        @Override
                        public void onReport(RoomRank room) {
                            try {
                                // The report screen is looked up by class name at runtime; if that
                                // class is absent, the exception is printed and no screen opens.
                                Intent intent = new Intent(MeshowIMDetailActivity.this, Class.forName("com.galmeto.meshow.userreport.UserReport"));
                                intent.putExtra("com.galmeto.meshow.room.UserReport.reportTag", 4);
                                intent.putExtra("com.galmeto.meshow.room.UserReport.toUserId", room.getUserId());
                                intent.putExtra("com.galmeto.meshow.room.UserReport.toUserName", room.getNickName());
                                startActivity(intent);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                });
                controller.show(menu);
                controller.showWithGravity(Gravity.BOTTOM);
            }

            @Override
            public void onGroupSettingClick() {
                AppUtil.openGroupSetting(MeshowIMDetailActivity.this);
            }
        });
        setContentView(popup.getView());
    }

    /**
     * 进入聊天详情页
     * @param context 上下文
     * @param identify 用户id或群id
     * @param mode 页面类型
     * @param added  是否添加FLAG_ACTIVITY_NEW_TASK
     */
    public static void start(Context context, String identify, ImChatPopup.PageType mode, boolean added) {
        Intent intent = new Intent(context, MeshowIMDetailActivity.class);
        intent.putExtra("identify", identify);
        // Resets the conversation type to one-to-one, undoing any earlier startWithType. The
        // statics set here apply to whichever instance is next created or receives onNewIntent, so
        // a second call before then overwrites them.
        conversationType = TIMConversationType.C2C;
        if (added) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        sourceMode = mode;
    }

    public static void start(Context context, ImUser user, ImChatPopup.PageType mode, boolean added) {
        start(context, user.getIdentify(), mode, added);
    }

    /**
     * 进入聊天详情页
     * @param context 上下文
     * @param identify 用户id或群id
     * @param type 会话类型
     * @param mode 页面类型
     * @param added  是否添加FLAG_ACTIVITY_NEW_TASK
     */
    public static void startWithType(Context context, String identify, TIMConversationType type, ImChatPopup.PageType mode, boolean added) {
        Intent intent = new Intent(context, MeshowIMDetailActivity.class);
        intent.putExtra("identify", identify);
        // Same as start but stores the given type; a null type makes loadUserInfo skip the profile
        // request.
        conversationType = type;
        if (added) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        sourceMode = mode;
    }

    private void loadUserInfo() {
        // Only one-to-one chats fetch a profile; other types leave userInfo null, so the settings
        // menu receives null.
        if (conversationType != null) {
            switch (conversationType) {
                case C2C://单聊加载用户信息
                    if (!TextUtils.isEmpty(identify)) {
                        long userId = BadgeDrawables.toUserId(identify);
                        // requested keeps the id this request was made for. Example: contact A is
                        // open, then onNewIntent switches identify to B before A's reply arrives;
                        // requested is A, identify is B, so A's profile is dropped.
                        final String requested = identify;
                        UserInfoRequest request = new UserInfoRequest(this, userId, true, result -> {
                            if (result.isSuccess() && requested.equals(identify)) {
                                userInfo = result.profile;
                            }
                        });
                        RequestDispatcher.getInstance().submit(request);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void parseIdentify() {
        // The intent extra wins; otherwise the id comes from a deep-link query such as
        // ?userId=123, converted by BadgeDrawables.toIdentify.
        if (getIntent().hasExtra("identify")) {
            identify = getIntent().getStringExtra("identify");
        } else {
            long userId = 0;
            Uri uri = getIntent().getData();
            if (uri != null) {
                try {
                    // A missing or non-numeric userId (parseLong of null or "abc") throws here, is
                    // printed and leaves userId at 0; zero or negative ids leave identify null.
                    userId = Long.parseLong(uri.getQueryParameter("userId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (userId > 0) {
                identify = BadgeDrawables.toIdentify(userId);
            }
        }
    }

    @Override
    public void onChatClosed(boolean clearNow) {
        // popup.setListener(this) routes the panel's close signal here, which ends the page.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (popup != null) {
            popup.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after setup, so the whole create is
        // measured.
        NBSTraceEngine.startTracing(MeshowIMDetailActivity.class.getName());
        super.onCreate(savedInstanceState);
        // Order matters: parseIdentify fills identify, which loadUserInfo and initViews both read;
        // the soft keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        parseIdentify();
        loadUserInfo();
        initViews();

        EventBusHelper.register(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        popup.release();
        EventBusHelper.unregister(this);
        // An external listener is told the chat closed with clearNow false, then dropped so the
        // static field does not keep it past this page.
        if (activityListener != null) {
            activityListener.onChatClosed(false);
            activityListener = null;
        }
        if (popupCallback != null) {
            popupCallback = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        if (event.type == -65431) { //退出登录
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newIdentify = intent.getStringExtra("identify");
        Logger.logInfo(logTag, "onNewIntent : " + newIdentify);
        // A null extra or the same id keeps the current page; only a different id rebuilds it,
        // using the statics set by the start call that delivered this intent.
        if (newIdentify != null && !newIdentify.equals(identify)) {
            identify = newIdentify;
            // The old popup is released before the new one is built. userInfo is cleared so the
            // previous contact's profile is not used.
            userInfo = null;
            popup.release();
            loadUserInfo();
            initViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause reloads the panel's messages.
        popup.pauseChat();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MeshowIMDetailActivity.class.getName());
        // Dismisses anything the panel left shown before the page becomes visible again.
        NullSafe.ifPresent(popup, pop -> pop.refreshView());
        ActivityDelegate.pageName = "190";
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, MeshowIMDetailActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MeshowIMDetailActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MeshowIMDetailActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MeshowIMDetailActivity.class.getName());
        super.onStop();
    }
}
