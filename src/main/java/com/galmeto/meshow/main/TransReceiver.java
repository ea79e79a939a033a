/*
 * Turns a push notification broadcast into navigation. The constructor registers the receiver with
 * the context and with CallbackManager, and release() undoes both. onReceive stores the NotifyInfo
 * and runs judgeGoTo. When MainActivity is alive, room, post, topic and IM types open their target
 * in a new task; otherwise LoadingNew may be started with the notification attached. The stored
 * notifyInfo is cleared once a target starts, so when onResult2 replays judgeGoTo on a matching
 * call message, it acts only on a notification still pending.
 */
package com.galmeto.meshow.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.galmeto.bangim.app.model.ImUser;
import com.galmeto.kkcommon.CommonConfig;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.util.StatUtil;
import com.galmeto.kkcommon.util.Util;
import com.galmeto.meshow.dynamic.DynamicBlankActivity;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.im.ImHelper;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.struct.TopicInfo;

import java.io.Serializable;

/**
 * 透传消息接收器｜点击时拉起用户目标Activity
 */
public class TransReceiver extends BroadcastReceiver implements Callback2<ResponseParser> {

    private static final String TAG = TransReceiver.class.getSimpleName();

    private NotifyInfo notifyInfo; // 推送信息
    private Context context;
    private String callbackKey;

