package com.galmeto.meshow.room.fragment2;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.okhttp.bean.PraiseInfo;
import com.galmeto.kkcommon.okhttp.bean.TopOneInfo;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser2.PkFansParser;
import com.galmeto.kkcommon.sns.parser2.PkResultParser;
import com.galmeto.kkcommon.struct.ActionPanelInfo;
import com.galmeto.kkcommon.struct.FrameRect;
import com.galmeto.kkcommon.struct.GiftInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.PkInfo;
import com.galmeto.kkcommon.struct.PkScoreInfo;
import com.galmeto.kkcommon.struct.RankChangeInfo;
import com.galmeto.kkcommon.struct.RankInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.meshow.room.overlay.RoomEventView;
import com.galmeto.meshow.struct.PKCryState;
import com.galmeto.meshow.struct.WipeCryResult;
import com.galmeto.meshow.struct.WipeCrySuccessInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fans each room event out to the listeners registered under the current groupId. Typed events
 * reach only listeners that implement the matching sub-interface, checked with instanceof. Events
 * declared on RoomEventView itself go to every listener. Each call has its own try, so one
 * throwing listener does not stop delivery to the rest. Delivery follows list order, which
 * addListener keeps highest priority first.
 */
public class RoomListenerDispatcher implements RoomEventView,
        RoomEventView.SwitchListener, RoomEventView.VisibilityListener, RoomEventView.LifecycleListener,
        RoomEventView.ActionPanelListener, RoomEventView.TickListener,
        RoomEventView.SeatListener, RoomEventView.PkListener, RoomEventView.ActionListener, RoomEventView.RankListener,
        RoomEventView.MicListener, RoomEventView.GiftListener, Callback2, RoomEventView.PraiseListener {

    static final String TAG = "e0";
    // 事件列表，记录各个代理的事件（listener）
    protected SparseArray<List<RoomEventView>> listenersByGroup = new SparseArray<>();
    // 每个分组被持有的引用计数
    SparseArray<AtomicInteger> groupRefCounts = new SparseArray<>();

    /**
     * Selects the group every dispatch reads. A listener list for this id must exist before any
     * dispatch method or logState runs, since they read its size directly.
     */
    protected int groupId;

    /**
     * Only CallMessage responses are handled; any other parser type is ignored.
     */
    @Override
    public void onResult2(ResponseParser response) throws Exception {
        if (response instanceof CallMessage) {
            response.handle();
        }
    }

    /**
     * This is the pattern of every typed dispatch here. The list and its size are read again on
     * each pass, so changes a listener makes to the list during delivery take effect within the
     * same round. Errors are logged with their message only, and delivery goes on.
     */
    @Override
    public void onSeatUpdate(final long seatId, final int userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatUpdate(seatId, userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onMicOn(final long seatId, final long userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof MicListener) {
                try {
                    ((MicListener) listener).onMicOn(seatId, userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onMicOff(final long seatId, final long userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof MicListener) {
                try {
                    ((MicListener) listener).onMicOff(seatId, userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onMicTimeout(final long seatId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof MicListener) {
                try {
                    ((MicListener) listener).onMicTimeout(seatId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onMicChanged(final long seatId, String reason, String msg) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof MicListener) {
                try {
                    ((MicListener) listener).onMicChanged(seatId, reason, msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onMicRequest(final long seatId, final long userId, String reason, String msg) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof MicListener) {
                try {
                    ((MicListener) listener).onMicRequest(seatId, userId, reason, msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSwitch(final boolean on, final long roomId) {

        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SwitchListener) {
                try {
                    ((SwitchListener) listener).onSwitch(on, roomId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onSwitchStart() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SwitchListener) {
                try {
                    ((SwitchListener) listener).onSwitchStart();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSwitchFinish() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SwitchListener) {
                try {
                    ((SwitchListener) listener).onSwitchFinish();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Not deferred until the group is ready, unlike onNewRoom. Each listener's call is posted to
     * the main looper, so it runs after this method returns, in list order. Every listener
     * receives it, with no sub-interface filter.
     */
    @Override
    public void onRoomStateChanged(final LiveRoomInfo newRoom) {
        logState("beforeNewRoom");
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            // This try covers only creating the handler and posting. The listener call itself runs
            // later on the main thread, outside it.
            try {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The Runnable captures this listener, so it still runs for that listener even if
                // the list changes before the post is handled.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRoomStateChanged(newRoom);
                    }
                });
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }


    }

    /**
     * Queued until markReady while the current group is not ready; a missing readiness entry
     * counts as not ready. When it does run, every listener's call is posted to the main looper,
     * as in onRoomStateChanged.
     */
    @Override
    public void onNewRoom(final LiveRoomInfo newRoom) {
        logState("onNewRoom");
        ExecutableTask task = new ExecutableTask() {
            @Override
            public void execute() {
                for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
                    RoomEventView listener = listenersByGroup.get(groupId).get(i);
                    try {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onNewRoom(newRoom);
                            }
                        });
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.toString());
                    }
                }
            }
        };
        Boolean status = groupReady.get(groupId);
        if (status != null && status) {
            task.execute();
        } else {
            pendingTasks.add(task);
        }
    }

    @Override
    public void onShow() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof VisibilityListener) {
                try {
                    ((VisibilityListener) listener).onShow();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onHide() {

        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof VisibilityListener) {
                try {
                    ((VisibilityListener) listener).onHide();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onRankUpdate(final long seatId, final String amount, final long rich_level, final long u2) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof RankListener) {
                try {
                    ((RankListener) listener).onRankUpdate(seatId, amount, rich_level, u2);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    //排行榜刷新接口
    @Override
    public void onRankRefresh() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof RankListener) {
                try {
                    ((RankListener) listener).onRankRefresh();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onRankCompare(RankChangeInfo cur, RankChangeInfo next) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof RankListener) {
                try {
                    ((RankListener) listener).onRankCompare(cur, next);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onRankListLoaded(ArrayList<RankInfo> list) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof RankListener) {
                try {
                    ((RankListener) listener).onRankListLoaded(list);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onRankListUpdated(ArrayList<RankInfo> list) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof RankListener) {
                try {
                    ((RankListener) listener).onRankListUpdated(list);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onPkUserInfo(UserInfo result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkUserInfo(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    ////////////////////////////////// pk相关 ////////////////////////////////

    @Override
    public void onPkPoint(final long giftId, final int popularity) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkPoint(giftId, popularity);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onPkState(final PKCryState state) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkState(state);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onPkMatch(final long userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkMatch(userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onPkInvite(final long userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkInvite(userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onPkStart(final long userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkStart(userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onPkCountdown(final int timeLeft) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkCountdown(timeLeft);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onPkEnd(final long userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkEnd(userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onPkResult(final PkScoreInfo result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkResult(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onPkScore(final long userId, final int totalScore) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkScore(userId, totalScore);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onPkTimeout(final long type) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkTimeout(type);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onPkFrame(final FrameRect result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkFrame(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onPkInfo(final PkFansParser result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkInfo(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onPkStage(final int stage) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkStage(stage);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onPkRequest(final long userId, final long roomId, String reason, String msg) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkRequest(userId, roomId, reason, msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }


    @Override
    public void onStatusChanged(final int tabIndex) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof ActionListener) {
                try {
                    ((ActionListener) listener).onStatusChanged(tabIndex);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onProgress(int hourIndex, int dataIndex, int progress) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof ActionListener) {
                try {
                    ((ActionListener) listener).onProgress(hourIndex, dataIndex, progress);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onDataLoaded(final PkInfo result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof ActionListener) {
                try {
                    ((ActionListener) listener).onDataLoaded(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onActionSelected(final int index) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof ActionListener) {
                try {
                    ((ActionListener) listener).onActionSelected(index);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onActionReset() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof ActionListener) {
                try {
                    ((ActionListener) listener).onActionReset();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onActionFinish() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof ActionListener) {
                try {
                    ((ActionListener) listener).onActionFinish();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Wipe events are routed to PkListener, not ActionListener.
     */
    @Override
    public void onWipeInfo(final PkResultParser result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeInfo(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onWipeStart(final long userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeStart(userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onWipeTimeout(final long userId, final long guardStealerId, final int guardLeftCnt) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeTimeout(userId, guardStealerId, guardLeftCnt);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onWipeProgress(final long userId, final int leftCount) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeProgress(userId, leftCount);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onWipeScore(final long userId, final int score) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeScore(userId, score);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onWipeSuccess(final WipeCrySuccessInfo result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeSuccess(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onWipeResult(final WipeCryResult result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeResult(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Pause reaches listeners only while the group is ready, and nothing is queued otherwise. A
     * pause before markReady is therefore lost, while a resume at that time is replayed later.
     */
    @Override
    public void onPause() {
        if (groupReady.size() > 0 && groupReady.get(groupId)) {
            for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
                RoomEventView listener = listenersByGroup.get(groupId).get(i);
                if (listener instanceof LifecycleListener) {
                    try {
                        ((LifecycleListener) listener).onPause();
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.toString());
                    }
                }
            }
        }
    }

    /**
     * Nothing happens when the current group has no listener list. Otherwise resume is delivered
     * now if the group is ready, or queued until markReady.
     */
    @Override
    public void onResume() {
        if (listenersByGroup.get(groupId) != null) {
            ExecutableTask task = new ExecutableTask() {
                @Override
                public void execute() {
                    for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
                        RoomEventView listener = listenersByGroup.get(groupId).get(i);
                        if (listener instanceof LifecycleListener) {
                            try {
                                ((LifecycleListener) listener).onResume();
                            } catch (Exception e) {
                                LogUtil.e(TAG, e.toString());
                            }
                        }
                    }
                }
            };
            Boolean status = groupReady.get(groupId);
            if (status != null && status) {
                task.execute();
            } else {
                pendingTasks.add(task);
            }

        }
    }

    @Override
    public void onPraiseResult(PraiseInfo praiseInfo) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PraiseListener) {
                try {
                    ((PraiseListener) listener).onPraiseResult(praiseInfo);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Top-one results go to PraiseListener, the same interface as praise results.
     */
    @Override
    public void onTopOneResult(TopOneInfo topOneInfo) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PraiseListener) {
                try {
                    ((PraiseListener) listener).onTopOneResult(topOneInfo);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Delivered to every listener, whatever sub-interfaces it implements.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            try {
                listener.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void onSeatCountChanged(final int count) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatCountChanged(count);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatEnabled(final boolean enabled) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatEnabled(enabled);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatNotice(String msg) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatNotice(msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatModeChanged(final int mode) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatModeChanged(mode);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatListChanged(final long seatId, ArrayList<Long> added, ArrayList<Long> removed) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatListChanged(seatId, added, removed);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatStateChanged(final long seatId, final int state) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatStateChanged(seatId, state);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatRefresh() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatRefresh();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatRelease() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatRelease();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onActionPanel(ActionPanelInfo info) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof ActionPanelListener) {
                try {
                    ((ActionPanelListener) listener).onActionPanel(info);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onTick() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof TickListener) {
                try {
                    ((TickListener) listener).onTick();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onGiftSend(final long userId, String name, String msg) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof GiftListener) {
                try {
                    ((GiftListener) listener).onGiftSend(userId, name, msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onGiftList(ArrayList<GiftInfo> list) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof GiftListener) {
                try {
                    ((GiftListener) listener).onGiftList(list);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onGiftMessage(final long userId, String msg) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof GiftListener) {
                try {
                    ((GiftListener) listener).onGiftMessage(userId, msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onGiftReceive(final long userId, String name, String msg) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof GiftListener) {
                try {
                    ((GiftListener) listener).onGiftReceive(userId, name, msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Each list entry is read through its BaseActivity.ActivityListener type, so every listener
     * receives activity events.
     */
    @Override
    public void onActivityEvent(int event) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            BaseActivity.ActivityListener listener = listenersByGroup.get(groupId).get(i);
            try {
                listener.onActivityEvent(event);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void onActivityReset() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            BaseActivity.ActivityListener listener = listenersByGroup.get(groupId).get(i);
            try {
                listener.onActivityReset();
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    /**
     * Every listener is refreshed, with no sub-interface filter.
     */
    @Override
    public void refresh() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            try {
                listener.refresh();
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    // 任一监听者处理了返回键即停止分发
    @Override
    public boolean onBackPressed(boolean fromUser) {
        // Listeners are asked highest priority first, because addListener keeps the list sorted
        // that way. A listener that throws counts as not handled, and the next one is asked.
        // Returns false for an empty list.
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            try {
                if (listener.onBackPressed(fromUser)) {
                    LogUtil.d(TAG, "onBackPressed ==== true" + listener.getClass().getSimpleName());
                    return true;
                }
                LogUtil.d(TAG, "onBackPressed ==== false" + listener.getClass().getSimpleName());
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
        return false;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            try {
                listener.onSizeChanged(width, height);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    /**
     * Deferred like onNewRoom, but the listeners are called directly on whichever thread runs the
     * task. That is the caller here, or the thread calling markReady for a queued task.
     */
    @Override
    public void onStateChanged(final boolean state) {
        ExecutableTask task = new ExecutableTask() {
            @Override
            public void execute() {
                for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
                    RoomEventView listener = listenersByGroup.get(groupId).get(i);
                    try {
                        listener.onStateChanged(state);
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.toString());
                    }
                }
            }
        };
        Boolean status = groupReady.get(groupId);
        if (status != null && status) {
            task.execute();
        } else {
            pendingTasks.add(task);
        }
    }

    /**
     * Not deferred; each listener's call is posted to the main looper, as in onRoomStateChanged.
     */
    @Override
    public void onNetworkDisconnect() {
        logState("onNetWorkDisconnect");
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            try {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkDisconnect();
                    }
                });
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    /**
     * Destroys the current group without looking at reference counts; deciding whether destruction
     * is allowed is canDestroy's job.
     */
    @Override
    public void destroy() {
        destroyGroup(groupId);
    }

    // 按优先级从高到低插入
    public void addListener(RoomEventView listener) {
        // A listener added before the group has a list is dropped silently.
        if (listenersByGroup.get(groupId) == null) {
            return;
        }
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView existing = listenersByGroup.get(groupId).get(i);
            // The comparison is strictly greater, so a new listener goes after every existing one
            // of equal priority, and equal priorities keep their registration order. With
            // priorities [5, 3, 1], adding another 3 gives [5, 3, 3(new), 1].
            if (listener.getPriority() > existing.getPriority()) {
                listenersByGroup.get(groupId).add(i, listener);
                return;
            }
        }
        // Reached when the list is empty or every existing priority is at least as high. Adding
        // the same listener twice stores it twice, and it is then called twice per event.
        listenersByGroup.get(groupId).add(listener);
    }

    // 引用计数减到0时才允许销毁
    public boolean canDestroy(int group) {
        // With no counts registered at all, destroying is allowed and nothing is decremented.
        if (groupRefCounts.size() > 0) {
            // Each call consumes one reference, so call it exactly once per holder. After two
            // initGroup calls on group 7 its count is 2: the first canDestroy(7) leaves 1 and
            // returns false, the second leaves 0 and returns true. Once any group has a count, the
            // group passed here must also have been through initGroup.
            int count = groupRefCounts.get(group).decrementAndGet();
            logState("vert destroy + count=" + count);
            if (count > 0) {
                return false;
            }
        }
        return true;
    }

    protected void destroyGroup(int group) {
        if (listenersByGroup.get(group) != null) {
            // Marked not ready before the listeners are destroyed. Deferred events (onNewRoom,
            // onResume, onStateChanged) that arrive from now on are queued until the next
            // markReady instead of reaching destroyed listeners.
            groupReady.put(group, Boolean.FALSE);
            for (int i = 0; i < listenersByGroup.get(group).size(); i++) {
                // Failures are swallowed without logging so that every listener still gets
                // destroy. The list itself is kept; it is cleared the next time initGroup runs for
                // this group.
                try {
                    listenersByGroup.get(group).get(i).destroy();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Makes the group current and adds one holder to its reference count.
     */
    protected void initGroup(int group) {
        groupId = group;
        if (groupRefCounts.get(group) == null) {
            groupRefCounts.put(group, new AtomicInteger(1));
        } else {
            groupRefCounts.get(group).incrementAndGet();
            // Re-initialising a known group drops all its listeners, so the new holder must add
            // its own again. The count still goes up, so every holder, earlier ones included, must
            // call canDestroy once before the group may go.
            listenersByGroup.get(group).clear();
        }
        // Only a group seen for the first time starts not ready; an existing readiness entry is
        // kept as it is.
        if (groupReady.get(groupId) == null) {
            groupReady.put(group, Boolean.FALSE);
        }
    }

    /**
     * Room messages are not forwarded to listeners.
     */
    @Override
    public void onRoomMessage(String msg) {
    }

    /**
     * When the dispatcher is itself added as a listener, it has priority 0.
     */
    @Override
    public int getPriority() {
        return 0;
    }

    // 分组就绪前缓存的任务
    List<ExecutableTask> pendingTasks = new ArrayList<>();

    /**
     * Marks only the current group ready, then runs every queued task on the calling thread, in
     * queue order. The queue is shared by all groups, so tasks queued while another group was
     * current run here too. Each task reads groupId and its listener list when it runs, not when
     * it was queued.
     */
    public void markReady() {
        groupReady.put(groupId, true);
        if (pendingTasks.size() > 0) {
            // The group is already marked ready, so a task that raises another deferred event runs
            // it at once instead of queuing it. The size is read on each pass, so anything
            // appended during the loop still runs.
            for (int i = 0; i < pendingTasks.size(); i++) {
                ExecutableTask task = pendingTasks.get(i);
                task.execute();
            }
            // The queue is cleared only after every task has run. If a task throws, the loop stops
            // and the queue is left as it was. The same tasks then run again, from the first one,
            // on the next markReady.
            pendingTasks.clear();
        }
    }

    /**
     * Readiness per group id. A missing entry is treated as not ready by the deferred events.
     */
    private SparseArray<Boolean> groupReady = new SparseArray<>();

    /**
     * Only switches the target group. No reference count, readiness entry or listener list is
     * created for it.
     */
    public void setGroupId(int grpId) {

        this.groupId = grpId;
    }

    /**
     * The listener list for the current group must exist, since its size is read directly.
     */
    protected void logState(String fatherClass) {
        LogUtil.d("hsw", "fatherClass " + fatherClass + " group=" + groupId + ",mgrSize=" + listenersByGroup.get(groupId).size());
    }

}
