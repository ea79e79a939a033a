/*
 * Opens the screen a push notification points to, then finishes itself. onCreate reads the
 * NotifyInfo from the launching intent, and judgeGoTo chooses a target by notifyType. When the
 * main screen is alive or the loading screen has launched, room, post, topic and IM types open
 * their target directly. Any other type goes to MainActivity, and a cold start goes to LoadingNew;
 * both carry the notification and a network-tip flag. Every path through judgeGoTo ends with
 * finish().
 */
package com.galmeto.meshow.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galmeto.bangim.app.model.ImUser;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.util.ObjectUtil;
import com.galmeto.kkcommon.util.StatUtil;
import com.galmeto.kkcommon.util.Util;
import com.galmeto.meshow.dynamic.DynamicBlankActivity;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.im.ImHelper;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.struct.TopicInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.Serializable;

@NBSInstrumented
public class TransActivity extends BaseActivity {

    private static final String TAG = TransActivity.class.getSimpleName();

    /**
     * Stays null when the launching intent has no "mesObject" extra.
     */
    private NotifyInfo notifyInfo; // 推送信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(TransActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_trans_layout);
        parseNotifyInfo();
        judgeGoTo();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(TransActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    /**
     * 获取推送信息
     */
    private void parseNotifyInfo() {
        final Intent intent = getIntent();
        final Serializable obj = intent.getSerializableExtra("mesObject");
        if (obj != null) {
            notifyInfo = (NotifyInfo) obj;
            // The receipt stat carries the notification's message id and is only recorded when the
            // extra is present.
            ObjectUtil.ifNotNull(notifyInfo, info -> StatUtil.onEventWithId("600", "60002", info.msgId)); // 统计收到透传通知
        }
    }

    /**
     * 进入直播间
     */
    private void enterRoom() {
        if (notifyInfo == null) {
            return;
        }

        // The room id is taken from the notification's userId. A non-positive id logs an error and
        // opens nothing.
        final long roomId = notifyInfo.userId;
        if (roomId <= 0) {
            LogUtil.error(TAG, "push message has an error no roomid");
            return;
        }

        try {
            // Type "playing" gives enterRoomType 1; the other room types that reach here (new,
            // star, peer) give 2.
            CommonConfig.enterRoomType = notifyInfo.notifyType.equals("playing") ? 1 : 2;
            Intent intent = Util.createRoomIntent(this, roomId, roomId, notifyInfo.roomSource, notifyInfo.streamType, null);
            intent.putExtra("enterFrom", Util.buildEnterFrom(null, "Push"));
            // With no current room (0), the intent goes out with no extra flags. For the same room
            // it is reordered to the front. For a different room it uses SINGLE_TOP and
            // currentRoomId moves to the new id. Example: current 100 and push 200 gives
            // SINGLE_TOP, and currentRoomId becomes 200.
            if (CommonConfig.currentRoomId != 0) {
                if (CommonConfig.currentRoomId == roomId) {
                    CommonConfig.currentRoomId = roomId;
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else if (CommonConfig.currentRoomId != roomId) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    CommonConfig.currentRoomId = roomId;
                }
            }
            Util.startRoom(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入动态
     */
    private void openDynamic() {
        if (notifyInfo == null || notifyInfo.dynamicId == 0) {
            return;
        }

        // The detail screen reads the post as a RoomInfo whose ownerId is the news id; it shows the
        // post's dialog on a screen of its own, since judgeGoTo finishes this one at once.
        RoomInfo userNews = new RoomInfo();
        userNews.ownerId = notifyInfo.dynamicId;
        final Intent intent = new Intent(this, DynamicBlankActivity.class);
        intent.putExtra("key_usernews", userNews);
        startActivity(intent);
    }

    /**
     * 进入用户信息页面
     */
    private void openNameCard() {
        // Opens the IM detail screen in name-card mode for the notification's userId.
        ObjectUtil.ifNotNull(notifyInfo, info -> {
            ImUser user = ImUser.create(info.userId);
            MeshowIMDetailActivity.start(this, user, ImHelper.EnterMode.NAMECARD, false);
        });
    }

    /**
     * 进入话题
     */
    private void openTopic() {
        // A zero topicId opens nothing; the topic's title is filled from topicName.
        if (notifyInfo == null || notifyInfo.topicId == 0) return;

        final Intent intent = new Intent(this, TopicActivity.class);
        TopicInfo topicInfo = new TopicInfo();
        topicInfo.id = notifyInfo.topicId;
        topicInfo.title = notifyInfo.topicName;
        intent.putExtra("key_data", topicInfo);
        startActivity(intent);
    }

    private void judgeGoTo() {
        // With no notification this finishes without opening anything.
        if (notifyInfo == null) {
            finish();
            return;
        }

        // True when MainActivity reports itself alive or the loading screen has already been
        // launched.
        boolean isBackRunning = (MainActivity.isAlive || LoadingNew.loadingLaunched);

        Intent intent;
        if (isBackRunning) {
            // These four types all lead to a live room.
            if (notifyInfo.notifyType.equals("playing") || notifyInfo.notifyType.equals("new") || notifyInfo.notifyType.equals("star")
                    || notifyInfo.notifyType.equals("peer")) {
                enterRoom();
                finish();
                return;
            } else if (notifyInfo.notifyType.equals("dynamic")) {
                openDynamic();
                finish();
                return;
            } else if (notifyInfo.notifyType.equals("topic")) {
                openTopic();
                finish();
                return;
            } else if (notifyInfo.notifyType.equals("meshow_im_notify")) {
                openNameCard();
                finish();
                return;
            }
            // Any other notification type, while the app is running, falls through to the main
            // screen.
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoadingNew.class);
        }
        // A "launch" notification is not forwarded, so the target screen opens as it normally
        // would.
        if (notifyInfo != null && !"launch".equals(notifyInfo.notifyType)) {
            intent.putExtra("mesObject", notifyInfo);
        }
        intent.putExtra("enterFrom", Util.buildEnterFrom(null,
                "Push"));
        intent.putExtra("networkTip", true);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,TransActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(TransActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(TransActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(TransActivity.class.getName());
        super.onStop();
    }
}