    public TransReceiver(Context context) {
        this.context = context;
        //注册广播
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach onReceive. From API 33 the receiver is registered
        // as not exported, so other apps' broadcasts are not delivered to it.
        filter.addAction(context.getPackageName() + "meshow.TransReceiver");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this, filter);
        }
        // 注册消息回调
        callbackKey = CallbackManager.getInstance().register(this, TAG);
    }

    /**
     * Call at most once: the context is nulled here, and later use of this receiver would need it.
     */
    public void release() {
        if(callbackKey != null){
            CallbackManager.getInstance().unregister(callbackKey); // 注销消息回调
            callbackKey = null;
        }
        context.unregisterReceiver(this); //注销接收器
        context = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        m2Log();
        parseNotifyInfo(intent);
        judgeGoTo();

    }

    private void m2Log() {
        LogUtil.debug(TAG, ">>123=== onReceive ");
    }

    /**
     * 获取推送信息
     */
    private void parseNotifyInfo(Intent intent) {
        Serializable obj = intent.getSerializableExtra("mesObject");
        if (obj != null) {
            notifyInfo = (NotifyInfo) obj;
            // 统计收到透传通知
            StatUtil.onEventWithParams("600", "60002", Util.getStatParams());
        }
    }


    /**
     * 判断跳转功能
     */
    private void judgeGoTo() {
        LogUtil.debug(TAG, ">>123=== judgeGoTo  notifyInfo = " + notifyInfo);
        if (notifyInfo == null) return;
        boolean isAppRunning = MainActivity.isAlive;
        LogUtil.debug(TAG, ">>123=== judgeGoTo  isAppRunning = " + isAppRunning);
        // from is "Push" for "playing", which also records a click stat with the room id, and
        // "Push.New" for new, star and peer; it stays null for other types.
        String from = null;
        if (TextUtils.equals(notifyInfo.notifyType, "playing")) {
            from = "Push";
            // 统计点击透传通知
            StatUtil.onEventWithKeyValue("600", "60001", "roomId", String.valueOf(notifyInfo.userId));
        } else if (TextUtils.equals(notifyInfo.notifyType, "new") || TextUtils.equals(notifyInfo.notifyType, "star") || TextUtils.equals(notifyInfo.notifyType, "peer")) {
            from = "Push.New";
        }
        Intent intent = null;
        // While running, a type outside these branches falls through with intent null. Nothing
        // opens, and notifyInfo is kept.
        if (isAppRunning) {
            if (TextUtils.equals(notifyInfo.notifyType, "playing") || TextUtils.equals(notifyInfo.notifyType, "new") || TextUtils.equals(notifyInfo.notifyType, "star")
                    || TextUtils.equals(notifyInfo.notifyType, "peer")) {
                //直接进入前台，跳转到房间
                enterRoom(from);
                return;
            } else if (TextUtils.equals(notifyInfo.notifyType, "dynamic")) {
                // 进入到动态详情
                openDynamic();
                return;
            } else if (TextUtils.equals(notifyInfo.notifyType, "topic")) {
                // 进入话题
                openTopic();
                return;
            } else if (TextUtils.equals(notifyInfo.notifyType, "meshow_im_notify")) {
                openNameCard();
                return;
            }
        } else if (!notifyInfo.systemHandled || (TextUtils.equals(Build.BRAND, "Xiaomi") && !LoadingNew.loadingLaunched)) {
            intent = new Intent(context, LoadingNew.class);
        }
        if (intent != null) {
            if (notifyInfo != null && !"launch".equals(notifyInfo.notifyType)) intent.putExtra("mesObject", notifyInfo);
            intent.putExtra("enterFrom", Util.buildEnterFrom(null, from));
            intent.putExtra("networkTip", true);
            startAndReset(intent);
        }
    }

    // 收到该消息时重新处理推送跳转
    @Override
    public void onResult2(ResponseParser entity) throws Exception {
        // Only a CallMessage of this type replays the jump; other results are ignored.
        if (entity instanceof CallMessage && entity.getType() == -65482) {
            judgeGoTo();
        }
    }

    /**
     * 进入房间
     */
    private void enterRoom(String from) {
        if (notifyInfo == null) return;

        final long roomId = notifyInfo.userId;
        // An invalid room id also clears the notification, so a later replay will not try it
        // again.
        if (roomId <= 0) {
            LogUtil.error(TAG, "push message has an error no roomid");
            notifyInfo = null;
            return;
        }

        try {
            CommonConfig.enterRoomType = notifyInfo.notifyType.equals("playing") ? 1 : 2;

            Intent intent = Util.createRoomIntent(context, roomId, roomId, notifyInfo.roomSource, notifyInfo.streamType, null);

            intent.putExtra("enterFrom", Util.buildEnterFrom(null, from));
            // NEW_TASK is added because this context need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Util.startRoom(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 回收变量
        notifyInfo = null;
    }

    /**
     * 进入动态详情
     */
    private void openDynamic() {
        if (notifyInfo == null || notifyInfo.dynamicId == 0) return;
        Intent intent = new Intent(context, DynamicBlankActivity.class);
        // The detail screen reads the post as a RoomInfo whose ownerId is the news id.
        RoomInfo userNews = new RoomInfo();
        userNews.ownerId = notifyInfo.dynamicId;
        intent.putExtra("key_usernews", userNews);
        startAndReset(intent);
    }

    /**
     * 进入个人详情页
     */
    private void openNameCard() {
        // No null check here: judgeGoTo only reaches this after its own null check.
        ImUser user = ImUser.create(notifyInfo.userId);
        MeshowIMDetailActivity.start(context, user.getIdentify(), ImHelper.EnterMode.NAMECARD, true);
        // 回收变量
        notifyInfo = null;
    }

    /**
     * 进入话题
     */
    private void openTopic() {
        if (notifyInfo == null || notifyInfo.topicId == 0) return;

        final Intent intent = new Intent(context, TopicActivity.class);
        TopicInfo topicInfo = new TopicInfo();
        topicInfo.id = notifyInfo.topicId;
        topicInfo.title = notifyInfo.topicName;
        intent.putExtra("key_data", topicInfo);
        startAndReset(intent);
    }

    /**
     * Shared by the non-room targets and by LoadingNew. The notification is cleared after the
     * start, so a replay does not open the same target twice.
     */
    private void startAndReset(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // 回收变量
        notifyInfo = null;
    }
}
